/*
 * Shadows the static NIGHT attribute multimap of the Confluence CelestialShell curio; @Mutable
 * removes its final modifier so the field can be reassigned with a different set of modifiers.
 */
package com.telteto.core.mixin;

import com.google.common.collect.Multimap;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "org.confluence.terra_curio.common.item.curio.combat.CelestialShell", remap = false)
public abstract class ConfluenceCelestialShellNightMixin {
    @Shadow
    @Final
    @Mutable
    private static Multimap<Attribute, AttributeModifier> NIGHT;
}
