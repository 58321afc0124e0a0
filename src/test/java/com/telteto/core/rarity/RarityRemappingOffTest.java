/*
 * Checks that with rarityRemapping off, a prefixed stack keeps its native rarity, the tooltip name
 * line is left untouched, and Confluence's rarity colouring uses its own prototype colour. It
 * reuses RarityRemappingTest's helpers, with one Host started for the class.
 */
package com.telteto.core.rarity;

import static com.telteto.core.rarity.RarityRemappingTest.color;
import static com.telteto.core.rarity.RarityRemappingTest.item;
import static com.telteto.core.rarity.RarityRemappingTest.prefixed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.confluence.lib.common.component.ModRarity;
import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** rarityRemapping.enabled = false: rarity, tooltip name and Confluence's rarity colours are the native ones. */
class RarityRemappingOffTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [rarityRemapping]
                enabled = false
                """);
        host = Host.start(gameDir);
    }

    @Test
    void switchedOffTheNativeRarityAndColoursReturn() {
        ItemStack stack = prefixed(item("rare_sword", Rarity.RARE, "prefix_melee_only"), PrefixType.MELEE,
                ModPrefix.Native.SUPERIOR);
        // With remapping on, a SUPERIOR prefix would make this RARE sword Legendary; here it stays
        // RARE.
        assertSame(Rarity.RARE, stack.m_41791_());

        Component name = Component.m_237113_("Superior Sword").m_6270_(Style.f_131099_.m_178520_(0x55FF55));
        List<Component> lines = new ArrayList<>(List.of(name));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, host.player(), lines));
        // The handler must not replace the name line, so the same object is still first and its
        // green colour is unchanged.
        assertSame(name, lines.get(0));
        assertEquals(0x55FF55, color(name.m_7383_()));

        // The relic has no prefix and no tag, and its ModRarity prototype carries 0xFF2864, which
        // Confluence's colouring returns here; in RarityRemappingTest the same relic gets RARE's
        // 0x55FFFF instead.
        Item relic = item("master_relic", Rarity.RARE, null);
        ModRarity.setPrototype(relic, new ModRarity("master", 0xFF2864));
        assertEquals(0xFF2864, color(ModRarity.withColor(new ItemStack(relic), Style.f_131099_)));
    }
}
