// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui.GuiGraphics): the HUD drawing context.
// The mod only passes it along, so it carries nothing.
package net.minecraft.client.gui;

public class GuiGraphics {
}
