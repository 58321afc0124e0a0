// Stand-in for Minecraft's LongTag (net.minecraft.nbt.LongTag): only the members this mod calls.
package net.minecraft.nbt;

/** An NBT long value (type id 4). */
public record LongTag(long value) implements NumericTag {
    @Override
    public byte m_7060_() {
        return 4;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public Number number() {
        return value;
    }
}
