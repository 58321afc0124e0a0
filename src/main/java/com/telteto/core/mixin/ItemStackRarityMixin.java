/*
 * Makes ItemStack's rarity the final one: the item's own rarity moved by the Confluence prefix, as
 * RarityRemapper computes it. Rarity readers such as ModRarityMixin and ItemBorders then see it.
 */
package com.telteto.core.mixin;

import com.telteto.core.rarity.RarityRemapper;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class ItemStackRarityMixin {
    @Inject(method = "m_41791_()Lnet/minecraft/world/item/Rarity;", at = @At("RETURN"), cancellable = true, remap = false)
    private void lastOneCore$remapRarity(CallbackInfoReturnable<Rarity> cir) {
        cir.setReturnValue(RarityRemapper.remapItemRarity((ItemStack) (Object) this, cir.getReturnValue()));
    }
}
