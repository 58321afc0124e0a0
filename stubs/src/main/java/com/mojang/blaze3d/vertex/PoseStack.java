// Stand-in for Mojang's PoseStack (com.mojang.blaze3d.vertex.PoseStack): the current model transform,
// kept as a column-major 4x4 matrix.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private final float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /** scale: multiplies the transform by a scale along x, y and z */
    public void m_85841_(float x, float y, float z) {
        for (int row = 0; row < 4; row++) {
            matrix[row] *= x;
            matrix[4 + row] *= y;
            matrix[8 + row] *= z;
        }
    }

    /** A copy of the current matrix, column-major. */
    public float[] matrix() {
        return matrix.clone();
    }
}
