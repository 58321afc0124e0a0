// Stand-in for Gateways to Eternity's GatewayParticle (dev.shadowsoffire.gateways.client.GatewayParticle):
// the coloured glow particle around a gateway, drawn as a square facing along the view.
package dev.shadowsoffire.gateways.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

public class GatewayParticle {
    private final double x;
    private final double y;
    private final double z;
    private final double size;
    private final int red;
    private final int green;
    private final int blue;
    private final int alpha;

    /** A particle at (x, y, z), {@code size} blocks across, of the given colour (channels 0-255). */
    public GatewayParticle(double x, double y, double z, double size, int red, int green, int blue, int alpha) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = size;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * render: emits the particle's four corners, relative to the camera, into the buffer. Like Gateways it
     * draws straight into the BufferBuilder it expects to be given (a cast), so any other VertexConsumer fails
     * with a ClassCastException.
     */
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        BufferBuilder builder = (BufferBuilder) buffer;
        Vec3 view = camera.m_90583_();
        double centerX = x - view.f_82479_;
        double centerY = y - view.f_82480_;
        double centerZ = z - view.f_82481_;
        double half = size / 2.0D;
        double[][] corners = {{-half, -half}, {-half, half}, {half, half}, {half, -half}};
        for (double[] corner : corners) {
            builder.vertex(centerX + corner[0], centerY + corner[1], centerZ).color(red, green, blue, alpha);
            builder.endVertex();
        }
    }
}
