/*
 * Puts the four vanilla rarities and the two custom ones on a 0 to 5 scale, so that a rarity can
 * be moved by whole steps, clamped and turned back into a Rarity.
 */
package com.telteto.core.rarity;

import net.minecraft.world.item.Rarity;

public enum RarityRank {
    COMMON(0),
    UNCOMMON(1),
    RARE(2),
    EPIC(3),
    LEGENDARY(4),
    MYTHICAL(5);

    private final int order;

    RarityRank(int order) {
        this.order = order;
    }

    public int order() {
        return this.order;
    }

    /**
     * While the custom constants are unregistered, LEGENDARY falls back to EPIC, and MYTHICAL
     * falls back to the legendary constant and then to EPIC, so the result is never null.
     */
    public Rarity toRarity() {
        return switch (this) {
            case COMMON -> Rarity.COMMON;
            case UNCOMMON -> Rarity.UNCOMMON;
            case RARE -> Rarity.RARE;
            case EPIC -> Rarity.EPIC;
            case LEGENDARY -> CustomRarityRegistry.legendary() != null ? CustomRarityRegistry.legendary() : Rarity.EPIC;
            case MYTHICAL -> CustomRarityRegistry.mythical() != null ? CustomRarityRegistry.mythical() : toRarityFallbackForMythical();
        };
    }

    private Rarity toRarityFallbackForMythical() {
        Rarity legendary = CustomRarityRegistry.legendary();
        return legendary != null ? legendary : Rarity.EPIC;
    }

    /**
     * Matches by identity and checks the custom constants first; null or any other Rarity gives
     * null.
     */
    public static RarityRank fromRarity(Rarity rarity) {
        if (rarity == null) {
            return null;
        }
        Rarity mythical = CustomRarityRegistry.mythical();
        if (mythical != null && rarity == mythical) {
            return MYTHICAL;
        }
        Rarity legendary = CustomRarityRegistry.legendary();
        if (legendary != null && rarity == legendary) {
            return LEGENDARY;
        }
        if (rarity == Rarity.EPIC) {
            return EPIC;
        }
        if (rarity == Rarity.RARE) {
            return RARE;
        }
        if (rarity == Rarity.UNCOMMON) {
            return UNCOMMON;
        }
        if (rarity == Rarity.COMMON) {
            return COMMON;
        }
        return null;
    }

    public static RarityRank fromOrder(int order) {
        // Clamping keeps the index within 0..5 and relies on each order equalling the constant's
        // declaration position: 7 gives MYTHICAL and -2 gives COMMON.
        int clamped = Math.max(COMMON.order, Math.min(MYTHICAL.order, order));
        return values()[clamped];
    }
}
