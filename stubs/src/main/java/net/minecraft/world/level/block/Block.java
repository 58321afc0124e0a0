// Stand-in for Minecraft's Block (net.minecraft.world.level.block.Block): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/** A kind of block; its item form is the BlockItem made for it (air when there is none). */
public class Block implements ItemLike {
    /** asItem */
    @Override
    public Item m_5456_() {
        return BlockItem.byBlock(this);
    }
}
