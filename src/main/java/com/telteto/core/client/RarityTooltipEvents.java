/*
 * Recolours the item name in client tooltips. Two Forge handlers run at lowest priority and
 * replace the first tooltip entry with the result of RarityRemapper.applyNameColor, but only when
 * RarityRemapper.shouldApplyNameColor accepts the stack. The first handler edits the text list of
 * ItemTooltipEvent; the second edits the gathered render elements, so the title is recoloured at
 * both stages.
 */
package com.telteto.core.client;

import com.telteto.core.rarity.RarityRemapper;
import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端稀有度显示事件。
 */
@Mod.EventBusSubscriber(modid = "last_one_core", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RarityTooltipEvents
{
    private RarityTooltipEvents()
    {
    }

    /**
     * LOWEST priority makes this run after higher-priority subscribers have added or changed
     * lines, and the entry at index 0 is treated as the item name.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemTooltip(ItemTooltipEvent event)
    {
        List<Component> tooltip = event.getToolTip();

        // The isEmpty check keeps tooltip.get(0) from failing on an empty list.
        if (!RarityRemapper.shouldApplyNameColor(event.getItemStack()) || tooltip.isEmpty())
        {
            return;
        }

        Component firstLine = tooltip.get(0);
        tooltip.set(0, RarityRemapper.applyNameColor(event.getItemStack(), firstLine));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGatherTooltipComponents(RenderTooltipEvent.GatherComponents event)
    {
        if (!RarityRemapper.shouldApplyNameColor(event.getItemStack()))
        {
            return;
        }

        List<Either<FormattedText, TooltipComponent>> tooltipElements = event.getTooltipElements();

        if (tooltipElements.isEmpty())
        {
            return;
        }

        // Only a left (text) element can be the title. A right TooltipComponent gives null here,
        // and the instanceof check below then returns without changes.
        FormattedText title = tooltipElements.get(0).left().orElse(null);

        // FormattedText that is not a Component is also left alone, because applyNameColor takes a
        // Component.
        if (!(title instanceof Component component))
        {
            return;
        }

        tooltipElements.set(0, Either.left(RarityRemapper.applyNameColor(event.getItemStack(), component)));
    }
}
