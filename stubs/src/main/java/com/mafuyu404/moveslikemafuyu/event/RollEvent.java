// Stand-in for MovesLikeMafuyu's RollEvent (com.mafuyu404.moveslikemafuyu.event.RollEvent): the roll move; here
// the choice of the direction a player rolls in.
package com.mafuyu404.moveslikemafuyu.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class RollEvent {
    private RollEvent() {
    }

    /**
     * The unit horizontal direction of a roll: along where the player looks, or backwards while the local
     * player holds the back key. Sideways input is not used. Zero when the player looks straight up or down.
     */
    public static Vec3 horizontalDirection(Player player) {
        Vec3 forward = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (forward.m_82556_() < 1.0E-8) {
            return new Vec3(0.0, 0.0, 0.0);
        }
        forward = forward.m_82541_();
        if (player instanceof LocalPlayer localPlayer && localPlayer.f_108618_ != null && localPlayer.f_108618_.f_108567_ < 0.0F) {
            return forward.m_82490_(-1.0);
        }
        return forward;
    }
}
