// Stand-in for Confluence Magic Lib's EitherAmountRecipe4x (org.confluence.lib.common.recipe.EitherAmountRecipe4x): only the members this mod calls.
package org.confluence.lib.common.recipe;

import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

import org.mesdag.portlib.wrapper.world.item.crafting.PortShapedRecipePattern;

/**
 * A workstation recipe on a grid of up to 4×4: either a shaped pattern (left) or a shapeless list
 * of ingredients (right), any of which may be an AmountIngredient, and one result.
 */
public class EitherAmountRecipe4x<C extends Container> implements Recipe<C> {
    public final Either<PortShapedRecipePattern, List<Ingredient>> either;
    private final ResourceLocation id;
    private final RecipeType<?> type;
    private final ItemStack result;

    public EitherAmountRecipe4x(ResourceLocation id, RecipeType<?> type,
                                Either<PortShapedRecipePattern, List<Ingredient>> either, ItemStack result) {
        this.id = id;
        this.type = type;
        this.either = either;
        this.result = result;
    }

    public ItemStack getResult() {
        return result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }
}
