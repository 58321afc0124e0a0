// Stand-in for PortLib's PortAddAttributeTooltipsEvent (org.mesdag.portlib.event.client.PortAddAttributeTooltipsEvent): lets listeners add lines to a stack's attribute tooltip.
package org.mesdag.portlib.event.client;

import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.eventbus.api.Event;

/** Posted while a stack's attribute tooltip is built; added lines go into that tooltip. */
public class PortAddAttributeTooltipsEvent extends Event {
    private final ItemStack stack;
    private final Context context;
    private final List<Component> tooltip;

    /** What the tooltip is built for. */
    public record Context(TooltipFlag flag) {
    }

    public PortAddAttributeTooltipsEvent(ItemStack stack, Context context, List<Component> tooltip) {
        this.stack = stack;
        this.context = context;
        this.tooltip = tooltip;
    }

    public ItemStack getStack() {
        return stack;
    }

    public Context getContext() {
        return context;
    }

    /** Appends the lines to the tooltip. */
    public void addTooltipLines(Component... lines) {
        Collections.addAll(tooltip, lines);
    }
}
