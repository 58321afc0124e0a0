// Stand-in for Minecraft's Items (net.minecraft.world.item.Items): only the air item, which empty stacks hold.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /** AIR: the item of an empty stack */
    public static final Item AIR = new Item(new Item.Properties());

    static {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", "air"), AIR);
    }

    private Items() {
    }
}
