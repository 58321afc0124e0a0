/*
 * Forces BaseGun.getTooltipCriticalChance to report 0.0 while ConfluenceGunCriticalChanceEvents is
 * active, and otherwise lets the original method run unchanged; require = 0 keeps loading from
 * failing if that method is absent.
 */
package com.telteto.core.mixin;

import com.telteto.core.attribute.ConfluenceGunCriticalChanceEvents;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "org.confluence.mod.common.item.gun.BaseGun", remap = false)
public abstract class ConfluenceGunTooltipCriticalMixin {
    @Inject(
            method = "getTooltipCriticalChance",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private void lastOneCore$hideIntrinsicCriticalLine(ItemStack stack, double basePercent,
            CallbackInfoReturnable<Double> cir) {
        // Setting a return value at HEAD of a cancellable injection skips the original body, so
        // basePercent and the stack are ignored and 0.0 is returned.
        if (ConfluenceGunCriticalChanceEvents.isActive()) {
            cir.setReturnValue(0.0);
        }
    }
}
