// Stand-in for Minecraft's ArmorMaterial (net.minecraft.world.item.ArmorMaterial): the values ArmorItem builds its modifiers from.
package net.minecraft.world.item;

public interface ArmorMaterial {
    /** Armor points of a piece of the given type. */
    int getDefenseForType(ArmorItem.Type type);

    float getToughness();
}
