// Stand-in for Minecraft's Camera (net.minecraft.client.Camera): where the view is.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** Moves the camera (the host or a test places it). */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
