// Stand-in for Terra Curio's TCItems (org.confluence.terra_curio.common.init.TCItems): only the members this mod calls.
package org.confluence.terra_curio.common.init;

import com.google.common.collect.ImmutableListMultimap;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;
import org.confluence.terra_curio.api.primitive.ValueType;

public final class TCItems {
    /** The attribute modifiers an accessory grants while worn. */
    public static final ValueType<ImmutableListMultimap<Attribute, AttributeModifier>, AttributeModifiersValue> ATTRIBUTES =
            new ValueType<>("attributes");

    private TCItems() {
    }
}
