/*
 * Rewrites the buffer argument of GatewayParticle's render at entry. The config flag is checked on
 * every call. When it is set, OpalLightParticleCompat.unwrapToBufferBuilder decides which buffer
 * the particle draws into. With the flag off, the original buffer passes through.
 */
package com.telteto.core.mixin;

import com.telteto.core.compat.OpalLightParticleCompat;
import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Hands Gateways' {@code GatewayParticle.render} the buffer unwrapped from
 * OpalLight's colored light wrapper when the gateway particle buffer fix is
 * enabled.
 *
 * <p>The target uses {@code @Pseudo} so the mixin silently no-ops if
 * Gateways is absent.
 */
@Pseudo
@Mixin(targets = "dev.shadowsoffire.gateways.client.GatewayParticle", remap = false)
public abstract class GatewayParticleRenderMixin {
    /**
     * Targets both the dev name {@code render} and the SRG name
     * {@code m_5744_}, replacing the buffer argument at index 1.
     */
    @ModifyVariable(
            method = {
                    "render(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/Camera;F)V",
                    "m_5744_(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/Camera;F)V"
            },
            at = @At("HEAD"),
            argsOnly = true,
            index = 1,
            remap = false,
            require = 0
    )
    private VertexConsumer lastOneCore$unwrapColoredLightBuffer(VertexConsumer buffer) {
        // With the fix disabled, whatever buffer was passed is kept, wrapper included.
        if (!LastOneCoreConfig.isGatewayParticleBufferFixEnabled()) {
            return buffer;
        }
        return OpalLightParticleCompat.unwrapToBufferBuilder(buffer);
    }
}
