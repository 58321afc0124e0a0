// Stand-in for Confluence Magic Lib's LibAttributes (org.confluence.lib.common.LibAttributes): only the members this mod calls.
package org.confluence.lib.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.confluence.lib.ConfluenceMagicLib;

/**
 * The lib's combat attributes (ranged, magic and summon damage multipliers, critical chance as a
 * fraction, max mana) and the replacement map: a getter hands out the attribute an entry of MAP
 * redirects it to, so another mod's equivalent attribute can take a lib attribute's place.
 */
public final class LibAttributes {
    private static final ResourceLocation CRITICAL_CHANCE = id("generic.critical_chance");
    private static final ResourceLocation RANGED_DAMAGE = id("generic.ranged_damage");
    private static final ResourceLocation MAGIC_DAMAGE = id("generic.magic_damage");
    private static final ResourceLocation SUMMON_DAMAGE = id("player.summon_damage");
    /** Id of the max mana attribute, which ConfluenceMagicLib.MAX_MANA names. */
    public static final ResourceLocation MAX_MANA = id("player.max_mana");

    /** Lib attribute to the attribute used in its place; emptied by prepareReplacements, then filled by mods. */
    private static final Map<Holder<Attribute>, Holder<Attribute>> MAP = new HashMap<>();

    private LibAttributes() {
    }

    /** Registers the lib's attributes (done once, when the lib is constructed). */
    public static void register() {
        register(CRITICAL_CHANCE, 0.0D, 0.0D, 1.0D);
        register(RANGED_DAMAGE, 1.0D, 0.0D, 1024.0D);
        register(MAGIC_DAMAGE, 1.0D, 0.0D, 1024.0D);
        register(SUMMON_DAMAGE, 1.0D, 0.0D, 1024.0D);
        register(MAX_MANA, 20.0D, 0.0D, 1024.0D);
    }

    /** The lib attributes every player has. */
    public static List<Attribute> playerAttributes() {
        return List.of(holder(CRITICAL_CHANCE).m_203334_(), holder(RANGED_DAMAGE).m_203334_(),
                holder(MAGIC_DAMAGE).m_203334_(), holder(SUMMON_DAMAGE).m_203334_(), holder(MAX_MANA).m_203334_());
    }

    /**
     * Starts the replacement map afresh, once every attribute is registered: no lib attribute is
     * replaced until a mod puts an entry in.
     */
    public static void prepareReplacements() {
        MAP.clear();
    }

    /** Melee damage is the game's attack damage. */
    public static Holder<Attribute> getAttackDamage() {
        return replaced(BuiltInRegistries.f_256951_.holderOf(Attributes.ATTACK_DAMAGE));
    }

    public static Holder<Attribute> getRangedDamage() {
        return replaced(RANGED_DAMAGE);
    }

    public static Holder<Attribute> getMagicDamage() {
        return replaced(MAGIC_DAMAGE);
    }

    public static Holder<Attribute> getSummonDamage() {
        return replaced(SUMMON_DAMAGE);
    }

    public static Holder<Attribute> getCriticalChance() {
        return replaced(CRITICAL_CHANCE);
    }

    /** The lib's own registered critical chance, which getCriticalChance hands out unless MAP redirects it. */
    public static Attribute criticalChanceAttribute() {
        return holder(CRITICAL_CHANCE).m_203334_();
    }

    private static Holder<Attribute> replaced(ResourceLocation id) {
        return replaced(holder(id));
    }

    private static Holder<Attribute> replaced(Holder<Attribute> holder) {
        return MAP.getOrDefault(holder, holder);
    }

    private static Holder<Attribute> holder(ResourceLocation id) {
        return BuiltInRegistries.f_256951_.getHolder(id)
                .orElseThrow(() -> new IllegalStateException("Attribute " + id + " is not registered"));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ConfluenceMagicLib.MODID, path);
    }

    private static void register(ResourceLocation id, double defaultValue, double min, double max) {
        BuiltInRegistries.f_256951_.register(id, new RangedAttribute(
                "attribute.name." + id.m_135827_() + "." + id.m_135815_(), defaultValue, min, max).m_22084_(true));
    }
}
