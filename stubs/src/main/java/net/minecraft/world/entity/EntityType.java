// Stand-in for Minecraft's EntityType (net.minecraft.world.entity.EntityType): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

/** A kind of entity with its box size, registered in BuiltInRegistries.ENTITY_TYPE. */
public class EntityType<T extends Entity> {
    /** ITEM (not named by the mod) */
    public static final EntityType<ItemEntity> ITEM = register("item", 0.25F, 0.25F);
    /** PLAYER */
    public static final EntityType<Player> f_20532_ = register("player", 0.6F, 1.8F);

    private final float width;
    private final float height;

    public EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String path, float width, float height) {
        EntityType<T> type = new EntityType<>(width, height);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), type);
        return type;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.m_7981_(this));
    }
}
