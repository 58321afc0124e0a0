/*
 * Cancels Confluence's TerraStyleManaHud render at its start whenever the config reports the
 * Confluence mana HUD as disabled; with it enabled, the original render runs untouched.
 */
package com.telteto.core.mixin;

import com.telteto.core.config.LastOneCoreConfig;

import net.minecraft.client.gui.GuiGraphics;

import org.mesdag.portlib.client.PortDeltaTicker;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "org.confluence.mod.client.gui.hud.TerraStyleManaHud", remap = false)
public abstract class ConfluenceManaHudMixin {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void lastOneCore$hideManaHud(GuiGraphics graphics, PortDeltaTicker tracker, CallbackInfo ci) {
        // The config is read on every render call, so a change takes effect on the next call
        // without reloading anything.
        if (!LastOneCoreConfig.isConfluenceManaHudEnabled()) {
            ci.cancel();
        }
    }
}
