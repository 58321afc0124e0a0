// Stand-in for Minecraft's BuiltInRegistries (net.minecraft.core.registries.BuiltInRegistries): the registries
// the mod reads, each a map-backed MappedRegistry (shared with Forge's ForgeRegistries).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /** ITEM (not named by the mod under an SRG name) */
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.f_256913_);
    /** ATTRIBUTE */
    public static final MappedRegistry<Attribute> f_256951_ = new MappedRegistry<>(Registries.ATTRIBUTE);
    /** MOB_EFFECT (not named by the mod under an SRG name) */
    public static final MappedRegistry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT);
    /** ENTITY_TYPE (not named by the mod under an SRG name) */
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);

    private BuiltInRegistries() {
    }
}
