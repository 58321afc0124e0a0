// Stand-in for EMI's JemiRecipeSlot (dev.emi.emi.jemi.impl.JemiRecipeSlot): a recipe slot of a JEI-style
// recipe shown through EMI, holding the ingredients it cycles through.
package dev.emi.emi.jemi.impl;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class JemiRecipeSlot {
    private final List<?> ingredients;

    public JemiRecipeSlot(List<?> ingredients) {
        this.ingredients = List.copyOf(ingredients);
    }

    /** Every ingredient of the slot, in order. */
    public Stream<?> getAllIngredients() {
        return ingredients.stream();
    }

    /** The ingredient shown first; empty for an empty slot. */
    public Optional<?> getDisplayedIngredient() {
        return ingredients.stream().findFirst();
    }
}
