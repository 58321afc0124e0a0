// Stand-in for Terra Curio's PrimitiveValueComponent (org.confluence.terra_curio.common.component.PrimitiveValueComponent): only the members this mod calls.
package org.confluence.terra_curio.common.component;

import java.util.Map;

import org.confluence.terra_curio.api.primitive.PrimitiveValue;
import org.confluence.terra_curio.api.primitive.ValueType;

/** The typed values of one accessory, such as its attribute modifiers; the map is copied and never changes. */
public record PrimitiveValueComponent(Map<ValueType<?, ? extends PrimitiveValue<?>>, PrimitiveValue<?>> types) {
    public PrimitiveValueComponent {
        types = Map.copyOf(types);
    }

    /** The value stored under the type, or null. */
    @SuppressWarnings("unchecked")
    public <V extends PrimitiveValue<?>> V get(ValueType<?, V> type) {
        return (V) types.get(type);
    }
}
