// Stand-in for PortLib's IPortItemExtension (org.mesdag.portlib.wrapper.common.extensions.IPortItemExtension): PortLib's additions to Item.
package org.mesdag.portlib.wrapper.common.extensions;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.mesdag.portlib.wrapper.world.item.component.PortItemAttributeModifiers;

public interface IPortItemExtension {
    /** The attribute modifiers the item gives its stacks by default; null when it has none. */
    PortItemAttributeModifiers getDefaultPortAttributeModifiers(ItemStack stack);

    /** The item's defaults are kept in its portlib$defaultAttributeModifiers field. */
    static IPortItemExtension of(Item item) {
        return stack -> item.portlib$defaultAttributeModifiers;
    }
}
