/*
 * Creates two extra Rarity enum constants, legendary and mythical, at most once each, for
 * RarityRank and other callers. Their style modifiers read the colour from LastOneCoreConfig each
 * time they run. Both getters return null until register() has run.
 */
package com.telteto.core.rarity;

import com.telteto.core.config.LastOneCoreConfig;

import net.minecraft.world.item.Rarity;

public final class CustomRarityRegistry {
    private static final String LEGENDARY_ENUM_NAME = "LAST_ONE_CORE_LEGENDARY";
    private static final String MYTHICAL_ENUM_NAME = "LAST_ONE_CORE_MYTHICAL";

    /**
     * Volatile so that values set under the register lock are visible to the unsynchronized
     * getters.
     */
    private static volatile Rarity legendary;
    private static volatile Rarity mythical;

    private CustomRarityRegistry() {
    }

    /**
     * The null checks under the class lock mean repeated or concurrent calls create each constant
     * only once.
     */
    public static synchronized void register() {
        if (legendary == null) {
            legendary = Rarity.create(LEGENDARY_ENUM_NAME, style -> style.m_178520_(LastOneCoreConfig.legendaryColor()));
        }
        if (mythical == null) {
            mythical = Rarity.create(MYTHICAL_ENUM_NAME, style -> style.m_178520_(LastOneCoreConfig.mythicalColor()));
        }
    }

    public static Rarity legendary() {
        return legendary;
    }

    public static Rarity mythical() {
        return mythical;
    }
}
