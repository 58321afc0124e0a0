// Stand-in for EMI's EmiStack (dev.emi.emi.api.stack.EmiStack): one concrete stack EMI shows.
package dev.emi.emi.api.stack;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class EmiStack implements EmiIngredient {
    private final ItemStack stack;

    private EmiStack(ItemStack stack) {
        this.stack = stack;
    }

    /** One of the item. */
    public static EmiStack of(Item item) {
        return new EmiStack(new ItemStack(item));
    }

    /** A copy of the stack, count and tag included. */
    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack.m_41777_());
    }

    public ItemStack getItemStack() {
        return stack.m_41777_();
    }

    @Override
    public long getAmount() {
        return stack.m_41613_();
    }
}
