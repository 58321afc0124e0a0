package com.telteto.core.attribute;

import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Access to a {@code MobEffect}'s attribute-modifier map, used by
 * {@code MobEffectCriticalChanceRemapper} to move an effect's critical-chance modifier onto the
 * configured replacement attribute.
 */
public interface MobEffectAccess {
    /** The effect's attribute-modifier map; may be {@code null}. */
    Map<Attribute, AttributeModifier> lastOneCore$getAttributeModifiers();
}
