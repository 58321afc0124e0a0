/*
 * Exposes PortMobEffect's private curves map, which pairs each attribute modifier with an
 * Int2DoubleFunction. It does so through PortMobEffectAccess, so attribute code can read the
 * curves via that interface without depending on this mixin.
 */
package com.telteto.core.mixin;

import com.telteto.core.attribute.PortMobEffectAccess;

import it.unimi.dsi.fastutil.ints.Int2DoubleFunction;

import java.util.Map;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "org.mesdag.portlib.wrapper.world.effect.PortMobEffect", remap = false)
public interface PortMobEffectCurvesAccessor extends PortMobEffectAccess {

    @Override
    @Accessor(value = "curves", remap = false)
    Map<AttributeModifier, Int2DoubleFunction> lastOneCore$getCurves();
}
