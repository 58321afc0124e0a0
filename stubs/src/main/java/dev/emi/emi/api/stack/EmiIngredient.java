// Stand-in for EMI's EmiIngredient (dev.emi.emi.api.stack.EmiIngredient): something a recipe slot accepts,
// with the amount it needs.
package dev.emi.emi.api.stack;

import net.minecraft.world.item.crafting.Ingredient;

public interface EmiIngredient {
    /** How many of it a recipe slot needs. */
    long getAmount();

    static EmiIngredient of(Ingredient ingredient) {
        return of(ingredient, 1);
    }

    static EmiIngredient of(Ingredient ingredient, long amount) {
        return new OfIngredient(ingredient, amount);
    }

    /** A game ingredient (any of its items) needed {@code amount} times. */
    record OfIngredient(Ingredient ingredient, long amount) implements EmiIngredient {
        @Override
        public long getAmount() {
            return amount;
        }
    }
}
