/*
 * Intercepts the Confluence PrefixType.randomPrefix so that items covered by this mod's prefix
 * configuration draw from PrefixDefinitionRegistry instead of the native table. Other items fall
 * through to the original method untouched. For configured items the call is always cancelled and
 * returns either a configured prefix converted to the requested type or null.
 */
package com.telteto.core.mixin;

import com.telteto.core.prefix.PrefixDefinitionRegistry;
import com.telteto.core.prefix.PrefixSupportRules;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.util.PrefixUtils;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.confluence.mod.common.component.prefix.PrefixType", remap = false)
public abstract class ArmorPrefixRandomMixin {
    @Inject(
            method = "randomPrefix(Lnet/minecraft/util/RandomSource;Lnet/minecraft/world/item/ItemStack;)Lorg/confluence/mod/common/component/prefix/ModPrefix;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void lastOneCore$selectArmorRandomPrefix(
            RandomSource random,
            ItemStack stack,
            CallbackInfoReturnable<ModPrefix> cir
    ) {
        // Returning without setting a value lets the original randomPrefix run.
        if (!PrefixSupportRules.isConfiguredPrefixItem(stack)) {
            return;
        }

        PrefixDefinitionRegistry.PrefixSelection selection = PrefixDefinitionRegistry.randomPrefix(stack, random, false);
        // No eligible configured prefix: the stack is passed to PrefixUtils.unknown and null is
        // returned, with no fallback to the native pool.
        if (selection == null) {
            PrefixUtils.unknown(stack);
            cir.setReturnValue(null);
            return;
        }
        // The mixin target is PrefixType, so this is cast through Object to tell the selection
        // which type the caller asked for.
        cir.setReturnValue(selection.forRequestedType((PrefixType) (Object) this));
    }
}
