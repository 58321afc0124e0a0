package com.telteto.core.mixin;

import com.telteto.core.config.LastOneCoreConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "com.anthonyhilyard.itemborders.ItemBordersConfig", remap = false)
public abstract class ItemBordersRarityPriorityMixin {
    /** Prism's color resolver, looked up once on first use. */
    private static volatile Method lastOneCore$originalColorResolver;

    /**
     * Redirects ItemBorders' border-color lookup to return the item's final rarity color.
     * Prism's resolver is only used when the option is off, the stack is empty, or the
     * rarity style has no color.
     */
    @Redirect(
            method = "getBorderColorForItem(Lnet/minecraft/world/item/ItemStack;)Lcom/mojang/datafixers/util/Pair;",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/anthonyhilyard/prism/item/ItemColors;getColorForItem(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/network/chat/TextColor;)Lnet/minecraft/network/chat/TextColor;",
                    remap = false
            ),
            remap = false
    )
    private TextColor lastOneCore$preferRarityColor(ItemStack stack, TextColor defaultColor) {
        if (!LastOneCoreConfig.isItemBordersRarityPriorityEnabled() || stack == null || stack.m_41619_()) {
            return invokeOriginalColorResolver(stack, defaultColor);
        }

        TextColor rarityColor = stack.m_41791_().getStyleModifier().apply(Style.f_131099_).m_131135_();
        return rarityColor != null ? rarityColor : invokeOriginalColorResolver(stack, defaultColor);
    }

    private static TextColor invokeOriginalColorResolver(ItemStack stack, TextColor defaultColor) {
        try {
            // Held in a field merged into ItemBordersConfig rather than in a nested class: a class
            // inside the mixin package may not be loaded at run time.
            Method resolver = lastOneCore$originalColorResolver;
            if (resolver == null) {
                resolver = Class.forName("com.anthonyhilyard.prism.item.ItemColors")
                        .getMethod("getColorForItem", ItemStack.class, TextColor.class);
                lastOneCore$originalColorResolver = resolver;
            }
            return (TextColor) resolver.invoke(null, stack, defaultColor);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("Prism's item color resolver failed", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to call Prism's original item color resolver", exception);
        }
    }
}
