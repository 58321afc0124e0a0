/*
 * Patches the codec dispatch inside DFUCompat's decode lambda so that an unregistered component
 * key no longer yields a null codec. When the config switch allows it, the key is reported through
 * warnUnknownComponent and a codec that skips the component is returned instead. Because require =
 * 0, the game still loads if the lambda is absent.
 */
package com.telteto.core.mixin;

import com.telteto.core.compat.ParticleStormComponentCompat;
import com.telteto.core.config.LastOneCoreConfig;

import java.util.function.Function;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "org.mesdag.particlestorm.data.DFUCompat$1", remap = false)
public abstract class ParticleStormUnknownComponentMixin {

    // Falls back to a skipping codec when the component key has no registered codec
    @Redirect(
            method = "lambda$decode$0",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/function/Function;apply(Ljava/lang/Object;)Ljava/lang/Object;"
            ),
            require = 0,
            remap = false
    )
    private static Object lastOneCore$skipUnregisteredComponent(
            Function<Object, Object> dispatch,
            Object key
    ) {
        Object codec = dispatch.apply(key);
        if (codec != null) {
            return codec;
        }
        // With the fix disabled, the original null result is returned unchanged.
        if (!LastOneCoreConfig.isParticleStormComponentFixEnabled()) {
            return null;
        }

        ParticleStormComponentCompat.warnUnknownComponent(key);
        return ParticleStormComponentCompat.skippedCodec();
    }
}
