/*
 * Starts a host whose config makes Confluence use Iron's Spells mana alone and turns off both the
 * max mana mirror and Confluence's mana HUD. A LocalPlayer is set as the client player once for
 * the whole class. The tests check reading, spending, client sync, the lack of regeneration, the
 * empty HUD and the unmirrored max mana on one shared player.
 */
package com.telteto.core.mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import host.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.confluence.lib.ConfluenceMagicLib;
import org.confluence.mod.client.gui.hud.TerraStyleManaHud;
import org.confluence.mod.common.attachment.ManaStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** onlyUseIronMana: Confluence works on Iron's Spells mana alone; the Confluence HUD and max mana mirror are off. */
class IronManaOnlyTest {
    @TempDir
    static Path gameDir;
    static Host host;
    static ServerPlayer player;
    static LocalPlayer client;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [confluenceIronMana]
                onlyUseIronMana = true
                mirrorMaxMana = false
                [confluenceManaHud]
                enabled = false
                """);
        host = Host.start(gameDir);
        player = host.player();
        // Set once for the class, so ironManaChangesReachConfluenceClient and
        // disabledHudDrawsNothing both see this client.
        client = new LocalPlayer(host.level(), player.m_36316_());
        Minecraft.m_91087_().f_91074_ = client;
    }

    static MagicData iron() {
        return MagicData.getPlayerMagicData(player);
    }

    @Test
    void confluenceSpendsAndReadsIronMana() {
        iron().setMana(50.0F);
        ManaStorage storage = ManaStorage.of(player);

        assertEquals(50.0F, storage.getCurrentMana());
        // Confluence reads Iron's 50 and Iron's max of 100, even though its own storage was never
        // set.
        assertEquals(100.0F, storage.getMaxMana());
        assertTrue(storage.extractMana(() -> 30.0F, player));

        assertEquals(20.0F, iron().getMana(), 1e-4F);
        // There is one pool: spending 30 leaves 20 on both sides.
        assertEquals(20.0F, storage.getCurrentMana(), 1e-4F);
    }

    @Test
    void ironManaChangesReachConfluenceClient() {
        iron().setMana(70.0F);
        for (int i = 0; i < 10; i++) {
            host.tick();
        }
        assertEquals(70.0F, ClientMagicData.getMana());
        // The client's Confluence storage also shows 70 current and 100 max, read from Iron's
        // synced values.
        assertEquals(70.0F, ManaStorage.of(client).getCurrentMana());
        assertEquals(100.0F, ManaStorage.of(client).getMaxMana());
    }

    @Test
    void confluencePassiveRegenerationStops() {
        iron().setMana(30.0F);
        for (int i = 0; i < 40; i++) {
            host.tick();
        }
        // Forty ticks leave Iron's 30 unchanged, where the default setup regenerates within 20.
        assertEquals(30.0F, iron().getMana());
    }

    @Test
    void disabledHudDrawsNothing() {
        GuiGraphics graphics = new GuiGraphics();
        new TerraStyleManaHud().render(graphics, null);
        // An empty list, not just fewer blits: the disabled HUD draws nothing.
        assertEquals(List.of(), graphics.blits);
    }

    /** mirrorMaxMana = false: a Confluence max mana boost leaves Iron's max mana alone. */
    @Test
    void maxManaIsNotMirroredWhenSwitchedOff() {
        player.m_21051_(ConfluenceMagicLib.MAX_MANA.get()).m_22118_(
                new AttributeModifier(UUID.randomUUID(), "mana crystals", 40.0D, AttributeModifier.Operation.ADDITION));
        for (int i = 0; i < 10; i++) {
            host.tick();
        }
        // The 40-point boost leaves Iron's max at its base of 100.
        assertEquals(100.0D, player.m_21133_(AttributeRegistry.MAX_MANA.get()), 1e-6);
    }
}
