// Stand-in for Minecraft's PlayerList (net.minecraft.server.players.PlayerList): the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Adds a player that joined (the host calls this when it starts a world). */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }
}
