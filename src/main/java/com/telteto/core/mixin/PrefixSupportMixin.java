/*
 * Overrides two PrefixUtils answers at return for items that PrefixSupportRules marks as
 * configured: the stack's prefix type and whether it can be reforged. Unconfigured stacks keep the
 * original results, since both hooks begin with the same isConfiguredPrefixItem check.
 */
package com.telteto.core.mixin;

import com.telteto.core.prefix.PrefixSupportRules;

import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.PrefixType;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.confluence.mod.util.PrefixUtils", remap = false)
public abstract class PrefixSupportMixin {
    @Inject(
            method = "getPrefixType(Lnet/minecraft/world/item/ItemStack;)Lorg/confluence/mod/common/component/prefix/PrefixType;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private static void lastOneCore$applyConfiguredPrefixType(ItemStack stack, CallbackInfoReturnable<PrefixType> cir) {
        // Items outside the configuration keep the original return value.
        if (!PrefixSupportRules.isConfiguredPrefixItem(stack)) {
            return;
        }

        PrefixType configuredType = PrefixSupportRules.findConfiguredType(stack);
        // A configured item with no matching type gets UNKNOWN instead of the original type, so
        // the configuration wins even when it names no type.
        cir.setReturnValue(configuredType == null ? PrefixType.UNKNOWN : configuredType);
    }

    @Inject(
            method = "couldReforge(Lnet/minecraft/world/item/ItemStack;)Z",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private static void lastOneCore$allowConfiguredItems(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (!PrefixSupportRules.isConfiguredPrefixItem(stack)) {
            return;
        }

        // The rule's answer replaces the original either way, so a configured item can be refused
        // as well as allowed.
        cir.setReturnValue(PrefixSupportRules.canReforgeConfiguredItem(stack));
    }
}
