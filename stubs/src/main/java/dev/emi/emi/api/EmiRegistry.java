// Stand-in for EMI's EmiRegistry (dev.emi.emi.api.EmiRegistry): what plugins register into (categories,
// their workstations, recipes), over the game's recipe manager.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.crafting.RecipeManager;

public class EmiRegistry {
    private final RecipeManager recipeManager;
    private final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();
    private final List<EmiRecipe> recipes = new ArrayList<>();

    public EmiRegistry(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    /** The recipes plugins read their own recipe types from. */
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** Adds a category (once); it starts with no workstations. */
    public void addCategory(EmiRecipeCategory category) {
        workstations.putIfAbsent(category, new ArrayList<>());
    }

    /** Adds a station that crafts the category's recipes. */
    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, ignored -> new ArrayList<>()).add(workstation);
    }

    public void addRecipe(EmiRecipe recipe) {
        recipes.add(recipe);
    }

    /** The categories in the order they were added, each with its workstations. */
    public Map<EmiRecipeCategory, List<EmiIngredient>> getWorkstations() {
        return workstations;
    }

    public List<EmiRecipe> getRecipes() {
        return recipes;
    }
}
