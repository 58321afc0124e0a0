// Stand-in for Minecraft's Attributes (net.minecraft.world.entity.ai.attributes.Attributes): the attributes this mod names,
// registered in BuiltInRegistries.f_256951_ under their usual ids.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = register("generic.max_health",
            new RangedAttribute("attribute.name.generic.max_health", 20.0D, 1.0D, 1024.0D).m_22084_(true));
    /** ARMOR */
    public static final Attribute f_22284_ = register("generic.armor",
            new RangedAttribute("attribute.name.generic.armor", 0.0D, 0.0D, 30.0D).m_22084_(true));
    /** ARMOR_TOUGHNESS */
    public static final Attribute f_22285_ = register("generic.armor_toughness",
            new RangedAttribute("attribute.name.generic.armor_toughness", 0.0D, 0.0D, 20.0D).m_22084_(true));

    /** ATTACK_DAMAGE (not named by the mod; used by weapon items) */
    public static final Attribute ATTACK_DAMAGE = register("generic.attack_damage",
            new RangedAttribute("attribute.name.generic.attack_damage", 2.0D, 0.0D, 2048.0D));
    /** ATTACK_SPEED (not named by the mod; used by weapon items) */
    public static final Attribute ATTACK_SPEED = register("generic.attack_speed",
            new RangedAttribute("attribute.name.generic.attack_speed", 4.0D, 0.0D, 1024.0D).m_22084_(true));

    private Attributes() {
    }

    private static Attribute register(String path, Attribute attribute) {
        BuiltInRegistries.f_256951_.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), attribute);
        return attribute;
    }
}
