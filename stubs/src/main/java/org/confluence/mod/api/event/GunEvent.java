// Stand-in for Confluence's GunEvent (org.confluence.mod.api.event.GunEvent): only the members this mod calls.
package org.confluence.mod.api.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Events of a gun being fired, posted on PortLib's PortEventHandler. */
public abstract class GunEvent extends Event {
    private final Player player;

    protected GunEvent(Player player) {
        this.player = player;
    }

    /** The shooter; may be null. */
    public Player getPlayer() {
        return player;
    }

    /** The data of one shot, built before the bullet leaves; listeners may change its critical chance. */
    public static class AmmoData extends GunEvent {
        private float critical;

        public AmmoData(Player player, float critical) {
            super(player);
            this.critical = critical;
        }

        /** The shot's critical chance as a fraction. */
        public float getCritical() {
            return critical;
        }

        public void setCritical(float critical) {
            this.critical = critical;
        }
    }
}
