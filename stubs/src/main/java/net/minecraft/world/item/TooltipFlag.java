// Stand-in for Minecraft's TooltipFlag (net.minecraft.world.item.TooltipFlag): whether a tooltip is the advanced (F3+H) one.
package net.minecraft.world.item;

public interface TooltipFlag {
    boolean isAdvanced();
}
