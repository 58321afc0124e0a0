/*
 * Runs at RETURN of BaseCurioItem.getAttributeModifiers(ItemStack) and only ever replaces a null
 * or empty result. The replacement is looked up from ClientAccessoryAttributes using the value of
 * stack.m_41720_(). require = 0 keeps loading from failing if that method signature is absent.
 */
package com.telteto.core.mixin;

import com.google.common.collect.Multimap;
import com.telteto.core.attribute.ClientAccessoryAttributes;
import com.telteto.core.config.LastOneCoreConfig;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When accessory attribute sync is enabled and a TerraCurio accessory returns
 * no attribute modifiers, the modifiers published for its item are returned
 * instead. A non-empty result is left untouched.
 */
@Pseudo
@Mixin(targets = "org.confluence.terra_curio.common.item.curio.BaseCurioItem", remap = false)
public abstract class CurioInherentAttributeFallbackMixin {
    @Inject(
            method = "getAttributeModifiers(Lnet/minecraft/world/item/ItemStack;)Lcom/google/common/collect/Multimap;",
            at = @At("RETURN"),
            require = 0,
            cancellable = true,
            remap = false
    )
    private void lastOneCore$fillMissingAttributes(
            ItemStack stack,
            CallbackInfoReturnable<Multimap<Attribute, AttributeModifier>> cir) {
        if (!LastOneCoreConfig.isAccessoryAttributeSyncEnabled()) {
            return;
        }
        Multimap<Attribute, AttributeModifier> modifiers = cir.getReturnValue();
        // A null return counts as missing, so null is also replaced when published modifiers
        // exist.
        if (modifiers != null && !modifiers.isEmpty()) {
            return;
        }
        Multimap<Attribute, AttributeModifier> published = ClientAccessoryAttributes.get(stack.m_41720_());
        // If nothing is published either, the original return, possibly null, is kept; otherwise
        // the object from ClientAccessoryAttributes.get is handed back directly.
        if (!published.isEmpty()) {
            cir.setReturnValue(published);
        }
    }
}
