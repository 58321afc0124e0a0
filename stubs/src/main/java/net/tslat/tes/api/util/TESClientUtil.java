// Stand-in for TES's TESClientUtil (net.tslat.tes.api.util.TESClientUtil): client helpers for placing an
// entity's in-world status bar.
package net.tslat.tes.api.util;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TESClientUtil {
    /** World blocks per bar pixel. */
    private static final float BAR_PIXEL_SCALE = 0.025F;

    private TESClientUtil() {
    }

    /** The point of the entity's bounding box nearest the local player (the entity's position when there is no player). */
    public static Vec3 getClosestEntityPosition(Entity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return entity.m_20182_();
        }
        Vec3 from = minecraft.f_91074_.m_20182_();
        AABB bounds = entity.m_20191_();
        return new Vec3(
                Mth.m_14008_(from.f_82479_, bounds.f_82288_, bounds.f_82291_),
                Mth.m_14008_(from.f_82480_, bounds.f_82289_, bounds.f_82292_),
                Mth.m_14008_(from.f_82481_, bounds.f_82290_, bounds.f_82293_));
    }

    /** How far the camera is from the entity's nearest point, in blocks. */
    public static double getDistanceToCamera(Entity entity) {
        return Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82554_(getClosestEntityPosition(entity));
    }

    /**
     * Turns the pose from world units into bar pixels, flipped so the bar reads upright and left to right as
     * seen from the camera.
     */
    public static void positionFacingCamera(PoseStack poseStack) {
        poseStack.m_85841_(-BAR_PIXEL_SCALE, -BAR_PIXEL_SCALE, BAR_PIXEL_SCALE);
    }
}
