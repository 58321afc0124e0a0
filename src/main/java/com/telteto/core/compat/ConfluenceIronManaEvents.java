/*
 * Every tenth server tick for each player, mirrors Confluence mana into Iron's Spells through
 * IronsSpellsCompat and pushes mana to the client only when it has changed. The max mana bonus is
 * refreshed or cleared on each run depending on the config flags. The current Iron's mana is then
 * compared with the last value sent for that player. A change beyond a small threshold triggers
 * Iron's own sync and, in mana-only mode, Confluence's client sync as well.
 */
package com.telteto.core.compat;

import com.telteto.core.config.LastOneCoreConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.confluence.lib.ConfluenceMagicLib;
import org.confluence.mod.common.attachment.ManaStorage;
import org.confluence.mod.util.PlayerUtils;

public final class ConfluenceIronManaEvents {
    /**
     * Work runs only on ticks where player.f_19797_ is a multiple of 10.
     */
    private static final int RECONCILE_INTERVAL = 10;
    /**
     * Mana differences of 0.01 or less count as unchanged.
     */
    private static final float SYNC_THRESHOLD = 0.01F;
    /**
     * Last mana value sent per player; weak keys let an entry go away once its player object is no
     * longer referenced elsewhere.
     */
    private static final Map<ServerPlayer, Float> LAST_SYNCED_MANA = new WeakHashMap<>();

    private static boolean registered;

    private ConfluenceIronManaEvents() {
    }

    /**
     * Synchronized and guarded by the flag, so repeated calls put the class on the event bus only
     * once.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }

        MinecraftForge.EVENT_BUS.register(ConfluenceIronManaEvents.class);
        registered = true;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Skips the START phase and non-server players, so the rest runs once per tick on the
        // server side.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (!IronsSpellsCompat.isAvailable() || player.f_19797_ % RECONCILE_INTERVAL != 0) {
            return;
        }

        ManaStorage manaStorage = ManaStorage.of(player);

        if (LastOneCoreConfig.isConfluenceIronManaEnabled()
                && LastOneCoreConfig.isConfluenceIronMaxManaMirrorEnabled()) {
            // Confluence max mana above the base of 20 becomes an Iron's Spells max mana bonus
            double baseMaxMana = player.m_21133_(ConfluenceMagicLib.MAX_MANA.get()) - 20.0D;
            IronsSpellsCompat.applyMaxManaBonus(player, baseMaxMana);
        } else {
            IronsSpellsCompat.clearMaxManaBonus(player);
        }

        float currentMana = IronsSpellsCompat.getMana(player);
        // The first run for a player sees null and always syncs. With a stored 50.0 and a current
        // 50.005, the difference is under 0.01 and nothing is sent; the stored value changes only
        // on a sync, so small steps add up until they pass the threshold.
        Float lastSynced = LAST_SYNCED_MANA.get(player);
        boolean changed = lastSynced == null || Math.abs(lastSynced - currentMana) > SYNC_THRESHOLD;
        if (!changed) {
            return;
        }
        LAST_SYNCED_MANA.put(player, currentMana);

        IronsSpellsCompat.syncMana(player);

        if (LastOneCoreConfig.isConfluenceIronManaEnabled()
                && LastOneCoreConfig.isConfluenceIronManaOnlyEnabled()) {
            // The Confluence storage fetched at the top is pushed only in mana-only mode, and only
            // on runs where the Iron's mana changed.
            PlayerUtils.syncMana2Client(player, manaStorage);
        }
    }
}
