// Stand-in for Confluence's SummonerWeaponItem (org.confluence.mod.common.item.summon.SummonerWeaponItem): only the members this mod calls or targets.
package org.confluence.mod.common.item.summon;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.confluence.lib.common.LibAttributes;
import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.summoner.minion.Minion;
import org.confluence.mod.util.PrefixUtils;

/** A weapon that summons minions dealing its base damage scaled by the summoner's summon damage. */
public class SummonerWeaponItem extends Item {
    private final float damage;

    public SummonerWeaponItem(float damage) {
        super(new Item.Properties().stacksTo(1));
        this.damage = damage;
    }

    /** The known prefix whose name the stack's prefix component carries, or null. */
    public ModPrefix getPrefix(ItemStack stack) {
        PrefixComponent component = PrefixUtils.getPrefix(stack);
        if (component == null) {
            return null;
        }
        for (ModPrefix prefix : ModPrefix.ID_MAP.values()) {
            if (prefix.name().equals(component.name())) {
                return prefix;
            }
        }
        return null;
    }

    /** A minion summoned by the player with the stack. */
    public Minion createMinion(Player player, ItemStack stack) {
        return new Minion(getSummonDamage(player, stack), getPrefix(stack));
    }

    /**
     * The base damage times the player's summon damage (1 without a player or the attribute), with
     * the stack's prefix modifiers applied.
     */
    public float getSummonDamage(Player player, ItemStack stack) {
        Attribute summonDamage = LibAttributes.getSummonDamage().m_203334_();
        double playerValue = player != null && player.m_21051_(summonDamage) != null ? player.m_21133_(summonDamage) : 1.0D;
        return (float) (damage * PrefixUtils.heldItemContribution(stack, playerValue, summonDamage));
    }
}
