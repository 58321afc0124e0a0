// Stand-in for PortLib's PortShapedRecipePattern (org.mesdag.portlib.wrapper.world.item.crafting.PortShapedRecipePattern): a shaped recipe's grid.
package org.mesdag.portlib.wrapper.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.crafting.Ingredient;

/** width × height ingredients, row by row, and whether the pattern is symmetrical. */
public record PortShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, boolean symmetrical) {
}
