/*
 * Checks that when the host starts with confluence treated as absent, the mod loads no prefix
 * rules, rolls nothing on a dropped item, and its reforge-check command explains why. One Host is
 * started for the class, and the single test posts a drop event and then queries the command.
 */
package com.telteto.core.prefix;

import static com.telteto.core.prefix.TestItems.prefixName;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import host.Host;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Confluence absent: no prefix file is loaded and nothing is rolled on drops. */
class PrefixWithoutConfluenceTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() {
        // Set before Host.start, so this host starts with confluence treated as absent.
        System.setProperty("host.absentMods", "confluence");
        host = Host.start(gameDir);
    }

    @Test
    void nothingIsLoadedOrRolled() {
        ItemStack helmet = new ItemStack(TestItems.HELMET);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(new ItemEntity(host.level(), 0, 64, 0, helmet), host.level(), false));
        assertNull(prefixName(helmet));

        host.player().setItemSlot(EquipmentSlot.MAINHAND, helmet);
        String report = String.join("", host.runCommand("lastone reforge-check"));
        // Both loaded counts are zero, and the blocking reason names the missing prefixes.json
        // definition even though a helmet is held.
        assertTrue(report.contains(" | rulesLoaded=0 | prefixesLoaded=0 | ")
                && report.endsWith(" | blockingReason=no prefixes.json definition is loaded on this side (missing file,"
                + " load failure, or an older last_one_core jar)"), report);
    }
}
