// Stand-in for Minecraft's MobEffect (net.minecraft.world.effect.MobEffect): only the members this mod calls or its
// accessor mixin reads (the attributeModifiers map).
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** A status effect and the attribute modifiers it applies. */
public class MobEffect {
    /** attributeModifiers (read, and changed in place, through the mod's MobEffectAttributeModifiersAccessor) */
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
    private final int color;

    public MobEffect(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** addAttributeModifier: the effect applies {@code amount} to {@code attribute} (one modifier per attribute) */
    public MobEffect addAttributeModifier(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), toString(), amount, operation));
        return this;
    }

    public Map<Attribute, AttributeModifier> getAttributeModifiers() {
        return attributeModifiers;
    }
}
