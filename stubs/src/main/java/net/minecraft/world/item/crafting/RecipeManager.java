// Stand-in for Minecraft's RecipeManager (net.minecraft.world.item.crafting.RecipeManager): only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The loaded recipes, by id. */
public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    /** Adds (or replaces) a recipe under its id. */
    public void addRecipe(Recipe<?> recipe) {
        recipes.put(recipe.m_6423_(), recipe);
    }

    /** getAllRecipesFor: every recipe of the type, in load order */
    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<T> m_44013_(RecipeType<T> type) {
        List<T> result = new ArrayList<>();
        for (Recipe<?> recipe : recipes.values()) {
            if (recipe.getType() == type) {
                result.add((T) recipe);
            }
        }
        return result;
    }
}
