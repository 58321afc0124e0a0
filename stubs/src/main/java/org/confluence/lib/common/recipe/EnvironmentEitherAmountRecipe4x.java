// Stand-in for Confluence Magic Lib's EnvironmentEitherAmountRecipe4x (org.confluence.lib.common.recipe.EnvironmentEitherAmountRecipe4x): only the members this mod calls.
package org.confluence.lib.common.recipe;

import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;

import org.mesdag.portlib.wrapper.world.item.crafting.PortShapedRecipePattern;

/** A workstation recipe that can only be made in a given environment, such as near water. */
public class EnvironmentEitherAmountRecipe4x<C extends Container> extends EitherAmountRecipe4x<C> {
    private final Environment environment;

    public EnvironmentEitherAmountRecipe4x(ResourceLocation id, RecipeType<?> type,
                                           Either<PortShapedRecipePattern, List<Ingredient>> either, ItemStack result,
                                           Environment environment) {
        super(id, type, either, result);
        this.environment = environment;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /** The blocks (by id) that must be near the workstation. */
    public record Environment(List<ResourceLocation> nearbyBlocks) {
        /** One line per block: "Requires <block> nearby". */
        public List<Component> toDescriptions() {
            return nearbyBlocks.stream()
                    .<Component>map(block -> Component.m_237110_("recipe.confluence_magic_lib.environment.nearby",
                            Component.m_237115_("block." + block.m_135827_() + "." + block.m_135815_())))
                    .toList();
        }
    }
}
