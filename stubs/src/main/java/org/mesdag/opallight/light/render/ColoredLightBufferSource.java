// Stand-in for OpalLight's ColoredLightBufferSource (org.mesdag.opallight.light.render.ColoredLightBufferSource):
// hands out the buffers to draw into wrapped so that every vertex is tinted by a coloured light.
package org.mesdag.opallight.light.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class ColoredLightBufferSource {
    private final int lightRed;
    private final int lightGreen;
    private final int lightBlue;

    /** The light's colour, each channel 0-255. */
    public ColoredLightBufferSource(int lightRed, int lightGreen, int lightBlue) {
        this.lightRed = lightRed;
        this.lightGreen = lightGreen;
        this.lightBlue = lightBlue;
    }

    /** The buffer to draw into instead of {@code buffer}: the same, lit by this source's colour. */
    public VertexConsumer getBuffer(VertexConsumer buffer) {
        return new ColoredVertexConsumer(buffer, lightRed, lightGreen, lightBlue);
    }

    /** Passes vertices on to {@code output} with their colour multiplied by the light's colour. */
    public static class ColoredVertexConsumer implements VertexConsumer {
        private final VertexConsumer output;
        private final int lightRed;
        private final int lightGreen;
        private final int lightBlue;

        public ColoredVertexConsumer(VertexConsumer output, int lightRed, int lightGreen, int lightBlue) {
            this.output = output;
            this.lightRed = lightRed;
            this.lightGreen = lightGreen;
            this.lightBlue = lightBlue;
        }

        @Override
        public VertexConsumer vertex(double x, double y, double z) {
            output.vertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer color(int red, int green, int blue, int alpha) {
            output.color(red * lightRed / 255, green * lightGreen / 255, blue * lightBlue / 255, alpha);
            return this;
        }

        @Override
        public void endVertex() {
            output.endVertex();
        }
    }
}
