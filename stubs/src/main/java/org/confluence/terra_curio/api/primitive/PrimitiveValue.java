// Stand-in for Terra Curio's PrimitiveValue (org.confluence.terra_curio.api.primitive.PrimitiveValue): only the members this mod calls.
package org.confluence.terra_curio.api.primitive;

/** One typed value an accessory carries, such as its attribute modifiers. */
public interface PrimitiveValue<T> {
    T get();
}
