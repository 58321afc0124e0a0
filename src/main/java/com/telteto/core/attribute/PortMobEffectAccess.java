package com.telteto.core.attribute;

import it.unimi.dsi.fastutil.ints.Int2DoubleFunction;

import java.util.Map;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Access to a PortLib {@code PortMobEffect}'s level curves, used by
 * {@code MobEffectCriticalChanceRemapper} to re-key a curve onto the rebuilt modifier.
 */
public interface PortMobEffectAccess {
    /** The effect's modifier-to-curve map; may be {@code null}. */
    Map<AttributeModifier, Int2DoubleFunction> lastOneCore$getCurves();
}
