/*
 * Writes a config that switches off each compat section before the host starts, then checks that
 * each mod keeps its own behaviour. The client-side test covers EMI, particle components, gateway
 * drawing, TES bars and the roll; the server-side test covers summoner info and hurt damage.
 */
package com.telteto.core.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cleannrooster.dungeons_iso.api.DungeonsPerspectiveApi;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Host;

import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mesdag.particlestorm.api.IComponent;
import org.mesdag.thr_dim_particle.client.impl.TDParticleAppearance;

/** Every fix for another mod switched off in the config: each mod behaves as it does on its own. */
class CompatSwitchedOffTest {
    @TempDir
    static Path gameDir;
    static Host host;
    static LocalPlayer client;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // The particle section has two separate flags, one for gateway drawing and one for
        // ParticleStorm components. Every other section has a single enabled key.
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [summonerInfoSyncFix]
                enabled = false
                [movementCompatibility]
                enabled = false
                [dungeonsPerspectiveTesCompatibility]
                enabled = false
                [particleRenderingCompatibility]
                gatewayParticleBufferFix = false
                particleStormComponentFix = false
                [emiConfluenceCompat]
                enabled = false
                [portLibDamageBridge]
                enabled = false
                """);
        host = Host.start(gameDir);
        client = CompatPlay.joinClient(host);
        DungeonsPerspectiveApi.setEnabled(true);
    }

    @Test
    void clientFixesOff() {
        // With its plugin off, EMI gets no workstations.
        assertTrue(CompatPlay.emi().getWorkstations().isEmpty());
        // The three-dimensional appearance component is not registered.
        assertFalse(IComponent.COMPONENTS.containsKey(TDParticleAppearance.ID));
        // With the component handling off, an unknown component makes the parse throw
        // NullPointerException instead of being skipped, as it is in CompatJobsTest.
        assertThrows(NullPointerException.class, () -> CompatPlay.parseComponents("{\"othermod:glow\": {}}"));
        // Drawing a gateway particle into OpalLight's wrapper buffer throws ClassCastException
        // without its compat handling.
        assertThrows(ClassCastException.class, CompatPlay::drawGatewayParticle);
        assertArrayEquals(new float[] {1, 1, 1}, CompatPlay.drawTesBar(host));
        CompatPlay.assertVec(0, 0, 1, CompatPlay.roll(client, 0, 1));
    }

    @Test
    void serverFixesOff() {
        // With no caps, all 600 + 130 = 730 entries are shown in the one tick.
        assertEquals(600 + 130, CompatPlay.summonerTick(host, 600, 130).size());
        CompatPlay.hurtFactor = 0.5F;
        // Without the damage bridge, the halved event amount does not reach the dealt 10.
        assertEquals(10.0F, host.player().hurt(10.0F));
    }
}
