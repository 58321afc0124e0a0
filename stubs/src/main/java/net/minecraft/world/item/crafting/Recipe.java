// Stand-in for Minecraft's Recipe (net.minecraft.world.item.crafting.Recipe): only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;

/** A recipe over a container of kind C. */
public interface Recipe<C extends Container> {
    /** getId */
    ResourceLocation m_6423_();

    RecipeType<?> getType();
}
