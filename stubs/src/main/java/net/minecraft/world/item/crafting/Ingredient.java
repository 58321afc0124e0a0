// Stand-in for Minecraft's Ingredient (net.minecraft.world.item.crafting.Ingredient): only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** A recipe input: any of a set of items. */
public class Ingredient implements Predicate<ItemStack> {
    /** The ingredient that no stack matches. */
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    protected Ingredient(ItemStack[] items) {
        this.items = items;
    }

    /** An ingredient accepting any of the given items (EMPTY when none). */
    public static Ingredient of(ItemLike... items) {
        ItemStack[] stacks = Arrays.stream(items).map(ItemStack::new).filter(stack -> !stack.m_41619_()).toArray(ItemStack[]::new);
        return stacks.length == 0 ? EMPTY : new Ingredient(stacks);
    }

    /** The stacks this ingredient shows. */
    public ItemStack[] getItems() {
        return items.clone();
    }

    /** isEmpty */
    public boolean m_43947_() {
        return items.length == 0;
    }

    @Override
    public boolean test(ItemStack stack) {
        return stack != null && Arrays.stream(items).anyMatch(item -> item.m_41720_() == stack.m_41720_());
    }
}
