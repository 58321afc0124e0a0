package com.telteto.core.prefix;

/**
 * Decides which native attack attributes are left out of summon prefix
 * tooltips when native attributes are not included.
 */
public final class SummonPrefixTooltipPolicy {
    private SummonPrefixTooltipPolicy() {
    }

    public static boolean shouldSkipNativeModifier(String attributeId,
                                                   boolean includeNativeAttributes) {
        return !includeNativeAttributes
                && ("minecraft:generic.attack_damage".equals(attributeId)
                || "minecraft:generic.attack_knockback".equals(attributeId));
    }
}
