// Stand-in for Forge's OnDatapackSyncEvent (net.minecraftforge.event.OnDatapackSyncEvent): datapack data is being
// sent to one joining player, or (player null) to every player after a reload.
package net.minecraftforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.eventbus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The joining player, or null when all players are synced. */
    public ServerPlayer getPlayer() {
        return player;
    }
}
