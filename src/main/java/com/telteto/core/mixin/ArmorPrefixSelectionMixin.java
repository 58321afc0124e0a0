/*
 * Overrides four PrefixUtils factory methods (createWithMercy, both random overloads and best) so
 * that configured items get their prefixes from PrefixDefinitionRegistry. Each injector only picks
 * two flags and delegates to applyConfiguredPrefix. That method leaves unconfigured stacks to the
 * original code; otherwise it writes the chosen prefix onto the stack and cancels the call. The
 * typed random overload is injected with require = 0, so its absence does not fail mixin
 * application.
 */
package com.telteto.core.mixin;

import com.telteto.core.prefix.PrefixDefinitionRegistry;
import com.telteto.core.prefix.PrefixSupportRules;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.util.PrefixUtils;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.confluence.mod.util.PrefixUtils", remap = false)
public abstract class ArmorPrefixSelectionMixin {
    @Inject(
            method = "createWithMercy(Lnet/minecraft/util/RandomSource;Lnet/minecraft/world/item/ItemStack;Lorg/confluence/mod/common/component/prefix/PrefixType;)Lorg/confluence/mod/common/component/prefix/PrefixComponent;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void lastOneCore$selectArmorPrefix(
            RandomSource random,
            ItemStack stack,
            PrefixType type,
            CallbackInfoReturnable<PrefixComponent> cir
    ) {
        // Mercy creation is the only path that passes useMercy = true, which enables the extra
        // discard roll below.
        lastOneCore$applyConfiguredPrefix(stack, random, true, false, cir);
    }

    @Inject(
            method = "random(Lnet/minecraft/util/RandomSource;Lnet/minecraft/world/item/ItemStack;)Lorg/confluence/mod/common/component/prefix/PrefixComponent;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void lastOneCore$selectArmorRandomPrefix(
            RandomSource random,
            ItemStack stack,
            CallbackInfoReturnable<PrefixComponent> cir
    ) {
        lastOneCore$applyConfiguredPrefix(stack, random, false, false, cir);
    }

    @Inject(
            method = "random(Lnet/minecraft/util/RandomSource;Lnet/minecraft/world/item/ItemStack;Lorg/confluence/mod/common/component/prefix/PrefixType;)Lorg/confluence/mod/common/component/prefix/PrefixComponent;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void lastOneCore$selectConfiguredTypedRandomPrefix(
            RandomSource random,
            ItemStack stack,
            PrefixType type,
            CallbackInfoReturnable<PrefixComponent> cir
    ) {
        // The requested type is ignored here; the configured selection decides the type, just as
        // in the untyped overload.
        lastOneCore$applyConfiguredPrefix(stack, random, false, false, cir);
    }

    @Inject(
            method = "best(Lnet/minecraft/util/RandomSource;Lnet/minecraft/world/item/ItemStack;)Lorg/confluence/mod/common/component/prefix/PrefixComponent;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void lastOneCore$selectArmorBestPrefix(
            RandomSource random,
            ItemStack stack,
            CallbackInfoReturnable<PrefixComponent> cir
    ) {
        // This is the only caller that passes best = true to randomPrefix.
        lastOneCore$applyConfiguredPrefix(stack, random, false, true, cir);
    }

    /**
     * Shared body for all four injectors. It cancels the target call only by setting a return
     * value, and it does so for every configured stack, whether the result is a prefix or null.
     */
    private static void lastOneCore$applyConfiguredPrefix(
            ItemStack stack,
            RandomSource random,
            boolean useMercy,
            boolean best,
            CallbackInfoReturnable<PrefixComponent> cir
    ) {
        if (!PrefixSupportRules.isConfiguredPrefixItem(stack)) {
            return;
        }

        PrefixDefinitionRegistry.PrefixSelection selection = PrefixDefinitionRegistry.randomPrefix(stack, random, best);
        // An empty selection passes the stack to PrefixUtils.unknown and yields null instead of
        // running the native roll.
        if (selection == null) {
            PrefixUtils.unknown(stack);
            cir.setReturnValue(null);
            return;
        }
        // Mercy prefixes are discarded two times out of three
        if (useMercy && selection.prefix().canBeMercy() && random.m_188501_() < 2.0F / 3.0F) {
            PrefixUtils.unknown(stack);
            cir.setReturnValue(null);
            return;
        }
        // setAndUpdate stores the selected type and prefix on the stack, and its result becomes
        // the return value of the intercepted method.
        cir.setReturnValue(PrefixUtils.setAndUpdate(stack, selection.type(), selection.prefix()));
    }
}
