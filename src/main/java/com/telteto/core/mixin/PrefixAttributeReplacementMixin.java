/*
 * Wraps the ModPrefix.createComponent call inside PrefixUtils.setAndUpdate, so each newly created
 * prefix component passes through PrefixAttributeReplacementRegistry.remapNewPrefix. The original
 * creation still runs first with the same prefix, type and stack. Whatever remapNewPrefix returns
 * is the component setAndUpdate goes on with.
 */
package com.telteto.core.mixin;

import com.telteto.core.attribute.PrefixAttributeReplacementRegistry;

import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "org.confluence.mod.util.PrefixUtils", remap = false)
public abstract class PrefixAttributeReplacementMixin {
    @Redirect(
            method = "setAndUpdate(Lnet/minecraft/world/item/ItemStack;Lorg/confluence/mod/common/component/prefix/PrefixType;Lorg/confluence/mod/common/component/prefix/ModPrefix;)Lorg/confluence/mod/common/component/prefix/PrefixComponent;",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/confluence/mod/common/component/prefix/ModPrefix;createComponent(Lorg/confluence/mod/common/component/prefix/PrefixType;Lnet/minecraft/world/item/ItemStack;)Lorg/confluence/mod/common/component/prefix/PrefixComponent;",
                    remap = false
            ),
            remap = false
    )
    private static PrefixComponent lastOneCore$remapNewPrefixAttributes(ModPrefix prefix, PrefixType type, ItemStack stack) {
        // Called on the redirected receiver with the original arguments, so the base component is
        // built exactly as before.
        PrefixComponent component = prefix.createComponent(type, stack);
        // The stack is passed along so the registry can decide per item; unlike the other hooks,
        // no config check guards this one.
        return PrefixAttributeReplacementRegistry.remapNewPrefix(stack, component);
    }
}
