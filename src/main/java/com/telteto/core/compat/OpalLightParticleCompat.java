/*
 * Follows the output links of wrapping vertex consumers that implement
 * ColoredVertexConsumerAccessor until it reaches a BufferBuilder, giving up after eight layers. An
 * unexpected link, a null output or running out of depth yields the original consumer unchanged.
 */
package com.telteto.core.compat;

import com.telteto.core.mixin.ColoredVertexConsumerAccessor;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class OpalLightParticleCompat {
    /** Upper bound on how many wrapper layers are peeled. */
    private static final int MAX_UNWRAP_DEPTH = 8;

    private OpalLightParticleCompat() {
    }

    /**
     * Peels {@code ColoredVertexConsumer#output} chains down to the real {@link BufferBuilder}. Returns the original
     * {@code buffer} unchanged if the chain hits something it cannot unwrap.
     */
    public static VertexConsumer unwrapToBufferBuilder(VertexConsumer buffer) {
        VertexConsumer current = buffer;
        // Example: a wrapper around a wrapper around a BufferBuilder returns the BufferBuilder on
        // the third pass, while a chain deeper than eight layers returns the input.
        for (int depth = 0; depth < MAX_UNWRAP_DEPTH; depth++) {
            if (current == null || current instanceof BufferBuilder) {
                // current can be null here only when buffer itself was null, since null outputs
                // are caught below, so the input is returned in that case.
                return current == null ? buffer : current;
            }
            if (!(current instanceof ColoredVertexConsumerAccessor accessor)) {
                return buffer;
            }
            VertexConsumer next = accessor.lastOneCore$getOutput();
            if (next == null) {
                return buffer;
            }
            current = next;
        }

        return buffer;
    }
}
