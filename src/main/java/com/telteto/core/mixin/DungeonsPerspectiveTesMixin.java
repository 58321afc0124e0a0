/*
 * Replaces the point that the targeted utility's getClosestEntityPosition returns with a point
 * found from the camera position and the entity's box. It does so only while the config option and
 * DungeonsPerspectiveCompat are both enabled.
 */
package com.telteto.core.mixin;

import com.telteto.core.compat.DungeonsPerspectiveCompat;
import com.telteto.core.config.LastOneCoreConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.tslat.tes.api.util.TESClientUtil", remap = false)
public abstract class DungeonsPerspectiveTesMixin {
    @Inject(method = "getClosestEntityPosition", at = @At("RETURN"), cancellable = true, remap = false)
    private static void lastOneCore$useCameraNearestPoint(Entity entity, CallbackInfoReturnable<Vec3> cir) {
        // If either switch is off, the value the original method returned is left as it was.
        if (!LastOneCoreConfig.isDungeonsPerspectiveTesCompatibilityEnabled() || !DungeonsPerspectiveCompat.isEnabled()) {
            return;
        }

        Vec3 cameraPosition = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        AABB bounds = entity.m_20191_();
        // Each camera coordinate is limited by the box's two bounds on the same axis. For example,
        // camera x 10 with a box spanning x 2 to 4 gives 4, and a camera inside the box yields its
        // own position.
        cir.setReturnValue(new Vec3(
                Mth.m_14008_(cameraPosition.f_82479_, bounds.f_82288_, bounds.f_82291_),
                Mth.m_14008_(cameraPosition.f_82480_, bounds.f_82289_, bounds.f_82292_),
                Mth.m_14008_(cameraPosition.f_82481_, bounds.f_82290_, bounds.f_82293_)));
    }
}
