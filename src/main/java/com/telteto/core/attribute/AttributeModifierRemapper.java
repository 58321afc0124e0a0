/*
 * Moves each attribute modifier from a source attribute to its replacement attribute, and rescales
 * the moved amount through ConfluenceCriticalChanceReplacementRegistry. Both public entry points
 * share one loop. They differ only in whether modifiers with prefix-style names keep their
 * original attribute. When no entry moves, the caller gets back the exact multimap instance it
 * passed in.
 */
package com.telteto.core.attribute;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class AttributeModifierRemapper {

    private static final String PREFIX_MODIFIER_NAME = "last_one_core.prefix.";

    private AttributeModifierRemapper() {
    }

    /**
     * Passes true, so a modifier whose name carries a prefix marker is never moved, even if its
     * attribute has a replacement.
     */
    public static Multimap<Attribute, AttributeModifier> remapIntrinsic(Map<Attribute, Attribute> replacements,
            Multimap<Attribute, AttributeModifier> modifiers) {
        return remap(replacements, modifiers, true);
    }

    /**
     * Passes false, so every entry whose attribute has a replacement is moved, prefix-named
     * modifiers included.
     */
    public static Multimap<Attribute, AttributeModifier> remapPrefix(Map<Attribute, Attribute> replacements,
            Multimap<Attribute, AttributeModifier> modifiers) {
        return remap(replacements, modifiers, false);
    }

    private static Multimap<Attribute, AttributeModifier> remap(Map<Attribute, Attribute> replacements,
            Multimap<Attribute, AttributeModifier> modifiers,
            boolean preserveLastOneCorePrefixes) {
        // Returns the input itself, so no builder is allocated when there is nothing to remap.
        if (replacements.isEmpty() || modifiers.isEmpty()) {
            return modifiers;
        }

        // A list multimap keeps the order of modifiers.entries() and allows duplicates, so when
        // two sources map to the same target, all of their modifiers land under that target.
        ImmutableListMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableListMultimap.builder();
        boolean changed = false;
        for (Map.Entry<Attribute, AttributeModifier> entry : modifiers.entries()) {
            AttributeModifier modifier = entry.getValue();
            // A null here means the entry stays put, either because it is vetoed as a prefix
            // modifier or because the map has no entry for its attribute.
            Attribute replacement = preserveLastOneCorePrefixes && isLastOneCorePrefixModifier(modifier)
                    ? null
                    : replacements.get(entry.getKey());
            // A replacement equal to the key counts as no replacement, so the entry is copied as
            // is and does not set changed.
            if (replacement != null && !replacement.equals(entry.getKey())) {
                double amount = ConfluenceCriticalChanceReplacementRegistry.scaleConfluenceModifierAmount(
                        entry.getKey(), replacement, modifier.m_22218_());
                // A new modifier is built only when scaling changed the amount, with the other
                // three constructor arguments reused. For example, 0.05 scaled to 0.05 keeps the
                // same instance.
                AttributeModifier remappedModifier = Double.compare(amount, modifier.m_22218_()) == 0
                        ? modifier
                        : new AttributeModifier(modifier.m_22209_(), modifier.m_22214_(), amount, modifier.m_22217_());
                builder.put(replacement, remappedModifier);
                changed = true;
            } else {
                builder.put(entry.getKey(), modifier);
            }
        }

        // Return the original instance when nothing was remapped
        return changed ? builder.build() : modifiers;
    }

    /**
     * Matches either of the two name prefixes.
     */
    private static boolean isLastOneCorePrefixModifier(AttributeModifier modifier) {
        String name = modifier.m_22214_();
        return name.startsWith(PREFIX_MODIFIER_NAME) || name.startsWith("prefix/armor/");
    }
}
