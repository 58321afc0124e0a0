// Stand-in for Minecraft's Inventory (net.minecraft.world.entity.player.Inventory): only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar), 4 armor slots (feet to head) and the offhand slot. */
public class Inventory {
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_);
    /** The selected hotbar slot, 0-8. */
    public int selected;

    /** The stack in the selected hotbar slot. */
    public ItemStack getSelected() {
        return f_35974_.get(selected);
    }
}
