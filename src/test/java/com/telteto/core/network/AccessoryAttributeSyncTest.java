/*
 * Checks how worn-accessory attributes reach a client whose own PortLib accessories map is empty.
 * The server's terra_curio:accessories table is loaded, published through OnDatapackSyncEvent, and
 * the local map is then cleared, so any attribute line in a tooltip must come from the published
 * copy. The host replaces critical chance with confluence:crit_chance, and four accessories are
 * registered once for all tests. Tooltips come from SyncSupport and are compared against
 * translatable components. The last test captures stderr to count Curios tooltip-layer log lines.
 */
package com.telteto.core.network;

import static com.telteto.core.network.SyncSupport.accessory;
import static com.telteto.core.network.SyncSupport.joinServerWithAccessories;
import static com.telteto.core.network.SyncSupport.libCrit;
import static com.telteto.core.network.SyncSupport.loadAccessories;
import static com.telteto.core.network.SyncSupport.logOf;
import static com.telteto.core.network.SyncSupport.modifier;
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
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;

import org.confluence.terra_curio.common.item.curio.BaseCurioItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.client.ClientEventHandler;

/** Accessory tooltips on a client whose PortLib data map stayed empty, and the data map's attribute remapping. */
class AccessoryAttributeSyncTest {
    @TempDir
    static Path gameDir;
    static Host host;
    static BaseCurioItem necklace;
    static BaseCurioItem shackle;
    static BaseCurioItem golemEye;
    static BaseCurioItem skull;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [confluenceCriticalChanceReplacement]
                replacementAttribute = "confluence:crit_chance"
                """);
        host = Host.start(gameDir);
        // Registered so that Curios' client tooltip listener runs on the tooltip events that
        // SyncSupport.tooltip posts.
        MinecraftForge.EVENT_BUS.register(new ClientEventHandler());
        necklace = accessory("cross_necklace", "necklace", new BaseCurioItem.Builder());
        shackle = accessory("shackle", "hands", new BaseCurioItem.Builder().attribute(Attributes.f_22284_, modifier(1)));
        // golemEye carries the library critical chance in its builder, so it tests remapping of
        // builder attributes rather than data-map values.
        golemEye = accessory("eye_of_the_golem", "charm", new BaseCurioItem.Builder().attribute(libCrit(), modifier(0.1)));
        skull = accessory("obsidian_skull", "necklace", new BaseCurioItem.Builder().attribute(Attributes.f_22284_, modifier(1)));
    }

    /**
     * Builds the same translatable component as a "+amount attribute" tooltip line, so contains
     * can match tooltip lines by component equality. The amount is passed as text, e.g. "2" or
     * "0.04".
     */
    private static Component plus(String amount, String attributeName) {
        return Component.m_237110_("attribute.modifier.plus.0", amount, Component.m_237115_(attributeName));
    }

    @Test
    void accessoryTooltipShowsTheAttributesTheServerPublished() {
        joinServerWithAccessories(host, Map.of(necklace, worn(Attributes.f_22284_, 2)));
        List<Component> lines = tooltip(host, necklace);
        assertTrue(lines.contains(Component.m_237115_("curios.modifiers.necklace")), lines.toString());
        assertTrue(lines.contains(plus("2", "attribute.name.generic.armor")), lines.toString());
        // Leaving that server drops its table, since the next server may publish nothing.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(tooltip(host, necklace).contains(plus("2", "attribute.name.generic.armor")));
    }

    /** A datapack reload publishes to every player; an accessory reporting its own attributes keeps them. */
    @Test
    void reloadPublishesToEveryPlayerAndOwnAttributesWin() {
        loadAccessories(Map.of(necklace, worn(Attributes.f_22284_, 3), shackle, worn(Attributes.f_22284_, 5)));
        // A null player makes this a reload sync for every player rather than one join. The local
        // map is emptied right after, so the tooltips below can only read the published values.
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(host.server().m_6846_(), null));
        loadAccessories(Map.of());
        assertTrue(tooltip(host, necklace).contains(plus("3", "attribute.name.generic.armor")));
        List<Component> lines = tooltip(host, shackle);
        // The shackle's own builder grants armor 1, so its published 5 must not replace it. The
        // necklace has no builder attributes and shows the published 3.
        assertTrue(lines.contains(plus("1", "attribute.name.generic.armor")), lines.toString());
        assertFalse(lines.contains(plus("5", "attribute.name.generic.armor")), lines.toString());
    }

    /** The accessories data map and the accessories' builders give the configured critical chance attribute. */
    @Test
    void criticalChanceOfAccessoriesIsRemapped() {
        loadAccessories(Map.of(necklace, worn(libCrit(), 0.04)));
        // The data map entry names the library critical chance, but the configured
        // replacementAttribute makes the tooltip show confluence:crit_chance.
        assertTrue(tooltip(host, necklace).contains(plus("0.04", "attribute.name.confluence.crit_chance")));
        assertTrue(tooltip(host, golemEye).contains(plus("0.1", "attribute.name.confluence.crit_chance")));
    }

    @Test
    void curiosTooltipLayersAreLoggedOncePerItem() {
        List<String> log = logOf(() -> tooltip(host, skull));
        // On entry the tooltip holds only the name: 1 line, no curios block. On exit it has 4
        // lines, including the curios block and one attribute line.
        assertTrue(log.stream().anyMatch(line -> line.contains("Tooltip layer enter: item=terra_curio:obsidian_skull")
                && line.contains("lines=1, curios block=false, attribute lines=0")), log.toString());
        assertTrue(log.stream().anyMatch(line -> line.contains("Tooltip layer exit: item=terra_curio:obsidian_skull")
                && line.contains("lines=4, curios block=true, attribute lines=1")), log.toString());
        assertTrue(log.stream().anyMatch(line -> line.contains("Curio tooltip(final): item=terra_curio:obsidian_skull")
                && line.contains("block present=true")), log.toString());
        // Building the same item's tooltip a second time must log no layer lines at all, so the
        // probe runs once per item.
        assertEquals(List.of(), logOf(() -> tooltip(host, skull)).stream()
                .filter(line -> line.contains("Tooltip layer")).toList());
    }
}
