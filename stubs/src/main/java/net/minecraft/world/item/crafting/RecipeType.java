// Stand-in for Minecraft's RecipeType (net.minecraft.world.item.crafting.RecipeType): only the members this mod calls.
package net.minecraft.world.item.crafting;

/** A kind of recipe; recipes are grouped by it. */
public interface RecipeType<T extends Recipe<?>> {
    /** A type that prints as its id. */
    static <T extends Recipe<?>> RecipeType<T> simple(String id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id;
            }
        };
    }
}
