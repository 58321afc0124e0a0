// Stand-in for Prism's ItemColors (com.anthonyhilyard.prism.item.ItemColors): works out the colour an item is
// shown in.
package com.anthonyhilyard.prism.item;

import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;

public final class ItemColors {
    private ItemColors() {
    }

    /** The colour of the item's own rarity (not the stack's); defaultColor for an empty stack or a rarity without colour. */
    public static TextColor getColorForItem(ItemStack stack, TextColor defaultColor) {
        if (stack.m_41619_()) {
            return defaultColor;
        }
        TextColor color = stack.m_41720_().m_41460_(stack).getStyleModifier().apply(Style.f_131099_).m_131135_();
        return color != null ? color : defaultColor;
    }
}
