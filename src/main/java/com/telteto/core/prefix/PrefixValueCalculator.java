/*
 * Scales an int by a float factor, floors the product and clamps it at zero; e.g. 10 × 0.25 gives
 * 2, and a negative factor gives 0.
 */
package com.telteto.core.prefix;

public final class PrefixValueCalculator {
    private PrefixValueCalculator() {
    }

    public static int applyToBaseValue(int baseValue, float configuredValue) {
        float scaledValue = baseValue * configuredValue;
        return Math.max(0, (int) Math.floor(scaledValue));
    }
}
