/*
 * Starts the host with server-authoritative prefix definitions, reforge diagnostics and accessory
 * attribute sync all turned off. It then checks that a server publication and an accessory join
 * leave the client as it was. Prefix state is compared through the first line of lastone status
 * before and after. stderr is captured with SyncSupport.logOf to see which diagnostics appear.
 */
package com.telteto.core.network;

import static com.telteto.core.network.SyncSupport.accessory;
import static com.telteto.core.network.SyncSupport.joinServerWithAccessories;
import static com.telteto.core.network.SyncSupport.logOf;
import static com.telteto.core.network.SyncSupport.serverPublishes;
import static com.telteto.core.network.SyncSupport.tooltip;
import static com.telteto.core.network.SyncSupport.worn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import host.Host;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;

import org.confluence.terra_curio.common.item.curio.BaseCurioItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.client.ClientEventHandler;

/** With the sync switches and the diagnostics off, each side keeps its own data, as without the mod. */
class SyncSwitchesOffTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [prefixSupport]
                serverAuthoritativeDefinitions = false
                [debug]
                reforgeDiagnostics = false
                [accessoryAttributeSync]
                enabled = false
                """);
        host = Host.start(gameDir);
        MinecraftForge.EVENT_BUS.register(new ClientEventHandler());
    }

    @Test
    void clientKeepsItsOwnPrefixDefinitions() {
        String before = host.runCommand("lastone status").get(0);
        // An empty but well-formed file is published. Status must be identical before and after
        // and stay on the local file, and the log must name the disabled switch.
        List<String> log = logOf(() -> serverPublishes("""
                {"version": 6, "pools": [], "equipmentTypes": []}""", Map.of()));
        assertEquals(before, host.runCommand("lastone status").get(0));
        assertTrue(before.contains(" definitions=local file "), before);
        assertTrue(log.stream().anyMatch(line -> line.contains("serverAuthoritativeDefinitions disabled")), log.toString());
    }

    @Test
    void accessoryWithoutDataShowsNoAttributesAndNothingIsProbed() {
        BaseCurioItem necklace = accessory("cross_necklace", "necklace", new BaseCurioItem.Builder());
        List<String> log = logOf(() -> {
            // The server publishes armor 2 for the necklace, whose builder grants nothing. With
            // sync off, its tooltip must get no Curios necklace header.
            joinServerWithAccessories(host, Map.of(necklace, worn(Attributes.f_22284_, 2)));
            List<Component> lines = tooltip(host, necklace);
            assertFalse(lines.contains(Component.m_237115_("curios.modifiers.necklace")), lines.toString());
        });
        // With diagnostics off, neither accessory-attribute nor tooltip-layer lines may be logged
        // during the join and the tooltip.
        assertFalse(log.stream().anyMatch(line -> line.contains("accessory attribute") || line.contains("Tooltip layer")),
                log.toString());
    }
}
