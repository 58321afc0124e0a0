/*
 * Runs at RETURN of RollEvent.horizontalDirection and may replace its result. The replacement is
 * built from the player's m_20154_ vector and the local player's f_108618_ input values. Any
 * failed guard keeps the original result, so non-local players and a disabled config or Dungeons
 * Perspective see no change.
 */
package com.telteto.core.mixin;

import com.telteto.core.compat.DungeonsPerspectiveCompat;
import com.telteto.core.config.LastOneCoreConfig;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@SuppressWarnings("UnresolvedMixinReference")
@Mixin(targets = "com.mafuyu404.moveslikemafuyu.event.RollEvent", remap = false)
public abstract class MovesLikeMafuyuRollMixin {
    /**
     * Compared against squared lengths, so it rejects vectors shorter than 1.0E-4 before anything
     * is divided by their length.
     */
    private static final double DIRECTION_EPSILON_SQUARED = 1.0E-8;

    /**
     * When Dungeons Perspective is active, replaces MovesLikeMafuyu's roll
     * direction with the normalized direction of the local player's current
     * movement input, relative to the horizontal look direction. The original
     * result is kept if there is no usable input direction.
     */
    @Inject(method = "horizontalDirection", at = @At("RETURN"), cancellable = true, remap = false)
    private static void lastOneCore$useDungeonMovementDirection(
            Player player,
            CallbackInfoReturnable<Vec3> callback
    ) {
        if (!LastOneCoreConfig.isMovementCompatibilityEnabled()
                || !DungeonsPerspectiveCompat.isEnabled()
                || !(player instanceof LocalPlayer localPlayer)) {
            return;
        }
        // With no f_108618_ input object there is nothing to build a direction from.
        if (localPlayer.f_108618_ == null) {
            return;
        }

        Vec3 forward = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (forward.m_82556_() <= DIRECTION_EPSILON_SQUARED) {
            return;
        }
        forward = forward.m_82541_();

        Vec3 left = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        // The f_108567_ input value weights forward and f_108566_ weights left, and the two are
        // summed into one direction.
        Vec3 direction = forward.m_82490_(localPlayer.f_108618_.f_108567_)
                .m_82549_(left.m_82490_(localPlayer.f_108618_.f_108566_));
        double squaredLength = direction.m_82556_();
        // Zero input, or a NaN or infinite length, keeps the original result.
        if (squaredLength <= DIRECTION_EPSILON_SQUARED || !Double.isFinite(squaredLength)) {
            return;
        }

        // Example: a sum with squared length 4 is passed to m_82490_ with factor 1 / sqrt(4) =
        // 0.5.
        callback.setReturnValue(direction.m_82490_(1.0 / Math.sqrt(squaredLength)));
    }
}
