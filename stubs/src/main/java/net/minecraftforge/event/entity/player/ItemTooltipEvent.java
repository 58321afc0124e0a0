// Stand-in for Forge's ItemTooltipEvent (net.minecraftforge.event.entity.player.ItemTooltipEvent): the tooltip
// lines of a stack, which listeners may edit in place; the player is null when there is none (e.g. at start-up).
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemTooltipEvent extends PlayerEvent {
    private final ItemStack itemStack;
    private final List<Component> toolTip;

    public ItemTooltipEvent(ItemStack itemStack, Player player, List<Component> toolTip) {
        super(player);
        this.itemStack = itemStack;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /** The live, mutable list of lines. */
    public List<Component> getToolTip() {
        return toolTip;
    }
}
