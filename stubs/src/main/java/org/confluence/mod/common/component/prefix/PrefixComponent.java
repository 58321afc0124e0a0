// Stand-in for Confluence's PrefixComponent (org.confluence.mod.common.component.prefix.PrefixComponent): the prefix
// stored on an ItemStack, with its attribute modifiers, mana changes, tier and value bonus.
package org.confluence.mod.common.component.prefix;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;

/**
 * The prefix on a stack. manaCost is the change of mana use (-0.1 = 10% less), additionalMana the
 * extra maximum mana, tier the rarity steps and value the item value bonus (0.15 = 15% more).
 */
public record PrefixComponent(PrefixType type, String name, AttributeModifiersValue modifiers, float manaCost,
                              int additionalMana, int tier, float value) {

    /** The prefix's display name, shown before the item name. */
    public MutableComponent getName() {
        return Component.m_237115_("prefix.confluence." + name);
    }
}
