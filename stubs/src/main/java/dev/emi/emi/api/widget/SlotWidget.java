// Stand-in for EMI's SlotWidget (dev.emi.emi.api.widget.SlotWidget): a slot showing an ingredient, with or
// without the slot background, optionally marked as the output of a recipe.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;

import org.jetbrains.annotations.Nullable;

public class SlotWidget {
    private final EmiIngredient stack;
    private final int x;
    private final int y;
    private boolean drawBack = true;
    @Nullable
    private EmiRecipe recipe;

    public SlotWidget(EmiIngredient stack, int x, int y) {
        this.stack = stack;
        this.x = x;
        this.y = y;
    }

    /** Whether the slot background is drawn under the ingredient. */
    public SlotWidget drawBack(boolean drawBack) {
        this.drawBack = drawBack;
        return this;
    }

    /** Marks the slot as the given recipe's result (EMI then offers the recipe from it). */
    public SlotWidget recipeContext(EmiRecipe recipe) {
        this.recipe = recipe;
        return this;
    }

    public EmiIngredient getStack() {
        return stack;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean drawsBack() {
        return drawBack;
    }

    @Nullable
    public EmiRecipe getRecipe() {
        return recipe;
    }
}
