/*
 * Gives each created prefix component its own modifier UUIDs by salting the template ids.
 */
package com.telteto.core.prefix;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class PrefixModifierInstanceKeys {
    /**
     * Process-wide counter; atomic, so concurrent callers get distinct sequence numbers.
     */
    private static final AtomicLong COMPONENT_SEQUENCE = new AtomicLong();

    private PrefixModifierInstanceKeys() {
    }

    public static String newComponentSalt() {
        long sequence = COMPONENT_SEQUENCE.getAndIncrement();
        // The base-36 sequence comes before a hex hash mixed with nanoTime, so sequence 35 starts
        // with "z-"; the sequence part alone keeps salts distinct within one run.
        return Long.toString(sequence, 36) + '-' + Integer.toHexString(Long.hashCode(sequence ^ System.nanoTime()));
    }

    public static UUID componentModifierId(UUID templateId, String componentSalt) {
        // Deterministic: the same template id and salt always give the same version 3 UUID.
        return UUID.nameUUIDFromBytes((templateId + "#" + componentSalt).getBytes(StandardCharsets.UTF_8));
    }

    public static AttributeModifier reKey(AttributeModifier template, String componentSalt) {
        UUID componentId = componentModifierId(template.m_22209_(), componentSalt);
        // Returns the template unchanged if the derived id equals its own; otherwise it copies the
        // template's other three constructor values under the new id.
        if (componentId.equals(template.m_22209_())) {
            return template;
        }
        return new AttributeModifier(componentId, template.m_22214_(), template.m_22218_(), template.m_22217_());
    }
}
