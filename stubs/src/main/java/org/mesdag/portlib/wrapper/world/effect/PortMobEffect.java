// Stand-in for PortLib's PortMobEffect (org.mesdag.portlib.wrapper.world.effect.PortMobEffect): a MobEffect whose modifier amounts can follow a curve over the amplifier.
package org.mesdag.portlib.wrapper.world.effect;

import it.unimi.dsi.fastutil.ints.Int2DoubleFunction;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class PortMobEffect extends MobEffect {
    /** curves: for some of the effect's modifiers, the amount at each amplifier (read by the mod's PortMobEffectCurvesAccessor) */
    private final Map<AttributeModifier, Int2DoubleFunction> curves = new HashMap<>();

    public PortMobEffect(int color) {
        super(color);
    }

    /** Adds a modifier on the attribute whose amount at amplifier n is curve.get(n). */
    public PortMobEffect addAttributeModifier(Attribute attribute, String uuid, AttributeModifier.Operation operation,
                                              Int2DoubleFunction curve) {
        addAttributeModifier(attribute, uuid, curve.get(0), operation);
        curves.put(getAttributeModifiers().get(attribute), curve);
        return this;
    }

    /** The modifier's amount at the amplifier: from its curve, else its amount times (amplifier + 1). */
    public double getAttributeModifierValue(int amplifier, AttributeModifier modifier) {
        Int2DoubleFunction curve = curves.get(modifier);
        return curve != null ? curve.get(amplifier) : modifier.m_22218_() * (amplifier + 1);
    }
}
