// Stand-in for Minecraft's Tag (net.minecraft.nbt.Tag): only the members this mod calls.
package net.minecraft.nbt;

/** One NBT value; its type id is what CompoundTag.contains(key, type) checks. */
public interface Tag {
    /** getId: the NBT type id (1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound) */
    byte m_7060_();

    /** copy */
    Tag m_6426_();
}
