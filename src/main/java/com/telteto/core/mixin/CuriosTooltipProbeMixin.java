/*
 * Brackets Curios' ClientEventHandler.onTooltip with two calls to CuriosTooltipProbe.probe, tagged
 * enter and exit, both given the same ItemTooltipEvent so the probe sees it before and after
 * Curios handles it.
 */
package com.telteto.core.mixin;

import com.telteto.core.client.CuriosTooltipProbe;

import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Diagnostic-only probe around Curios' own ItemTooltipEvent handler, called
 * before ("enter") and after ("exit") the handler runs.
 */
@Pseudo
@Mixin(targets = "top.theillusivec4.curios.client.ClientEventHandler", remap = false)
public abstract class CuriosTooltipProbeMixin {
    @Inject(method = "onTooltip(Lnet/minecraftforge/event/entity/player/ItemTooltipEvent;)V",
            at = @At("HEAD"), require = 0, remap = false)
    private void lastOneCore$beforeCuriosTooltip(ItemTooltipEvent event, CallbackInfo ci) {
        CuriosTooltipProbe.probe("enter", event);
    }

    /**
     * A RETURN injection does not fire if onTooltip ends by throwing, so an enter can occur
     * without a matching exit.
     */
    @Inject(method = "onTooltip(Lnet/minecraftforge/event/entity/player/ItemTooltipEvent;)V",
            at = @At("RETURN"), require = 0, remap = false)
    private void lastOneCore$afterCuriosTooltip(ItemTooltipEvent event, CallbackInfo ci) {
        CuriosTooltipProbe.probe("exit", event);
    }
}
