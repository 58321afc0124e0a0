/*
 * Checks that with itemBordersRarityPriority off, ItemBorders draws the border in the item's own
 * rarity colour even when the stack's rarity is remapped. The TOML turns off only that switch, so
 * remapping itself stays on. The test reuses RarityRemappingTest's item and prefixed helpers with
 * one Host.
 */
package com.telteto.core.rarity;

import static com.telteto.core.rarity.RarityRemappingTest.item;
import static com.telteto.core.rarity.RarityRemappingTest.prefixed;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.anthonyhilyard.itemborders.ItemBordersConfig;
import com.mojang.datafixers.util.Pair;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Host;

import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** itemBordersRarityPriority.enabled = false: ItemBorders takes Prism's colour again, though the rarity is remapped. */
class ItemBordersRarityPriorityOffTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [itemBordersRarityPriority]
                enabled = false
                """);
        Host.start(gameDir);
    }

    @Test
    void switchedOffTheBorderIsPrismsColour() {
        ItemStack stack = prefixed(item("rare_sword", Rarity.RARE, "prefix_melee_only"), PrefixType.MELEE,
                ModPrefix.Native.SUPERIOR);
        // Remapping is still active: a RARE sword with SUPERIOR becomes LAST_ONE_CORE_LEGENDARY.
        assertEquals("LAST_ONE_CORE_LEGENDARY", stack.m_41791_().name());
        // 0x55FFFF is RARE's colour, which ItemColors reads from the item's rarity rather than the
        // stack's, so the border stays aqua instead of taking the Legendary colour.
        TextColor aqua = TextColor.m_131266_(0x55FFFF);
        assertEquals(Pair.of(aqua, aqua), ItemBordersConfig.getInstance().getBorderColorForItem(stack));
    }
}
