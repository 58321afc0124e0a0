/*
 * Accessor for the attributes multimap of BaseCurioItem.Builder. It pairs with the builder getter
 * on BaseCurioItem so a curio's attribute modifiers can be read or replaced; @Mutable lets the
 * setter write the final field.
 */
package com.telteto.core.mixin;

import com.google.common.collect.Multimap;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "org.confluence.terra_curio.common.item.curio.BaseCurioItem$Builder", remap = false)
public interface ConfluenceCurioBuilderAccessor {
    @Accessor("attributes")
    Multimap<Attribute, AttributeModifier> lastOneCore$getAttributes();

    @Mutable
    @Accessor("attributes")
    void lastOneCore$setAttributes(Multimap<Attribute, AttributeModifier> attributes);
}
