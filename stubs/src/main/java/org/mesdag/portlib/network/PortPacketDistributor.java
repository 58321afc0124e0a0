// Stand-in for PortLib's PortPacketDistributor (org.mesdag.portlib.network.PortPacketDistributor): sends IPortPackets to players.
package org.mesdag.portlib.network;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class PortPacketDistributor {
    private PortPacketDistributor() {
    }

    /** Delivers the packet, then the additional ones, to the player. */
    public static void sendToPlayer(ServerPlayer player, IPortPacket packet, IPortPacket... additionalPackets) {
        packet.handle(player);
        for (IPortPacket additional : additionalPackets) {
            additional.handle(player);
        }
    }

    /** Delivers the packet, then the additional ones, to every player of the running server in that dimension. */
    public static void sendToPlayersInDimension(ResourceKey<Level> dimension, IPortPacket packet,
                                                IPortPacket... additionalPackets) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_9236_().m_46472_().equals(dimension)) {
                sendToPlayer(player, packet, additionalPackets);
            }
        }
    }
}
