/*
 * Enlarges TES health bars drawn in the world when the camera sits further from the player than
 * usual, for use with the Dungeons Perspective camera. The injector runs right after TES turns the
 * pose stack to face the camera, so the scale applies to the whole bar.
 */
package com.telteto.core.mixin;

import com.telteto.core.compat.DungeonsPerspectiveCompat;
import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.tslat.tes.core.hud.TESHud", remap = false)
public abstract class DungeonsPerspectiveTesHudMixin {
    /**
     * Distance at which bars keep their normal size; greater distances scale them up in
     * proportion.
     */
    private static final float VANILLA_CAMERA_DISTANCE = 4.0F;

    @Inject(
            method = "renderInWorld",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/tslat/tes/api/util/TESClientUtil;positionFacingCamera(Lcom/mojang/blaze3d/vertex/PoseStack;)V",
                    shift = At.Shift.AFTER,
                    remap = false
            ),
            remap = false
    )
    private static void lastOneCore$scaleWorldBarsForCameraDistance(
            PoseStack poseStack,
            LivingEntity entity,
            float partialTick,
            CallbackInfo ci
    ) {
        // Requires both config switches and an enabled Dungeons Perspective compat layer;
        // otherwise bars render unscaled.
        if (!LastOneCoreConfig.isDungeonsPerspectiveTesCompatibilityEnabled()
                || !LastOneCoreConfig.isDungeonsPerspectiveTesBarScalingEnabled()
                || !DungeonsPerspectiveCompat.isEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Skips frames where either client field is null, since both are dereferenced below.
        if (minecraft.f_91074_ == null || minecraft.f_91063_ == null) {
            return;
        }

        Vec3 cameraPosition = minecraft.f_91063_.m_109153_().m_90583_();
        float cameraDistance = (float) cameraPosition.m_82554_(minecraft.f_91074_.m_20182_());
        // A non-finite distance would give a non-finite scale, so the bar is left unscaled.
        if (!Float.isFinite(cameraDistance)) {
            return;
        }

        float maxScale = (float) LastOneCoreConfig.dungeonsPerspectiveTesMaxBarScale();
        // For example, a distance of 10 gives 2.5, which is capped to a configured maximum of 2.0;
        // a distance of 3 gives 0.75, which is raised to 1 and then skipped by the check below.
        float scale = Mth.m_14036_(cameraDistance / VANILLA_CAMERA_DISTANCE, 1.0F, maxScale);
        if (scale > 1.0F) {
            poseStack.m_85841_(scale, scale, scale);
        }
    }
}
