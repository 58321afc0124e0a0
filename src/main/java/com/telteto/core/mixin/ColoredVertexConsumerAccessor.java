/*
 * Exposes the output field of OpalLight's ColoredVertexConsumer through a generated accessor, so
 * callers can reach the VertexConsumer the wrapper holds; @Pseudo lets loading continue without
 * it.
 */
package com.telteto.core.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "org.mesdag.opallight.light.render.ColoredLightBufferSource$ColoredVertexConsumer", remap = false)
public interface ColoredVertexConsumerAccessor {
    @Accessor(value = "output", remap = false)
    VertexConsumer lastOneCore$getOutput();
}
