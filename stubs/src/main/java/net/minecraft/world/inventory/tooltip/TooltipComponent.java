// Stand-in for Minecraft's TooltipComponent (net.minecraft.world.inventory.tooltip.TooltipComponent): a non-text
// element of an item tooltip (only named as a type by this mod).
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
