/*
 * Raises or lowers an item's rarity according to its Confluence prefix and recolours its name to
 * match. remapItemRarity turns the base rarity into a RarityRank, adds a step shift and converts
 * the clamped rank back. The shift comes from the prefix tier API or, without it, from prefix
 * quality. Both remapping and name colouring need the config switch, a loaded Confluence and
 * rarity-mapping support.
 */
package com.telteto.core.rarity;

import com.telteto.core.compat.ConfluenceCompat;
import com.telteto.core.compat.ConfluenceRarityCompat;
import com.telteto.core.config.LastOneCoreConfig;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public final class RarityRemapper {
    // Guards against re-entrant remapping while a rarity is being computed on this thread.
    private static final ThreadLocal<Boolean> MAPPING_ITEM_RARITY =
            ThreadLocal.withInitial(() -> Boolean.FALSE);

    private RarityRemapper() {
    }

    /**
     * Reads the Rarity the stack reports and gives null when it is none of the six ranked ones.
     */
    public static RarityRank getRank(ItemStack stack) {
        return RarityRank.fromRarity(stack.m_41791_());
    }

    private static RarityRank getRank(ItemStack stack, Rarity baseRarity) {
        RarityRank baseRank = RarityRank.fromRarity(baseRarity);
        if (baseRank == null) {
            return null;
        }

        int baseOrder = baseRank.order();
        // The shift is added before clamping: RARE (2) with a shift of 3 gives 5, MYTHICAL, and a
        // shift of 4 also clamps to MYTHICAL.
        int prefixShift = getPrefixShift(stack);
        return RarityRank.fromOrder(baseOrder + prefixShift);
    }

    public static Rarity remapItemRarity(ItemStack stack, Rarity baseRarity) {
        // Any of these conditions, including a nested call on this thread, leaves the base rarity
        // unchanged.
        if (baseRarity == null || stack.m_41619_() || !LastOneCoreConfig.isRarityRemapEnabled() || !ConfluenceCompat.isLoaded()
                || !ConfluenceRarityCompat.isRarityMappingSupported() || MAPPING_ITEM_RARITY.get()) {
            return baseRarity;
        }

        RarityRank baseRank = RarityRank.fromRarity(baseRarity);
        if (baseRank == null) {
            return baseRarity;
        }

        // While the flag is set, any nested remapItemRarity call on this thread returns its base
        // rarity instead of recursing.
        MAPPING_ITEM_RARITY.set(Boolean.TRUE);
        try {
            RarityRank mappedRank = getRank(stack, baseRarity);
            return mappedRank == null ? baseRarity : mappedRank.toRarity();
        } finally {
            // Clearing the flag in finally still happens if the lookup throws, so later calls on
            // this thread are not stuck returning the base rarity.
            MAPPING_ITEM_RARITY.remove();
        }
    }

    public static boolean shouldApplyNameColor(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !LastOneCoreConfig.isRarityRemapEnabled() || !ConfluenceCompat.isLoaded()
                || !ConfluenceRarityCompat.isRarityMappingSupported()) {
            return false;
        }

        // Asks the item rather than the stack, so the decision rests on the rarity the item itself
        // reports.
        Rarity baseRarity = stack.m_41720_().m_41460_(stack);
        return RarityRank.fromRarity(baseRarity) != null;
    }

    public static Style applyNameColor(ItemStack stack, Style originalStyle) {
        if (!shouldApplyNameColor(stack)) {
            return originalStyle;
        }

        return stack.m_41791_().getStyleModifier().apply(originalStyle);
    }

    public static Component applyNameColor(ItemStack stack, Component originalName) {
        Style nameStyle = applyNameColor(stack, originalName.m_7383_());
        TextColor textColor = nameStyle.m_131135_();
        // With no colour in the resulting style there is nothing to push down, so only the
        // top-level style is replaced.
        if (textColor == null) {
            return originalName.m_6881_().m_6270_(nameStyle);
        }
        return applyColorRecursively(originalName, nameStyle, textColor.m_131265_());
    }

    private static MutableComponent applyColorRecursively(Component component, Style rootStyle, int color) {
        // The root takes rootStyle. Siblings pass null and keep their own style, but each level
        // gets the colour, so a sibling's own colour is overridden as well.
        MutableComponent result = component.m_6881_();
        Style style = rootStyle == null ? result.m_7383_() : rootStyle;
        result.m_6270_(style.m_178520_(color));

        List<Component> siblings = result.m_7360_();
        for (int i = 0; i < siblings.size(); i++) {
            siblings.set(i, applyColorRecursively(siblings.get(i), null, color));
        }
        return result;
    }

    private static int getPrefixShift(ItemStack stack) {
        // When the tier API is present, its shift is used. If it returns null, the shift is 0 and
        // quality is not consulted.
        if (ConfluenceRarityCompat.hasPrefixTierApi()) {
            Integer prefixShift = ConfluenceRarityCompat.getPrefixRarityShift(stack);
            if (prefixShift != null) {
                return prefixShift;
            }
            if (ConfluenceRarityCompat.hasPrefixTierApi()) {
                return 0;
            }
        }

        Float quality = ConfluenceRarityCompat.getPrefixQuality(stack);
        if (quality == null) {
            return 0;
        }
        return getShiftForQuality(quality);
    }

    // Maps a prefix quality multiplier to a rarity step offset.
    static int getShiftForQuality(float quality) {
        // For example, 1.3 is below 1.4 but at least 1.2, which gives +2, and 0.75 is above 0.70
        // but at most 0.80, which gives -2. Values strictly between 0.95 and 1.05, and NaN, give
        // 0.
        if (quality >= 1.7F) {
            return 4;
        }
        if (quality >= 1.4F) {
            return 3;
        }
        if (quality >= 1.2F) {
            return 2;
        }
        if (quality >= 1.05F) {
            return 1;
        }
        if (quality <= 0.65F) {
            return -4;
        }
        if (quality <= 0.70F) {
            return -3;
        }
        if (quality <= 0.80F) {
            return -2;
        }
        if (quality <= 0.95F) {
            return -1;
        }
        return 0;
    }
}
