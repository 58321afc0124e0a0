// Stand-in for Minecraft's StringTag (net.minecraft.nbt.StringTag): only the members this mod calls.
package net.minecraft.nbt;

/** An NBT string value (type id 8). */
public record StringTag(String value) implements Tag {
    @Override
    public byte m_7060_() {
        return 8;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }
}
