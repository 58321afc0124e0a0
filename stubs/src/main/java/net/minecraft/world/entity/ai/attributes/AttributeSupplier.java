// Stand-in for Minecraft's AttributeSupplier (net.minecraft.world.entity.ai.attributes.AttributeSupplier): the attributes
// (and their base values) an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> baseValues;

    private AttributeSupplier(Map<Attribute, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    /** Whether entities of this type have the attribute. */
    public boolean hasAttribute(Attribute attribute) {
        return baseValues.containsKey(attribute);
    }

    /** A fresh instance for every attribute, at its base value. */
    public Map<Attribute, AttributeInstance> createInstances() {
        Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
        baseValues.forEach((attribute, base) -> {
            AttributeInstance instance = new AttributeInstance(attribute);
            instance.setBaseValue(base);
            instances.put(attribute, instance);
        });
        return instances;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Collects attributes; a builder can be started from an existing supplier and extended. */
    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier from) {
            baseValues.putAll(from.baseValues);
        }

        /** Adds the attribute at its default value. */
        public Builder add(Attribute attribute) {
            return add(attribute, attribute.m_22082_());
        }

        public Builder add(Attribute attribute, double baseValue) {
            baseValues.put(attribute, baseValue);
            return this;
        }

        public boolean hasAttribute(Attribute attribute) {
            return baseValues.containsKey(attribute);
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(baseValues);
        }
    }
}
