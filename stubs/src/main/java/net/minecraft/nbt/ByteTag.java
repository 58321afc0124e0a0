// Stand-in for Minecraft's ByteTag (net.minecraft.nbt.ByteTag): only the members this mod calls.
package net.minecraft.nbt;

/** An NBT byte value (type id 1). */
public record ByteTag(byte value) implements NumericTag {
    @Override
    public byte m_7060_() {
        return 1;
    }

    @Override
    public ByteTag m_6426_() {
        return this;
    }

    @Override
    public Number number() {
        return value;
    }
}
