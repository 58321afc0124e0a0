/*
 * Changes the excluded-key set argument of WeaponTooltip.setMainHandAttributes at method entry.
 * The original set comes back unless three things hold: ConfluenceGunCriticalChanceEvents is
 * active, it has a target attribute, and that attribute's key is in the set.
 */
package com.telteto.core.mixin;

import com.telteto.core.attribute.ConfluenceGunCriticalChanceEvents;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.ai.attributes.Attribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Keeps the critical chance attribute line in Confluence's main-hand weapon
 * tooltip: while the gun critical chance handling is active, the target
 * attribute's description id is removed from the excluded set.
 */
@Mixin(targets = "org.confluence.mod.client.renderer.tooltip.WeaponTooltip", remap = false)
public abstract class ConfluenceWeaponTooltipCriticalMixin {
    @ModifyVariable(
            method = "setMainHandAttributes",
            at = @At("HEAD"),
            argsOnly = true,
            index = 2,
            require = 0,
            remap = false
    )
    private static Set<String> lastOneCore$keepItemCriticalLine(Set<String> excluded) {
        if (!ConfluenceGunCriticalChanceEvents.isActive()) {
            return excluded;
        }
        Attribute attribute = ConfluenceGunCriticalChanceEvents.targetAttribute();
        if (attribute == null) {
            return excluded;
        }
        // The key compared and removed is whatever m_22087_ returns for the target attribute.
        String key = attribute.m_22087_();
        if (!excluded.contains(key)) {
            return excluded;
        }

        // A copy is edited instead of the argument, so the caller's set is never modified; for
        // example the set {a, key} yields a new set {a} while the original still holds both.
        Set<String> patched = new HashSet<>(excluded);
        patched.remove(key);
        return patched;
    }
}
