/*
 * Takes over ModRarity's getRarity and withColor from their first line when the rarity remap
 * option is on and ConfluenceRarityCompat reports mapping support. getRarity maps the stack's
 * vanilla Rarity onto a ModRarity through an identity chain that includes the two
 * CustomRarityRegistry rarities. withColor styles text with the stack's final rarity. The custom
 * ModRarity objects are cached and rebuilt when their configured color changes.
 */
package com.telteto.core.mixin;

import com.telteto.core.compat.ConfluenceRarityCompat;
import com.telteto.core.config.LastOneCoreConfig;
import com.telteto.core.rarity.CustomRarityRegistry;

import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.confluence.lib.common.component.ModRarity;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.confluence.lib.common.component.ModRarity", remap = false)
public abstract class ModRarityMixin {
    /**
     * Read without a lock and replaced under the class lock; each is null until its rarity is
     * first mapped.
     */
    private static volatile ModRarity LAST_ONE_CORE$LEGENDARY_RARITY;
    private static volatile ModRarity LAST_ONE_CORE$MYTHICAL_RARITY;

    /**
     * Setting a return value at HEAD skips the original body entirely.
     */
    @Inject(
            method = "getRarity(Lnet/minecraft/world/item/ItemStack;Z)Lorg/confluence/lib/common/component/ModRarity;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void lastOneCore$avoidExtendedRarityEnumSwitch(
            ItemStack stack,
            boolean prototype,
            CallbackInfoReturnable<ModRarity> cir
    ) {
        if (!LastOneCoreConfig.isRarityRemapEnabled() || !ConfluenceRarityCompat.isRarityMappingSupported()) {
            return;
        }

        // With prototype true, a ModRarity already stored on the stack wins. Otherwise, the rarity
        // reported by the stack's item for this stack is mapped.
        if (prototype) {
            ModRarity component = ModRarity.getModRarity(stack, true);
            if (component != null) {
                cir.setReturnValue(component);
            } else {
                cir.setReturnValue(lastOneCore$fromMinecraftRarity(stack.m_41720_().m_41460_(stack)));
            }
            return;
        }

        // Without prototype, the stack's own rarity is mapped, and an unmatched rarity makes the
        // result null.
        cir.setReturnValue(lastOneCore$fromMinecraftRarity(stack.m_41791_()));
    }

    /**
     * Compares by identity: the four vanilla values come first, then mythical before legendary,
     * each only when registered (non-null).
     */
    private static ModRarity lastOneCore$fromMinecraftRarity(Rarity effectiveRarity) {
        if (effectiveRarity == Rarity.UNCOMMON) {
            return ModRarity.UNCOMMON;
        } else if (effectiveRarity == Rarity.RARE) {
            return ModRarity.RARE;
        } else if (effectiveRarity == Rarity.EPIC) {
            return ModRarity.EPIC;
        } else if (effectiveRarity == Rarity.COMMON) {
            return ModRarity.COMMON;
        }

        Rarity mythical = CustomRarityRegistry.mythical();
        if (mythical != null && effectiveRarity == mythical) {
            return lastOneCore$mythicalRarity();
        }

        Rarity legendary = CustomRarityRegistry.legendary();
        if (legendary != null && effectiveRarity == legendary) {
            return lastOneCore$legendaryRarity();
        }

        // Any other rarity yields null, which the caller sets as getRarity's result.
        return null;
    }

    @Inject(
            method = "withColor(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/network/chat/Style;)Lnet/minecraft/network/chat/Style;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void lastOneCore$useFinalRarityStyle(ItemStack stack, Style style, CallbackInfoReturnable<Style> cir) {
        if (!LastOneCoreConfig.isRarityRemapEnabled() || !ConfluenceRarityCompat.isRarityMappingSupported()) {
            return;
        }

        // The stack's rarity style modifier is applied to the incoming style, replacing the
        // original coloring logic.
        cir.setReturnValue(stack.m_41791_().getStyleModifier().apply(style));
    }

    /**
     * Uses double-checked creation: an unlocked read first, then a recheck inside the lock so two
     * threads don't both build an instance. If the configured color no longer equals the cached
     * color(), a new instance replaces it; otherwise the same object is returned each call.
     */
    private static ModRarity lastOneCore$legendaryRarity() {
        int color = LastOneCoreConfig.legendaryColor();
        ModRarity rarity = LAST_ONE_CORE$LEGENDARY_RARITY;
        if (rarity == null || rarity.color() != color) {
            synchronized (ModRarityMixin.class) {
                rarity = LAST_ONE_CORE$LEGENDARY_RARITY;
                if (rarity == null || rarity.color() != color) {
                    rarity = new ModRarity("last_one_core_legendary", color);
                    LAST_ONE_CORE$LEGENDARY_RARITY = rarity;
                }
            }
        }
        return rarity;
    }

    /**
     * Same pattern as the legendary lookup, keyed on the mythical color and its own cache field.
     */
    private static ModRarity lastOneCore$mythicalRarity() {
        int color = LastOneCoreConfig.mythicalColor();
        ModRarity rarity = LAST_ONE_CORE$MYTHICAL_RARITY;
        if (rarity == null || rarity.color() != color) {
            synchronized (ModRarityMixin.class) {
                rarity = LAST_ONE_CORE$MYTHICAL_RARITY;
                if (rarity == null || rarity.color() != color) {
                    rarity = new ModRarity("last_one_core_mythical", color);
                    LAST_ONE_CORE$MYTHICAL_RARITY = rarity;
                }
            }
        }
        return rarity;
    }
}
