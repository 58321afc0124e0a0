// Stand-in for Mojang's BufferBuilder (com.mojang.blaze3d.vertex.BufferBuilder): the VertexConsumer that
// really stores vertices (here as x, y, z, r, g, b, a rows).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<double[]> vertices = new ArrayList<>();
    private final double[] current = new double[7];

    @Override
    public VertexConsumer vertex(double x, double y, double z) {
        current[0] = x;
        current[1] = y;
        current[2] = z;
        return this;
    }

    @Override
    public VertexConsumer color(int red, int green, int blue, int alpha) {
        current[3] = red;
        current[4] = green;
        current[5] = blue;
        current[6] = alpha;
        return this;
    }

    @Override
    public void endVertex() {
        vertices.add(current.clone());
    }

    /** The finished vertices, each {x, y, z, r, g, b, a}. */
    public List<double[]> getVertices() {
        return vertices;
    }
}
