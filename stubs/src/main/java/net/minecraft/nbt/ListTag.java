// Stand-in for Minecraft's ListTag (net.minecraft.nbt.ListTag): only the members this mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;

/** An NBT list (type id 9). */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte m_7060_() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.m_6426_()));
        return copy;
    }
}
