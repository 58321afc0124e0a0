/*
 * Shows a Confluence EitherAmountRecipe4x as an EMI recipe: a 4×4 input grid, one output slot and
 * a fixed background texture. The constructor works out every slot position once, from a shaped
 * pattern or a shapeless list. getInputs and addWidgets both read from those slots. Environment
 * recipes also add their descriptions as a tooltip over the whole panel.
 */
package com.telteto.core.compat.emi;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

import org.confluence.lib.common.recipe.AmountIngredient;
import org.confluence.lib.common.recipe.EitherAmountRecipe4x;
import org.confluence.lib.common.recipe.EnvironmentEitherAmountRecipe4x;
import org.jetbrains.annotations.Nullable;
import org.mesdag.portlib.wrapper.world.item.crafting.PortShapedRecipePattern;

final class ConfluenceWorkbenchRecipe implements EmiRecipe {

    private static final int DISPLAY_WIDTH = 144;
    private static final int DISPLAY_HEIGHT = 80;
    /**
     * The texture size matches the display size, so the background is drawn at 1:1 scale.
     */
    private static final int TEXTURE_WIDTH = 144;
    private static final int TEXTURE_HEIGHT = 80;
    /**
     * Grid cell (column, row) sits at x = 5 + 18·column, y = 4 + 18·row; for example, cell (3, 3)
     * is at (59, 58).
     */
    private static final int SLOT_PITCH = 18;
    private static final int GRID_LEFT = 5;
    private static final int GRID_TOP = 4;
    private static final int GRID_COLUMNS = 4;
    private static final int GRID_ROWS = 4;
    private static final int OUTPUT_LEFT = 116;
    private static final int OUTPUT_TOP = 32;

    private final ConfluenceWorkbenchCategory category;
    private final EitherAmountRecipe4x<?> recipe;
    private final List<GridSlot> gridSlots;
    private final List<EmiStack> outputs;
    private final List<Component> environmentDescription;

    ConfluenceWorkbenchRecipe(ConfluenceWorkbenchCategory category, EitherAmountRecipe4x<?> recipe) {
        this.category = category;
        this.recipe = recipe;
        List<GridSlot> slots = new ArrayList<>();
        // The left side holds a shaped pattern and the right side a shapeless ingredient list; the
        // slot list is then copied into an unmodifiable list.
        recipe.either.ifLeft(pattern -> addShapedSlots(slots, pattern))
                .ifRight(ingredients -> addShapelessSlots(slots, ingredients));
        this.gridSlots = List.copyOf(slots);
        ItemStack result = recipe.getResult();
        // An empty result gives no outputs, and addWidgets then draws no output slot.
        this.outputs = result.m_41619_() ? List.of() : List.of(EmiStack.of(result));
        // Only environment recipes supply description lines; for all others the list is empty and
        // no tooltip is added.
        this.environmentDescription = recipe instanceof EnvironmentEitherAmountRecipe4x environment
                ? environment.getEnvironment().toDescriptions()
                : List.of();
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return category;
    }

    @Nullable
    @Override
    public ResourceLocation getId() {
        return recipe.m_6423_();
    }

    @Override
    public List<EmiIngredient> getInputs() {
        // Inputs are built from the grid slots, so cells skipped as blank are not reported as
        // inputs.
        return gridSlots.stream().map(GridSlot::ingredient).toList();
    }

    @Override
    public List<EmiStack> getOutputs() {
        return outputs;
    }

    @Override
    public int getDisplayWidth() {
        return DISPLAY_WIDTH;
    }

    @Override
    public int getDisplayHeight() {
        return DISPLAY_HEIGHT;
    }

    @Nullable
    @Override
    public Recipe<?> getBackingRecipe() {
        return recipe;
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addTexture(category.getBackground(), 0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT, 0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);

        for (GridSlot slot : gridSlots) {
            widgets.addSlot(slot.ingredient(), slot.x(), slot.y()).drawBack(false);
        }

        if (!outputs.isEmpty()) {
            // Only the first output is drawn, at (116, 32).
            widgets.addSlot(outputs.get(0), OUTPUT_LEFT, OUTPUT_TOP).drawBack(false).recipeContext(this);
        }

        if (!environmentDescription.isEmpty()) {
            // The tooltip area spans the whole panel, so hovering anywhere shows the environment
            // lines.
            widgets.addTooltipText(environmentDescription, 0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
        }
    }

    private static void addShapedSlots(List<GridSlot> slots, PortShapedRecipePattern pattern) {
        NonNullList<Ingredient> ingredients = pattern.ingredients();
        // Patterns wider or taller than four cells are clamped to the 4×4 grid.
        int width = Math.min(pattern.width(), GRID_COLUMNS);
        int height = Math.min(pattern.height(), GRID_ROWS);
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                // Symmetrical patterns mirror the columns: with width 3, column 0 of row 1 reads
                // index 2 + 3 = 5.
                int index = pattern.symmetrical()
                        ? (width - column - 1) + row * width
                        : column + row * width;
                addGridSlot(slots, column, row, index, ingredients);
            }
        }
    }

    private static void addShapelessSlots(List<GridSlot> slots, List<Ingredient> ingredients) {
        int index = 0;
        // Shapeless ingredients fill the grid row by row, so at most 16 are shown and any beyond
        // that are dropped.
        for (int row = 0; row < GRID_ROWS && index < ingredients.size(); row++) {
            for (int column = 0; column < GRID_COLUMNS && index < ingredients.size(); column++) {
                addGridSlot(slots, column, row, index++, ingredients);
            }
        }
    }

    private static void addGridSlot(List<GridSlot> slots, int column, int row, int index, List<Ingredient> ingredients) {
        // Indices outside the list are skipped instead of throwing.
        if (index < 0 || index >= ingredients.size()) {
            return;
        }
        Ingredient ingredient = ingredients.get(index);
        // Null ingredients, and those for which m_43947_ is true, leave their cell blank.
        if (ingredient == null || ingredient.m_43947_()) {
            return;
        }
        slots.add(new GridSlot(
                GRID_LEFT + column * SLOT_PITCH,
                GRID_TOP + row * SLOT_PITCH,
                toEmiIngredient(ingredient)
        ));
    }

    private static EmiIngredient toEmiIngredient(Ingredient ingredient) {
        // An AmountIngredient needing more than one item shows that count; an amount of 1 falls
        // through to a plain ingredient.
        if (ingredient instanceof AmountIngredient amount && amount.amount() > 1) {
            return EmiIngredient.of(amount.ingredient(), amount.amount());
        }
        return EmiIngredient.of(ingredient);
    }

    /**
     * Pixel position of one grid cell and the ingredient shown in it.
     */
    private record GridSlot(int x, int y, EmiIngredient ingredient) {
    }
}
