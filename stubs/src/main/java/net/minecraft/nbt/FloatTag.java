// Stand-in for Minecraft's FloatTag (net.minecraft.nbt.FloatTag): only the members this mod calls.
package net.minecraft.nbt;

/** An NBT float value (type id 5). */
public record FloatTag(float value) implements NumericTag {
    @Override
    public byte m_7060_() {
        return 5;
    }

    @Override
    public FloatTag m_6426_() {
        return this;
    }

    @Override
    public Number number() {
        return value;
    }
}
