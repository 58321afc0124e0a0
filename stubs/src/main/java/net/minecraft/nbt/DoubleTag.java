// Stand-in for Minecraft's DoubleTag (net.minecraft.nbt.DoubleTag): only the members this mod calls.
package net.minecraft.nbt;

/** An NBT double value (type id 6). */
public record DoubleTag(double value) implements NumericTag {
    @Override
    public byte m_7060_() {
        return 6;
    }

    @Override
    public DoubleTag m_6426_() {
        return this;
    }

    @Override
    public Number number() {
        return value;
    }
}
