/*
 * Accessor mixin that lets code read SwordItem's default attribute modifier multimap and replace
 * it with a new one.
 */
package com.telteto.core.mixin;

import com.google.common.collect.Multimap;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.SwordItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SwordItem.class)
public interface SwordItemAttributeAccessor {
    @Accessor("defaultModifiers")
    Multimap<Attribute, AttributeModifier> lastOneCore$getDefaultModifiers();

    @Mutable
    @Accessor("defaultModifiers")
    void lastOneCore$setDefaultModifiers(Multimap<Attribute, AttributeModifier> modifiers);
}
