// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui.GuiGraphics): the HUD drawing context,
// which records the textured rectangles drawn on it.
package net.minecraft.client.gui;

public class GuiGraphics {
    /** What blit drew so far, in order (added for a HUD stand-in that draws). */
    public final java.util.List<Blit> blits = new java.util.ArrayList<>();

    /** One textured rectangle: the region (u, v, width, height) of the texture drawn at (x, y). */
    public record Blit(net.minecraft.resources.ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** blit: draws the region of the texture at (x, y) */
    public void m_280218_(net.minecraft.resources.ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blits.add(new Blit(texture, x, y, u, v, width, height));
    }
}
