/*
 * Cancels Confluence's PlayerUtils.regenerateMana at its start for a server player when Iron mana
 * is enabled, Iron-mana-only mode is enabled and Iron's Spells is available.
 */
package com.telteto.core.mixin;

import com.telteto.core.compat.IronsSpellsCompat;
import com.telteto.core.config.LastOneCoreConfig;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "org.confluence.mod.util.PlayerUtils", remap = false)
public abstract class ConfluenceManaRegenerationMixin {
    @Inject(
            method = "regenerateMana",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void lastOneCore$skipPassiveRegeneration(ServerPlayer player, CallbackInfo ci) {
        // All three checks must pass; if any fails, for example Iron's Spells is not available,
        // regenerateMana runs as usual. ConfluenceManaStorageMixin repeats this condition in
        // lastOneCore$isIronManaOnly.
        if (LastOneCoreConfig.isConfluenceIronManaEnabled()
                && LastOneCoreConfig.isConfluenceIronManaOnlyEnabled()
                && IronsSpellsCompat.isAvailable()) {
            ci.cancel();
        }
    }
}
