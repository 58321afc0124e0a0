// Stand-in for Confluence's ModRecipes (org.confluence.mod.common.init.ModRecipes): only the members this mod calls.
package org.confluence.mod.common.init;

import java.util.function.Supplier;

import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.RecipeType;

import org.confluence.lib.common.recipe.EitherAmountRecipe4x;

/** The recipe types of Confluence's workstations. */
public final class ModRecipes {
    public static final Supplier<RecipeType<EitherAmountRecipe4x<Container>>> HEAVY_WORK_BENCH_TYPE = type("heavy_work_bench");
    public static final Supplier<RecipeType<EitherAmountRecipe4x<Container>>> SAWMILL_TYPE = type("sawmill");
    public static final Supplier<RecipeType<EitherAmountRecipe4x<Container>>> SOLIDIFIER_TYPE = type("solidifier");
    public static final Supplier<RecipeType<EitherAmountRecipe4x<Container>>> LOOM_TYPE = type("loom");
    public static final Supplier<RecipeType<EitherAmountRecipe4x<Container>>> HARDMODE_ANVIL_TYPE = type("hardmode_anvil");

    private ModRecipes() {
    }

    private static Supplier<RecipeType<EitherAmountRecipe4x<Container>>> type(String name) {
        // The type is made here but never registered, unlike Confluence's registered recipe types,
        // so no data-pack recipe will carry this instance.
        RecipeType<EitherAmountRecipe4x<Container>> type = RecipeType.simple("confluence:" + name);
        return () -> type;
    }
}
