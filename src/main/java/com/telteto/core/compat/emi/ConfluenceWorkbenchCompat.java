/*
 * Builds one EMI category for each of five Confluence workstation recipe types. Each category gets
 * a station item as its icon, one or more workstations, and the Confluence recipes of that type
 * wrapped as ConfluenceWorkbenchRecipe. Category IDs and backgrounds come from the same path under
 * the confluence namespace.
 */
package com.telteto.core.compat.emi;

import com.mojang.logging.LogUtils;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

import org.confluence.lib.common.recipe.EitherAmountRecipe4x;
import org.confluence.mod.common.init.ModRecipes;
import org.confluence.mod.common.init.block.FunctionalBlocks;
import org.slf4j.Logger;

final class ConfluenceWorkbenchCompat {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String CONFLUENCE_NAMESPACE = "confluence";
    /**
     * Upper limit on the recipes added to one category; recipes past this limit are skipped
     * without any log message.
     */
    private static final int MAX_RECIPES_PER_CATEGORY = 4096;

    private ConfluenceWorkbenchCompat() {
    }

    /**
     * The hardmode anvil family shares one category between two anvils, and the mythril anvil
     * serves as its icon.
     */
    static void register(EmiRegistry registry) {
        registerFamily(
                registry,
                "heavy_work_bench",
                ModRecipes.HEAVY_WORK_BENCH_TYPE.get(),
                FunctionalBlocks.HEAVY_WORK_BENCH.get().m_5456_(),
                List.of(FunctionalBlocks.HEAVY_WORK_BENCH.get().m_5456_())
        );
        registerFamily(
                registry,
                "sawmill",
                ModRecipes.SAWMILL_TYPE.get(),
                FunctionalBlocks.SAWMILL.get().m_5456_(),
                List.of(FunctionalBlocks.SAWMILL.get().m_5456_())
        );
        registerFamily(
                registry,
                "solidifier",
                ModRecipes.SOLIDIFIER_TYPE.get(),
                FunctionalBlocks.SOLIDIFIER.get().m_5456_(),
                List.of(FunctionalBlocks.SOLIDIFIER.get().m_5456_())
        );
        registerFamily(
                registry,
                "loom",
                ModRecipes.LOOM_TYPE.get(),
                FunctionalBlocks.LOOM.get().m_5456_(),
                List.of(FunctionalBlocks.LOOM.get().m_5456_())
        );
        registerFamily(
                registry,
                "hardmode_anvil",
                ModRecipes.HARDMODE_ANVIL_TYPE.get(),
                FunctionalBlocks.MYTHRIL_ANVIL.get().m_5456_(),
                List.of(
                        FunctionalBlocks.MYTHRIL_ANVIL.get().m_5456_(),
                        FunctionalBlocks.ORICHALCUM_ANVIL.get().m_5456_()
                )
        );
    }

    private static <I extends Container, R extends Recipe<I>> void registerFamily(
            EmiRegistry registry,
            String path,
            RecipeType<R> recipeType,
            Item icon,
            List<Item> workstations
    ) {
        // For path "loom" these become confluence:loom and confluence:textures/gui/loom.png.
        ResourceLocation categoryId = ResourceLocation.m_135820_(CONFLUENCE_NAMESPACE + ":" + path);
        ResourceLocation background = ResourceLocation.m_135820_(CONFLUENCE_NAMESPACE + ":textures/gui/" + path + ".png");
        // A null result for either location skips the family without any log message.
        if (categoryId == null || background == null) {
            return;
        }
        if (icon == null || workstations.isEmpty()) {
            LOGGER.warn("Last One Core: skipped EMI category {} because its station item is missing", categoryId);
            return;
        }

        ConfluenceWorkbenchCategory category = new ConfluenceWorkbenchCategory(categoryId, background, EmiStack.of(icon));
        registry.addCategory(category);
        // Null entries in the workstation list are skipped one at a time, while the category
        // itself is still added.
        for (Item workstation : workstations) {
            if (workstation != null) {
                registry.addWorkstation(category, EmiStack.of(workstation));
            }
        }

        int registered = 0;

        // Recipes of this type that are not EitherAmountRecipe4x are passed over and are not
        // counted.
        for (Recipe<?> candidate : registry.getRecipeManager().m_44013_(recipeType)) {
            if (!(candidate instanceof EitherAmountRecipe4x<?> recipe) || registered >= MAX_RECIPES_PER_CATEGORY) {
                continue;
            }
            // A recipe whose wrapper throws while it is being built is logged and skipped, so one
            // bad recipe does not stop the rest; registered counts only the recipes that were
            // added.
            try {
                registry.addRecipe(new ConfluenceWorkbenchRecipe(category, recipe));
                registered++;
            } catch (RuntimeException | LinkageError exception) {
                LOGGER.warn(
                        "Last One Core: skipped unreadable Confluence {} recipe {}",
                        path,
                        recipe.m_6423_(),
                        exception
                );
            }
        }

        // The count is logged even when it is zero.
        LOGGER.info("Last One Core: registered {} Confluence {} recipes as a native EMI category", registered, path);
    }
}
