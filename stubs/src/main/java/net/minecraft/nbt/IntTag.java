// Stand-in for Minecraft's IntTag (net.minecraft.nbt.IntTag): only the members this mod calls.
package net.minecraft.nbt;

/** An NBT int value (type id 3). */
public record IntTag(int value) implements NumericTag {
    @Override
    public byte m_7060_() {
        return 3;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public Number number() {
        return value;
    }
}
