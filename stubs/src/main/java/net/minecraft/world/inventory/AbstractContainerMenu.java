// Stand-in for Minecraft's AbstractContainerMenu (net.minecraft.world.inventory.AbstractContainerMenu): only the members
// this mod calls or that menus targeted by its mixins override.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** An open menu: the stack carried on the cursor, button clicks and container changes. */
public abstract class AbstractContainerMenu {
    private ItemStack carried = ItemStack.f_41583_;

    /** getCarried */
    public ItemStack m_142621_() {
        return carried;
    }

    /** setCarried */
    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /** clickMenuButton: whether the menu handled the button; none here */
    public boolean m_6366_(Player player, int id) {
        return false;
    }

    /** slotsChanged: called when a container of this menu changed; nothing here */
    public void m_6199_(Container container) {
    }
}
