/*
 * EMI recipe category that also holds the background texture location its recipes draw as a
 * full-size panel.
 */
package com.telteto.core.compat.emi;

import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;

final class ConfluenceWorkbenchCategory extends EmiRecipeCategory {

    private final ResourceLocation background;

    ConfluenceWorkbenchCategory(ResourceLocation id, ResourceLocation background, EmiStack icon) {
        super(id, icon);
        this.background = background;
    }

    ResourceLocation getBackground() {
        return background;
    }
}
