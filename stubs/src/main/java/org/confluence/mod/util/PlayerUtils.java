// Stand-in for Confluence's PlayerUtils (org.confluence.mod.util.PlayerUtils): only the members this mod calls or targets.
package org.confluence.mod.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

import org.confluence.lib.ConfluenceMagicLib;
import org.confluence.mod.common.attachment.ManaStorage;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.mesdag.portlib.network.IPortPacket;
import org.mesdag.portlib.network.PortPacketDistributor;

public final class PlayerUtils {
    /** Share of the maximum mana regained per regeneration (once a second): a full bar in seven seconds. */
    private static final float REGENERATION_SHARE = 1.0F / 7.0F;

    private PlayerUtils() {
    }

    /** Passive mana regeneration, run once a second for each server player. */
    public static void regenerateMana(ServerPlayer player) {
        ManaStorage storage = ManaStorage.of(player);
        if (storage.receiveMana(() -> storage.getMaxMana() * REGENERATION_SHARE)) {
            syncMana2Client(player, storage);
        }
    }

    /** Sends the storage's current and max mana to the player's client. */
    public static void syncMana2Client(ServerPlayer player, ManaStorage storage) {
        PortPacketDistributor.sendToPlayer(player, new ManaPacket(storage.getCurrentMana(), storage.getMaxMana()));
    }

    /**
     * Recomputes the player's max mana from what it has and wears (the max mana attribute plus the
     * additional mana of the prefixes on its armor) into its mana storage and tells the client.
     */
    public static void flushPrimitiveValueData(ServerPlayer player) {
        float maxMana = (float) player.m_21133_(ConfluenceMagicLib.MAX_MANA.get());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            PrefixComponent prefix = slot.m_254934_() ? PrefixUtils.getPrefix(player.getItemBySlot(slot)) : null;
            if (prefix != null) {
                maxMana += prefix.additionalMana();
            }
        }
        ManaStorage storage = ManaStorage.of(player);
        storage.setMaxMana(maxMana);
        syncMana2Client(player, storage);
    }

    /** A player's mana for the client, which keeps it in the storage of its own (local) player. */
    public record ManaPacket(float currentMana, float maxMana) implements IPortPacket {
        @Override
        public void handle(Player player) {
            LocalPlayer client = Minecraft.m_91087_().f_91074_;
            if (client != null) {
                ManaStorage storage = ManaStorage.of(client);
                storage.setMaxMana(maxMana);
                storage.setCurrentMana(currentMana);
            }
        }
    }
}
