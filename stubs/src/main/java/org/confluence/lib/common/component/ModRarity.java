// Stand-in for Confluence Magic Lib's ModRarity (org.confluence.lib.common.component.ModRarity): only the members this mod calls.
package org.confluence.lib.common.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/**
 * A named rarity with its name color, beyond the game's four. An item may be given one as its
 * prototype rarity; other items take the one matching their game rarity.
 */
public record ModRarity(String name, int color) {
    public static final ModRarity COMMON = new ModRarity("common", 0xFFFFFF);
    public static final ModRarity UNCOMMON = new ModRarity("uncommon", 0xFFFF55);
    public static final ModRarity RARE = new ModRarity("rare", 0x55FFFF);
    public static final ModRarity EPIC = new ModRarity("epic", 0xFF55FF);

    private static final Map<Item, ModRarity> PROTOTYPES = new ConcurrentHashMap<>();

    /** Gives the item its own rarity. */
    public static void setPrototype(Item item, ModRarity rarity) {
        PROTOTYPES.put(item, rarity);
    }

    /** The rarity the stack's item was given, or null; stacks here carry no rarity of their own, so prototype changes nothing. */
    public static ModRarity getModRarity(ItemStack stack, boolean prototype) {
        return PROTOTYPES.get(stack.m_41720_());
    }

    /**
     * The stack's rarity: its item's own rarity, else the one matching its game rarity (for a
     * prototype the item's, otherwise the stack's); a game rarity without a match counts as common.
     */
    public static ModRarity getRarity(ItemStack stack, boolean prototype) {
        ModRarity own = getModRarity(stack, prototype);
        if (own != null) {
            return own;
        }
        Rarity rarity = prototype ? stack.m_41720_().m_41460_(stack) : stack.m_41791_();
        if (rarity == Rarity.UNCOMMON) {
            return UNCOMMON;
        } else if (rarity == Rarity.RARE) {
            return RARE;
        } else if (rarity == Rarity.EPIC) {
            return EPIC;
        }
        return COMMON;
    }

    /** The style with the stack's rarity color. */
    public static Style withColor(ItemStack stack, Style style) {
        return style.m_178520_(getRarity(stack, false).color());
    }
}
