/*
 * Starts the host as if Terra Curio were absent. It checks that the accessories data map is then
 * neither remapped to the configured critical chance attribute nor published to a joining client.
 */
package com.telteto.core.network;

import static com.telteto.core.network.SyncSupport.accessory;
import static com.telteto.core.network.SyncSupport.joinServerWithAccessories;
import static com.telteto.core.network.SyncSupport.libCrit;
import static com.telteto.core.network.SyncSupport.loadAccessories;
import static com.telteto.core.network.SyncSupport.tooltip;
import static com.telteto.core.network.SyncSupport.worn;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import host.Host;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

import org.confluence.terra_curio.common.item.curio.BaseCurioItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.client.ClientEventHandler;

/** Without Terra Curio the accessories data map is neither remapped nor published. */
class TerraCurioAbsentTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [confluenceCriticalChanceReplacement]
                replacementAttribute = "confluence:crit_chance"
                """);
        // Set before Host.start, so the host starts with terra_curio listed as absent.
        System.setProperty("host.absentMods", "terra_curio");
        host = Host.start(gameDir);
        MinecraftForge.EVENT_BUS.register(new ClientEventHandler());
    }

    @Test
    void accessoryDataIsLeftAlone() {
        BaseCurioItem necklace = accessory("cross_necklace", "necklace", new BaseCurioItem.Builder());
        loadAccessories(Map.of(necklace, worn(libCrit(), 0.04)));
        // Even with replacementAttribute configured, the item still reports the library critical
        // chance it got from the data map.
        assertTrue(necklace.getAttributeModifiers(new ItemStack(necklace)).containsKey(libCrit()));

        joinServerWithAccessories(host, Map.of(necklace, worn(libCrit(), 0.04)));
        // No Curios necklace header appears, so the server's table never reached the client
        // tooltip.
        assertFalse(tooltip(host, necklace).contains(Component.m_237115_("curios.modifiers.necklace")));
    }
}
