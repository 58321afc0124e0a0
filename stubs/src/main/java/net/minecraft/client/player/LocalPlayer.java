// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player.LocalPlayer): the client's own
// player, with its movement input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    /** input: the movement keys held */
    public Input f_108618_ = new Input();

    public LocalPlayer(Level level, GameProfile gameProfile) {
        super(level, gameProfile);
    }
}
