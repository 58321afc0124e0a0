// Stand-in for Minecraft's BlockItem (net.minecraft.world.item.BlockItem): the item form of a block.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        BY_BLOCK.put(block, this);
    }

    /** The item made for {@code block}, or air. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }
}
