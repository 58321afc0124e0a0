// Stand-in for EMI's EmiRecipe (dev.emi.emi.api.recipe.EmiRecipe): one recipe as EMI shows it.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import org.jetbrains.annotations.Nullable;

public interface EmiRecipe {
    EmiRecipeCategory getCategory();

    @Nullable
    ResourceLocation getId();

    List<EmiIngredient> getInputs();

    List<EmiStack> getOutputs();

    int getDisplayWidth();

    int getDisplayHeight();

    /** The game recipe this one shows, if any. */
    @Nullable
    Recipe<?> getBackingRecipe();

    /** Lays out the recipe's widgets in a panel of the display size. */
    void addWidgets(WidgetHolder widgets);
}
