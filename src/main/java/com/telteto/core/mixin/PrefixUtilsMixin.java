/*
 * Hooks several static methods of PrefixUtils. Critical-chance contributions and stored prefix
 * components are routed through ConfluenceCriticalChanceReplacementRegistry. Any remapped prefix
 * is written back to the stack both when getPrefix reads it and when setAndUpdate sets it. After a
 * write, a configured prefix also rescales the item's value component, the rolled quality is
 * captured into PrefixQualityStorage, and getReforgeCost never reports a negative cost. Every hook
 * uses require = 0, so a missing target method only disables that one behaviour.
 */
package com.telteto.core.mixin;

import com.telteto.core.attribute.ConfluenceCriticalChanceReplacementRegistry;
import com.telteto.core.config.LastOneCoreConfig;
import com.telteto.core.prefix.ConfiguredPrefix;
import com.telteto.core.prefix.PrefixDefinitionRegistry;
import com.telteto.core.prefix.PrefixQualityStorage;
import com.telteto.core.prefix.PrefixValueCalculator;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.ValueComponent;
import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.common.init.ModDataComponentTypes;
import org.mesdag.portlib.diff.IPortItemStack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Pseudo
@Mixin(targets = "org.confluence.mod.util.PrefixUtils", remap = false)
public abstract class PrefixUtilsMixin {

    @Inject(
            method = "heldItemContribution(Lnet/minecraft/world/item/ItemStack;DLnet/minecraft/world/entity/ai/attributes/Attribute;)D",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void lastOneCore$includeRemappedCriticalChance(
            ItemStack stack,
            double baseValue,
            Attribute attribute,
            CallbackInfoReturnable<Double> cir
    ) {
        // A null result means the registry has no replacement for this stack and attribute, so the
        // original method runs. Any non-null value cancels the method at HEAD and becomes the
        // contribution.
        Double contribution = ConfluenceCriticalChanceReplacementRegistry.mappedCriticalChanceContribution(
                stack,
                baseValue,
                attribute
        );
        if (contribution != null) {
            cir.setReturnValue(contribution);
        }
    }

    @Inject(
            method = "getPrefix(Lnet/minecraft/world/item/ItemStack;)Lorg/confluence/mod/common/component/prefix/PrefixComponent;",
            at = @At("RETURN"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void lastOneCore$normalizeStoredPrefixOnRead(
            ItemStack stack,
            CallbackInfoReturnable<PrefixComponent> cir
    ) {
        PrefixComponent original = cir.getReturnValue();
        PrefixComponent remapped = lastOneCore$normalizePrefixComponent(stack, original);
        // This is an identity comparison: the caller gets the remapped component only when the
        // registry returned a different object.
        if (remapped != original) {
            cir.setReturnValue(remapped);
        }
    }

    @Inject(
            method = "setAndUpdate(Lnet/minecraft/world/item/ItemStack;Lorg/confluence/mod/common/component/prefix/PrefixType;Lorg/confluence/mod/common/component/prefix/ModPrefix;)Lorg/confluence/mod/common/component/prefix/PrefixComponent;",
            at = @At("RETURN"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void lastOneCore$normalizeStoredPrefixOnWrite(
            ItemStack stack,
            PrefixType type,
            ModPrefix modPrefix,
            CallbackInfoReturnable<PrefixComponent> cir
    ) {
        // Runs after setAndUpdate has stored the new prefix, so the normalization and value
        // rescaling below act on the final component.
        PrefixComponent original = cir.getReturnValue();
        PrefixComponent remapped = lastOneCore$normalizePrefixComponent(stack, original);
        if (remapped != original) {
            cir.setReturnValue(remapped);
        }
        // Runs with the remapped component, so the configured-prefix lookup uses the name and type
        // actually stored on the stack.
        lastOneCore$applyConfiguredValue(stack, remapped);
    }

    private static PrefixComponent lastOneCore$normalizePrefixComponent(
            ItemStack stack,
            PrefixComponent component
    ) {
        // Writing the remapped component back to the PREFIX data component makes the change
        // persist, so later reads find it already normalized. When the registry returns the same
        // instance, nothing is written.
        PrefixComponent remapped = ConfluenceCriticalChanceReplacementRegistry.remapPrefixComponent(stack, component);
        if (remapped != null && remapped != component) {
            IPortItemStack.of(stack).set(ModDataComponentTypes.PREFIX, remapped);
        }
        return remapped;
    }

    private static void lastOneCore$applyConfiguredValue(
            ItemStack stack,
            PrefixComponent component
    ) {
        if (!LastOneCoreConfig.isPrefixSupportEnabled() || stack == null || stack.m_41619_() || component == null) {
            return;
        }

        ConfiguredPrefix configuredPrefix = PrefixDefinitionRegistry.findByComponentName(
                component.name(),
                component.type(),
                stack
        );
        // Prefixes that are not defined in the configuration keep whatever value the original
        // setAndUpdate stored.
        if (configuredPrefix == null) {
            return;
        }

        // The base value is read from the stack's ValueComponent before the configured prefix
        // modifier is applied to it.
        int baseValue = ValueComponent.getValue(stack, 50, true);
        int configuredValue = PrefixValueCalculator.applyToBaseValue(baseValue, configuredPrefix.value());
        IPortItemStack.of(stack).set(ModDataComponentTypes.VALUE, new ValueComponent(configuredValue));
    }

    // Captures the locals of setAndUpdate at its second return to record the rolled quality
    @Inject(
            method = "setAndUpdate(Lnet/minecraft/world/item/ItemStack;Lorg/confluence/mod/common/component/prefix/PrefixType;Lorg/confluence/mod/common/component/prefix/ModPrefix;)Lorg/confluence/mod/common/component/prefix/PrefixComponent;",
            at = @At(value = "RETURN", ordinal = 1),
            locals = LocalCapture.CAPTURE_FAILSOFT,
            require = 0,
            remap = false
    )
    private static void lastOneCore$captureFinalQuality(
            ItemStack stack,
            PrefixType type,
            ModPrefix modPrefix,
            CallbackInfoReturnable<PrefixComponent> cir,
            PrefixComponent component,
            int prefixId,
            float factor1,
            float factor2,
            float factor3,
            float factor4,
            float factor5,
            float factor6,
            float factor7,
            float quality
    ) {
        // Locals are captured with CAPTURE_FAILSOFT. If setAndUpdate's local variables differ from
        // this parameter list, the hook is skipped instead of crashing. Only the last captured
        // float, quality, is stored against the stack.
        PrefixQualityStorage.store(stack, quality);
    }

    @Inject(
            method = "getReforgeCost(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)I",
            at = @At("RETURN"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void lastOneCore$clampNegativeReforgeCost(
            Player player,
            ItemStack stack,
            CallbackInfoReturnable<Integer> cir
    ) {
        int cost = cir.getReturnValue();
        // A negative cost from the original calculation is raised to 0, so -20 becomes 0. Zero and
        // positive costs pass through unchanged.
        if (cost < 0) {
            cir.setReturnValue(0);
        }
    }
}
