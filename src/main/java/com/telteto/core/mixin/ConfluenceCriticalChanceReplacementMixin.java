/*
 * Once the Confluence LibAttributes class has built its attribute replacement map, this mixin
 * passes that map to ConfluenceCriticalChanceReplacementRegistry so critical chance entries can be
 * redirected.
 */
package com.telteto.core.mixin;

import com.telteto.core.attribute.ConfluenceCriticalChanceReplacementRegistry;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "org.confluence.lib.common.LibAttributes", remap = false)
public abstract class ConfluenceCriticalChanceReplacementMixin {
    @Shadow
    @Final
    private static Map<Holder<Attribute>, Holder<Attribute>> MAP;

    /**
     * Injecting at TAIL runs after prepareReplacements has filled MAP, so the original entries
     * cannot overwrite the registry's changes.
     */
    @Inject(method = "prepareReplacements", at = @At("TAIL"), remap = false)
    private static void lastOneCore$redirectCriticalChance(CallbackInfo callbackInfo) {
        ConfluenceCriticalChanceReplacementRegistry.apply(MAP);
    }
}
