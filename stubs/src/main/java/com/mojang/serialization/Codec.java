// Stand-in for DataFixerUpper's Codec (com.mojang.serialization.Codec): decodes a value from, and
// encodes it to, a serialized form described by a DynamicOps.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

public interface Codec<A> {
    /** The value and the rest of the input. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** The input with the value merged into prefix. */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    /** decode, keeping only the value */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }
}
