// Stand-in for Confluence Magic Lib's AmountIngredient (org.confluence.lib.common.recipe.AmountIngredient): only the members this mod calls.
package org.confluence.lib.common.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** An ingredient that needs a number of items in its slot, not just one. */
public class AmountIngredient extends Ingredient {
    private final Ingredient ingredient;
    private final int amount;

    public AmountIngredient(Ingredient ingredient, int amount) {
        super(ingredient.getItems());
        this.ingredient = ingredient;
        this.amount = amount;
    }

    public Ingredient ingredient() {
        return ingredient;
    }

    public int amount() {
        return amount;
    }

    /** A stack of an accepted item holding at least the amount. */
    @Override
    public boolean test(ItemStack stack) {
        return ingredient.test(stack) && stack.m_41613_() >= amount;
    }
}
