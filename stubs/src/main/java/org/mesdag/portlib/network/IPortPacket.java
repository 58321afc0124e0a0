// Stand-in for PortLib's IPortPacket (org.mesdag.portlib.network.IPortPacket): a packet PortLib delivers.
package org.mesdag.portlib.network;

import net.minecraft.world.entity.player.Player;

public interface IPortPacket {
    /** Runs the packet's effect on the receiving side for the player it was sent to. */
    void handle(Player player);
}
