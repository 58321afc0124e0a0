// Stand-in for TES's TESHud (net.tslat.tes.core.hud.TESHud): the in-world status bars over living entities.
package net.tslat.tes.core.hud;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.tslat.tes.api.util.TESClientUtil;

public final class TESHud {
    /** Bars of entities farther than this from the camera (blocks) are not drawn. */
    public static final double MAX_RENDER_DISTANCE = 32.0D;

    private TESHud() {
    }

    /**
     * Sets up the entity's bar: skipped when the entity is beyond {@link #MAX_RENDER_DISTANCE}, otherwise the pose
     * is turned into bar pixels facing the camera.
     */
    public static void renderInWorld(PoseStack poseStack, LivingEntity entity, float partialTick) {
        if (TESClientUtil.getDistanceToCamera(entity) > MAX_RENDER_DISTANCE) {
            return;
        }
        TESClientUtil.positionFacingCamera(poseStack);
    }
}
