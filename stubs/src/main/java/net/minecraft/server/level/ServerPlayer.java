// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level.ServerPlayer): the server's view of a
// player, which also keeps the system chat messages sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private final List<Component> receivedMessages = new ArrayList<>();

    public ServerPlayer(Level level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    /** sendSystemMessage: shows the message in this player's chat */
    public void m_213846_(Component message) {
        receivedMessages.add(message);
    }

    /** Every message sent to this player's chat so far, oldest first. */
    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }
}
