// Stand-in for DataFixerUpper's DynamicOps (com.mojang.serialization.DynamicOps): names the serialized
// form T (an NBT tag, a JSON element...) that a Codec reads and writes. The codecs here look at T
// directly, so no operations are declared.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
