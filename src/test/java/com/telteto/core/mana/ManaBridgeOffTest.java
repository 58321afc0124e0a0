/*
 * Starts a host with the Iron mana bridge switched off while onlyUseIronMana and mirrorMaxMana are
 * both on, then checks that Confluence mana and Iron's Spells mana stay apart. The player gets 50
 * Iron mana and 10 Confluence mana. A 4-point extraction must come out of Confluence's pool, and
 * twenty ticks must regenerate that pool past 6. Iron's mana and max mana attribute must keep 50
 * and 100 throughout.
 */
package com.telteto.core.mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import host.Host;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.confluence.lib.ConfluenceMagicLib;
import org.confluence.mod.common.attachment.ManaStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** confluenceIronMana.enabled = false: Confluence keeps its own mana, whatever the sub-switches say. */
class ManaBridgeOffTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // The config must exist before Host.start. With both sub-switches true, any native
        // behaviour seen below comes from the master switch alone.
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [confluenceIronMana]
                enabled = false
                onlyUseIronMana = true
                mirrorMaxMana = true
                """);
        host = Host.start(gameDir);
    }

    @Test
    void confluenceManaIsNativeWhenTheBridgeIsOff() {
        ServerPlayer player = host.player();
        MagicData iron = MagicData.getPlayerMagicData(player);
        iron.setMana(50.0F);
        ManaStorage storage = ManaStorage.of(player);
        storage.setCurrentMana(10.0F);
        player.m_21051_(ConfluenceMagicLib.MAX_MANA.get()).m_22118_(
                new AttributeModifier(UUID.randomUUID(), "mana crystals", 40.0D, AttributeModifier.Operation.ADDITION));

        assertEquals(10.0F, storage.getCurrentMana());
        // The test expects 20 here, not a maximum raised by the 40-point modifier added just
        // above.
        assertEquals(20.0F, storage.getMaxMana());
        // Extracting 4 from 10 leaves 6, which is why the regeneration check below compares
        // against 6; Iron's 50 must not move.
        assertTrue(storage.extractMana(() -> 4.0F, player));
        assertEquals(50.0F, iron.getMana());
        for (int i = 0; i < 20; i++) {
            host.tick();
        }
        assertTrue(storage.getCurrentMana() > 6.0F, "Confluence regeneration runs");
        assertEquals(50.0F, iron.getMana());
        // Despite mirrorMaxMana = true, Iron's max mana attribute is expected to stay at 100,
        // within 1e-6.
        assertEquals(100.0D, player.m_21133_(AttributeRegistry.MAX_MANA.get()), 1e-6);
    }
}
