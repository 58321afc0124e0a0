// Stand-in for Confluence's BaseGun (org.confluence.mod.common.item.gun.BaseGun): only the members this mod calls or targets.
package org.confluence.mod.common.item.gun;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.api.event.GunEvent;
import org.confluence.mod.common.item.gun.definition.GunDefinition;
import org.mesdag.portlib.event.PortEventHandler;

/** A gun: its definition gives the gun's own critical chance of each shot. */
public class BaseGun extends Item {
    private final GunDefinition definition;

    public BaseGun(GunDefinition definition) {
        super(new Item.Properties().stacksTo(1));
        this.definition = definition;
    }

    public GunDefinition getDefinition() {
        return definition;
    }

    /** The critical chance line of the tooltip, in percent: basePercent plus the gun's own critical chance. */
    public double getTooltipCriticalChance(ItemStack stack, double basePercent) {
        return basePercent + definition.critical() * 100.0D;
    }

    /** Builds the data of one shot, starting from the gun's own critical chance, and lets listeners change it. */
    public GunEvent.AmmoData shoot(Player player) {
        return PortEventHandler.post(new GunEvent.AmmoData(player, definition.critical()));
    }
}
