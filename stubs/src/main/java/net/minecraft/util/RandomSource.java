// Stand-in for Minecraft's RandomSource (net.minecraft.util.RandomSource): only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers. */
public interface RandomSource {
    /** nextInt(bound): uniform in [0, bound) */
    int m_188503_(int bound);

    /** nextFloat: uniform in [0, 1) */
    float m_188501_();

    /** A source seeded from the clock. */
    static RandomSource create() {
        return create(System.nanoTime());
    }

    /** A source with a fixed seed (same seed, same numbers). */
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float m_188501_() {
                return random.nextFloat();
            }
        };
    }
}
