// Stand-in for Minecraft's InventoryMenu (net.minecraft.world.inventory.InventoryMenu): the player's own inventory
// menu, open when no other menu is.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
