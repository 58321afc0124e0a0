/*
 * Holds a fixed list of twelve armor prefixes in four tiers of three and maps a tier number to a
 * weight. Name lookup and menu-id registration are passed straight to PrefixDefinitionRegistry.
 * The class keeps no state beyond the unchanging list.
 */
package com.telteto.core.prefix;

import java.util.List;

@Deprecated(forRemoval = false)
public final class ArmorPrefixRegistry {
    /**
     * List.of gives an unmodifiable list, so every caller shares one instance and cannot change
     * it. Within each tier, all three entries share the same last argument.
     */
    private static final List<ArmorPrefix> DEFAULT_PREFIXES = List.of(
            new ArmorPrefix("lastone_sharp", 1, 0.01F, 0.0F, 0, 0, 0.0F, 0.0F, 0.21F),
            new ArmorPrefix("lastone_precise", 1, 0.0F, 0.01F, 0, 0, 0.0F, 0.0F, 0.21F),
            new ArmorPrefix("lastone_stalwart", 1, 0.0F, 0.0F, 1, 0, 0.5F, 0.0F, 0.21F),
            new ArmorPrefix("lastone_battlewise", 2, 0.02F, 0.01F, 0, 0, 0.0F, 0.0F, 0.44F),
            new ArmorPrefix("lastone_plated", 2, 0.0F, 0.0F, 0, 0, 1.0F, 0.1F, 0.44F),
            new ArmorPrefix("lastone_arcane", 2, 0.0F, 0.0F, 0, 10, 0.0F, 0.0F, 0.44F),
            new ArmorPrefix("lastone_breacher", 3, 0.03F, 0.015F, 0, 0, 0.0F, 0.0F, 0.6589F),
            new ArmorPrefix("lastone_runeplate", 3, 0.0F, 0.0F, 1, 0, 1.5F, 0.2F, 0.6589F),
            new ArmorPrefix("lastone_manaweave", 3, 0.0F, 0.015F, 0, 15, 0.0F, 0.0F, 0.6589F),
            new ArmorPrefix("lastone_exalted", 4, 0.04F, 0.02F, 0, 0, 0.0F, 0.0F, 0.8316F),
            new ArmorPrefix("lastone_undying", 4, 0.0F, 0.0F, 2, 0, 2.0F, 0.5F, 0.8316F),
            new ArmorPrefix("lastone_astral", 4, 0.0F, 0.01F, 2, 20, 0.0F, 0.0F, 0.8316F)
    );

    private ArmorPrefixRegistry() {
    }

    public static List<ArmorPrefix> defaultPrefixes() {
        return DEFAULT_PREFIXES;
    }

    /**
     * Tiers 1 to 3 map to 10, 8 and 6. Any other value, including 4, 0 or a negative, falls to 1;
     * for example, defaultWeight(4) returns 1.
     */
    public static int defaultWeight(int tier) {
        return switch (tier) {
            case 1 -> 10;
            case 2 -> 8;
            case 3 -> 6;
            default -> 1;
        };
    }

    public static void registerMenuIds() {
        PrefixDefinitionRegistry.registerMenuIds();
    }

    /**
     * Searches the other registry's definitions, not DEFAULT_PREFIXES.
     */
    public static ConfiguredPrefix findByName(String name) {
        return PrefixDefinitionRegistry.findByName(name);
    }
}
