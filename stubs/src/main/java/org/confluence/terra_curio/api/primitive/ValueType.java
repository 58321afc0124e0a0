// Stand-in for Terra Curio's ValueType (org.confluence.terra_curio.api.primitive.ValueType): only the members this mod calls.
package org.confluence.terra_curio.api.primitive;

/** The key under which an accessory's PrimitiveValueComponent holds one kind of value V (wrapping a T). */
public record ValueType<T, V extends PrimitiveValue<T>>(String name) {
}
