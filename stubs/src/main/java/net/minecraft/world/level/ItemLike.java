// Stand-in for Minecraft's ItemLike (net.minecraft.world.level.ItemLike): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something that has an item form (an item, a block). */
public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
