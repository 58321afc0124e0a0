/*
 * Starts a host with default config and checks, through one shared server player, that Confluence
 * mana and Iron's Spells mana move together. Spending, regeneration and max mana boosts are each
 * checked on both sides. Each test sets its own starting mana, since values carry over between
 * tests on the shared player. Runs of host.tick give the server time to sync state and apply
 * attribute changes.
 */
package com.telteto.core.mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.nio.file.Path;
import java.util.UUID;

import host.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.confluence.lib.ConfluenceMagicLib;
import org.confluence.mod.client.gui.hud.TerraStyleManaHud;
import org.confluence.mod.common.attachment.ManaStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Default settings: Confluence mana moves Iron's Spells mana with it, Confluence max mana raises Iron's. */
class ConfluenceIronManaTest {
    @TempDir
    static Path gameDir;
    static Host host;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        host = Host.start(gameDir);
        player = host.player();
    }

    /**
     * Looked up again on every call, so each assertion reads the player's current magic data.
     */
    static MagicData iron() {
        return MagicData.getPlayerMagicData(player);
    }

    @Test
    void spendingConfluenceManaSpendsIronManaAndTheClientSeesIt() {
        iron().setMana(100.0F);
        ManaStorage storage = ManaStorage.of(player);
        storage.setCurrentMana(20.0F);

        assertTrue(storage.extractMana(() -> 8.0F, player));

        assertEquals(12.0F, storage.getCurrentMana(), 1e-4F);
        // 20 - 8 = 12 on Confluence and 100 - 8 = 92 on Iron: the same amount is taken from both
        // pools, not a proportion.
        assertEquals(92.0F, iron().getMana(), 1e-4F);
        for (int i = 0; i < 10; i++) {
            host.tick();
        }
        // After ten ticks the client's copy of Iron's mana matches the server value.
        assertEquals(iron().getMana(), ClientMagicData.getMana(), 1e-4F);
    }

    @Test
    void confluenceRegenerationRestoresIronMana() {
        iron().setMana(50.0F);
        ManaStorage storage = ManaStorage.of(player);
        storage.setCurrentMana(0.0F);

        for (int i = 0; i < 20; i++) {
            host.tick();
        }

        assertTrue(storage.getCurrentMana() > 0.0F);
        // Confluence starts at 0, so everything it regenerated over 20 ticks is its current mana.
        // Iron gains the same amount on top of its 50.
        assertEquals(50.0F + storage.getCurrentMana(), iron().getMana(), 1e-4F);
    }

    @Test
    void confluenceMaxManaBoostRaisesIronMaxMana() {
        AttributeInstance confluenceMax = player.m_21051_(ConfluenceMagicLib.MAX_MANA.get());
        UUID crystals = UUID.randomUUID();
        // A 40-point ADDITION modifier on Confluence's max mana, under a random UUID so it can be
        // removed later.
        confluenceMax.m_22118_(new AttributeModifier(crystals, "mana crystals", 40.0D, AttributeModifier.Operation.ADDITION));
        for (int i = 0; i < 10; i++) {
            host.tick();
        }
        // Iron's max mana goes from its base of 100 to 140.
        assertEquals(140.0D, player.m_21133_(AttributeRegistry.MAX_MANA.get()), 1e-6);

        confluenceMax.m_22120_(crystals);
        for (int i = 0; i < 10; i++) {
            host.tick();
        }
        // Removing the modifier by its UUID brings Iron's max back to 100, so the mirror follows
        // removals too.
        assertEquals(100.0D, player.m_21133_(AttributeRegistry.MAX_MANA.get()), 1e-6);
    }

    /** Rule: a Confluence spend larger than Iron's mana leaves Iron's mana at 0, not below. */
    @Test
    void ironManaNeverGoesBelowZero() {
        iron().setMana(5.0F);
        ManaStorage storage = ManaStorage.of(player);
        storage.setCurrentMana(20.0F);
        assertTrue(storage.forceExtractMana(() -> 8.0F));
        // Spending 8 against Iron's 5 stops at 0 instead of -3. forceExtractMana takes no player
        // argument.
        assertEquals(0.0F, iron().getMana());
    }

    /** Rule: with confluenceManaHud.enabled left on, Confluence's HUD draws its stars as usual. */
    @Test
    void enabledHudDrawsConfluenceStars() {
        // A LocalPlayer built in the host level from the server player is stored as the client
        // player before the HUD renders.
        Minecraft.m_91087_().f_91074_ = new LocalPlayer(host.level(), player.m_36316_());
        GuiGraphics graphics = new GuiGraphics();
        new TerraStyleManaHud().render(graphics, null);
        // With the HUD on, at least one star is blitted.
        assertFalse(graphics.blits.isEmpty());
    }
}
