// Stand-in for PortLib's PortAttributeModifier (org.mesdag.portlib.wrapper.world.entity.ai.attributes.PortAttributeModifier): a 1.21-style attribute modifier named by id.
package org.mesdag.portlib.wrapper.world.entity.ai.attributes;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * A modifier identified by a ResourceLocation instead of a name; its UUID (the one it has on an entity) is
 * derived from the id, or kept from the vanilla modifier it wraps.
 */
public record PortAttributeModifier(ResourceLocation id, double amount, Operation operation, UUID uuid) {

    public PortAttributeModifier(ResourceLocation id, double amount, Operation operation) {
        this(id, amount, operation, UUID.nameUUIDFromBytes(id.toString().getBytes(StandardCharsets.UTF_8)));
    }

    public enum Operation {
        ADD_VALUE(AttributeModifier.Operation.ADDITION),
        ADD_MULTIPLIED_BASE(AttributeModifier.Operation.MULTIPLY_BASE),
        ADD_MULTIPLIED_TOTAL(AttributeModifier.Operation.MULTIPLY_TOTAL);

        private final AttributeModifier.Operation vanilla;

        Operation(AttributeModifier.Operation vanilla) {
            this.vanilla = vanilla;
        }

        public AttributeModifier.Operation unwrap() {
            return vanilla;
        }

        public static Operation of(AttributeModifier.Operation vanilla) {
            for (Operation operation : values()) {
                if (operation.vanilla == vanilla) {
                    return operation;
                }
            }
            throw new IllegalArgumentException("Unknown operation " + vanilla);
        }
    }

    /** The vanilla modifier: its name is the id, and it has this modifier's UUID. */
    public AttributeModifier unwrap() {
        return new AttributeModifier(uuid, id.toString(), amount, operation.unwrap());
    }

    /**
     * Wraps a vanilla modifier, keeping its UUID; the id comes from its name: "ns:path" is kept, otherwise the text
     * before the first '.' becomes the namespace ("last_one_core.prefix.x" is
     * last_one_core:prefix.x), and a name without either is in the minecraft namespace.
     */
    public static PortAttributeModifier of(AttributeModifier modifier) {
        String name = modifier.m_22214_().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.:/-]", "_");
        int dot = name.indexOf('.');
        if (name.indexOf(':') < 0 && dot > 0) {
            name = name.substring(0, dot) + ":" + name.substring(dot + 1);
        }
        return new PortAttributeModifier(ResourceLocation.m_135820_(name), modifier.m_22218_(),
                Operation.of(modifier.m_22217_()), modifier.m_22209_());
    }
}
