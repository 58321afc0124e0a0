/*
 * Starts a host with Confluence, PortLib, Three Dimension Particle and Dungeons Perspective listed
 * in the host.absentMods system property, joins a client and turns the perspective on. It then
 * drives the same CompatPlay helpers as CompatJobsTest and expects each mod's plain behaviour
 * instead of the compat results.
 */
package com.telteto.core.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cleannrooster.dungeons_iso.api.DungeonsPerspectiveApi;

import java.nio.file.Path;
import java.util.Map;

import host.Host;

import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mesdag.particlestorm.api.IComponent;
import org.mesdag.thr_dim_particle.client.impl.TDParticleAppearance;

/** Confluence, PortLib, Three Dimension Particle and Dungeons Perspective not installed: their fixes stay out. */
class CompatAbsentModsTest {
    @TempDir
    static Path gameDir;
    static Host host;
    static LocalPlayer client;

    @BeforeAll
    static void start() {
        // The property is set before Host.start. A system property is JVM-wide, so it stays set
        // for any later test class run in the same JVM.
        System.setProperty("host.absentMods", "confluence,portlib,thr_dim_particle,dungeons_iso");
        host = Host.start(gameDir);
        client = CompatPlay.joinClient(host);
        // The perspective is on, so an unchanged bar or roll comes from the missing mods and not
        // from the perspective being off.
        DungeonsPerspectiveApi.setEnabled(true);
    }

    @Test
    void fixesForAbsentModsDoNothing() {
        assertTrue(CompatPlay.emi().getWorkstations().isEmpty());
        assertFalse(IComponent.COMPONENTS.containsKey(TDParticleAppearance.ID));
        // Gives {1, 1, 1}, the same value as with the perspective switched off, where
        // CompatJobsTest gets a -0.05 scale.
        assertArrayEquals(new float[] {1, 1, 1}, CompatPlay.drawTesBar(host));
        // With only the left key held and the player facing +z, the roll goes along the look (0,
        // 0, 1), not sideways to (1, 0, 0).
        CompatPlay.assertVec(0, 0, 1, CompatPlay.roll(client, 0, 1));
        CompatPlay.hurtFactor = 0.5F;
        // Halving the event amount would give 5 if it reached the dealt damage. 10 shows the hit
        // is dealt as the host deals it.
        assertEquals(10.0F, host.player().hurt(10.0F));
    }

    /** ParticleStorm's own fix needs no other mod: the uninstalled mod's component is skipped, not a crash. */
    @Test
    void particleStormStillSkipsComponentsOfAbsentMods() {
        assertEquals(Map.of(), CompatPlay.parseComponents(
                "{\"thr_dim_particle:particle_appearance_3d\": {\"model\": \"confluence:lantern\"}}"));
    }
}
