package com.telteto.core.prefix;

/**
 * Implemented by the reforge screen to expose its remaining pause after a best-prefix reforge.
 */
public interface ReforgeScreenGate {
    /** Remaining pause ticks; {@code <= 0} means no pause. */
    int lastOneCore$bestPrefixPauseTicks();
}
