/*
 * Lists irons_spellbooks in host.absentMods and sets onlyUseIronMana before the host starts. It
 * then checks that Confluence mana stays on its own: it keeps its own value, regenerates and never
 * touches Iron's Spells data.
 */
package com.telteto.core.mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Host;

import net.minecraft.server.level.ServerPlayer;

import org.confluence.mod.common.attachment.ManaStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Without Iron's Spells the bridge stays off, even with onlyUseIronMana set: Confluence mana works natively. */
class IronsSpellsAbsentTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // This is a JVM-wide property set before Host.start, and it stays set for later classes in
        // the same JVM.
        System.setProperty("host.absentMods", "irons_spellbooks");
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [confluenceIronMana]
                onlyUseIronMana = true
                """);
        host = Host.start(gameDir);
    }

    @Test
    void confluenceManaIsNativeWithoutIronsSpells() {
        ServerPlayer player = host.player();
        MagicData iron = MagicData.getPlayerMagicData(player);
        // Iron's data is set to 50 and Confluence's to 10, so a reading of either number shows
        // which pool is in use.
        iron.setMana(50.0F);
        ManaStorage storage = ManaStorage.of(player);
        storage.setCurrentMana(10.0F);

        // Confluence reads its own 10, not Iron's 50, even though onlyUseIronMana is set.
        assertEquals(10.0F, storage.getCurrentMana());
        assertTrue(storage.extractMana(() -> 4.0F, player));
        for (int i = 0; i < 20; i++) {
            host.tick();
        }
        // The spend left 6. Twenty ticks of Confluence regeneration lift it above that.
        assertTrue(storage.getCurrentMana() > 6.0F, "Confluence regeneration runs");
        // Neither the spend nor the regeneration reaches Iron's 50.
        assertEquals(50.0F, iron.getMana());
        // The lookup for Iron's MAX_MANA on this player yields null.
        assertNull(player.m_21051_(AttributeRegistry.MAX_MANA.get()));
    }
}
