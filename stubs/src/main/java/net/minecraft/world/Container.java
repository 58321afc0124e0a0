// Stand-in for Minecraft's Container (net.minecraft.world.Container): only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Something holding item stacks in numbered slots. */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
