// Stand-in for Iron's Spells' PacketDistributor (io.redspace.ironsspellbooks.setup.PacketDistributor): sends its
// packets to a player's client. Server and client share one JVM here, so delivery is handling the packet.
package io.redspace.ironsspellbooks.setup;

import io.redspace.ironsspellbooks.network.SyncManaPacket;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, Object packet) {
        if (packet instanceof SyncManaPacket syncMana) {
            syncMana.handle();
        } else {
            throw new IllegalArgumentException("Not a packet of this mod: " + packet);
        }
    }
}
