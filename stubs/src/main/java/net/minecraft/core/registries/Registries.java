// Stand-in for Minecraft's Registries (net.minecraft.core.registries.Registries): the registry keys this mod uses.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

public final class Registries {
    /** ITEM */
    public static final ResourceKey<Registry<Item>> f_256913_ = key("item");
    /** ATTRIBUTE (not named by the mod; key of BuiltInRegistries.f_256951_) */
    public static final ResourceKey<Registry<Attribute>> ATTRIBUTE = key("attribute");
    /** MOB_EFFECT (not named by the mod; key of BuiltInRegistries.MOB_EFFECT) */
    public static final ResourceKey<Registry<MobEffect>> MOB_EFFECT = key("mob_effect");
    /** ENTITY_TYPE (not named by the mod; key of BuiltInRegistries.ENTITY_TYPE) */
    public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPE = key("entity_type");

    private Registries() {
    }

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }
}
