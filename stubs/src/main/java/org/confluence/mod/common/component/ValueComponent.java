// Stand-in for Confluence's ValueComponent (org.confluence.mod.common.component.ValueComponent): the coin value of
// one item of a stack, kept as a data component.
package org.confluence.mod.common.component;

import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.init.ModDataComponentTypes;
import org.mesdag.portlib.diff.IPortItemStack;

/** The value, in copper coins, of one item. */
public record ValueComponent(int value) {

    /**
     * The stack's value: one item's when perItem is set, else the whole stack's; defaultValue
     * stands for one item's value when the stack has no value component.
     */
    public static int getValue(ItemStack stack, int defaultValue, boolean perItem) {
        ValueComponent component = IPortItemStack.of(stack).get(ModDataComponentTypes.VALUE);
        int value = component == null ? defaultValue : component.value();
        return perItem ? value : value * stack.m_41613_();
    }
}
