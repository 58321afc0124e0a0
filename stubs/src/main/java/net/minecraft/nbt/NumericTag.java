// Stand-in for Minecraft's NumericTag (net.minecraft.nbt.NumericTag): the common side of numeric NBT values.
package net.minecraft.nbt;

/** A numeric NBT value; CompoundTag reads any numeric tag as any number type, as Minecraft does. */
public interface NumericTag extends Tag {
    Number number();
}
