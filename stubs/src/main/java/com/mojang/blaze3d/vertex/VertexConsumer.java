// Stand-in for Mojang's VertexConsumer (com.mojang.blaze3d.vertex.VertexConsumer): receives the
// vertices a renderer emits, one position + colour per vertex.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);

    VertexConsumer color(int red, int green, int blue, int alpha);

    /** Ends the current vertex. */
    void endVertex();
}
