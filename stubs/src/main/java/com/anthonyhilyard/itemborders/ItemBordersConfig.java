// Stand-in for ItemBorders' ItemBordersConfig (com.anthonyhilyard.itemborders.ItemBordersConfig): the settings
// that decide the border colours drawn around an item in a slot.
package com.anthonyhilyard.itemborders;

import com.anthonyhilyard.prism.item.ItemColors;
import com.mojang.datafixers.util.Pair;

import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;

public class ItemBordersConfig {
    private static final ItemBordersConfig INSTANCE = new ItemBordersConfig();

    /** The colour used when an item has none of its own (white). */
    private final TextColor defaultBorderColor = TextColor.m_131266_(0xFFFFFF);

    public static ItemBordersConfig getInstance() {
        return INSTANCE;
    }

    /** The top and bottom border colours of the item: both the item's colour as Prism resolves it. */
    public Pair<TextColor, TextColor> getBorderColorForItem(ItemStack stack) {
        TextColor color = ItemColors.getColorForItem(stack, defaultBorderColor);
        return Pair.of(color, color);
    }
}
