/*
 * Extends PrefixType.getRollablePrefixes with prefixes from this mod's configuration. After the
 * original list is built, configured prefixes valid for the stack and this type are appended, so
 * reforging can roll them too. Nothing changes when prefix support is off or no configured prefix
 * applies.
 */
package com.telteto.core.mixin;

import com.telteto.core.config.LastOneCoreConfig;
import com.telteto.core.prefix.PrefixDefinitionRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.confluence.mod.common.component.prefix.PrefixType", remap = false)
public abstract class PrefixBestMatchMixin {

    @Inject(
            method = "getRollablePrefixes(Lnet/minecraft/world/item/ItemStack;)Ljava/util/List;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void lastOneCore$includeConfiguredPrefixes(ItemStack stack, CallbackInfoReturnable<List<ModPrefix>> cir) {
        if (!LastOneCoreConfig.isPrefixSupportEnabled()) {
            return;
        }

        PrefixType self = (PrefixType) (Object) this;
        List<ModPrefix> configured = PrefixDefinitionRegistry.rollableConfiguredPrefixes(stack, self);
        if (configured.isEmpty()) {
            return;
        }

        // The result is copied into an ArrayList so the original list is never modified.
        // Duplicates are skipped, so an original [A, B] plus a configured [B, C] gives [A, B, C]
        // in that order.
        List<ModPrefix> merged = new ArrayList<>(cir.getReturnValue());
        for (ModPrefix prefix : configured) {
            if (!merged.contains(prefix)) {
                merged.add(prefix);
            }
        }
        cir.setReturnValue(List.copyOf(merged));
    }
}
