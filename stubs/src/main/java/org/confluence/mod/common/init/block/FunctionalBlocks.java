// Stand-in for Confluence's FunctionalBlocks (org.confluence.mod.common.init.block.FunctionalBlocks): only the members this mod calls.
package org.confluence.mod.common.init.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Confluence's workstation blocks; register gives each its item under confluence:<name>. */
public final class FunctionalBlocks {
    private static final Map<String, Block> BLOCKS = new LinkedHashMap<>();

    public static final Supplier<Block> HEAVY_WORK_BENCH = block("heavy_work_bench");
    public static final Supplier<Block> SAWMILL = block("sawmill");
    public static final Supplier<Block> SOLIDIFIER = block("solidifier");
    public static final Supplier<Block> LOOM = block("loom");
    public static final Supplier<Block> MYTHRIL_ANVIL = block("mythril_anvil");
    public static final Supplier<Block> ORICHALCUM_ANVIL = block("orichalcum_anvil");

    private FunctionalBlocks() {
    }

    /** Registers the block items (once, when Confluence is constructed). */
    public static void register() {
        // Only block items are registered here; the blocks themselves are never added to the block
        // registry, which a mod's real blocks must be before they can exist in a world.
        BLOCKS.forEach((name, block) -> BuiltInRegistries.ITEM.register(
                ResourceLocation.fromNamespaceAndPath("confluence", name), new BlockItem(block, new Item.Properties())));
    }

    private static Supplier<Block> block(String name) {
        Block block = new Block();
        BLOCKS.put(name, block);
        return () -> block;
    }
}
