/*
 * Makes MobEffect implement MobEffectAccess through a generated accessor that returns the
 * attributeModifiers map object held by the effect, not a copy.
 */
package com.telteto.core.mixin;

import com.telteto.core.attribute.MobEffectAccess;

import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MobEffect.class)
public interface MobEffectAttributeModifiersAccessor extends MobEffectAccess {
    @Accessor("attributeModifiers")
    @Override
    Map<Attribute, AttributeModifier> lastOneCore$getAttributeModifiers();
}
