// Stand-in for Confluence's ModPrefix (org.confluence.mod.common.component.prefix.ModPrefix): a prefix an item can
// roll, the shared id map of all prefixes, and the small native set of prefixes (Native).
package org.confluence.mod.common.component.prefix;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableListMultimap;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.confluence.lib.common.LibAttributes;
import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;

/** A prefix: its name, tier (rarity steps), value bonus, and the component it puts on a stack. */
public interface ModPrefix {
    /** Every known prefix by its menu id (the id the reforge menu syncs); native prefixes hold 1..N. */
    BiMap<Integer, ModPrefix> ID_MAP = Native.register(HashBiMap.create());

    String name();

    /** Whether the prefix is a bad one that a first roll may discard ("mercy"). */
    boolean canBeMercy();

    ResourceLocation getModifierId();

    /** Rarity steps the prefix adds to its item; negative for bad prefixes. */
    int tier();

    /** The item value bonus: 0.15 means the item is worth 15% more. */
    float value();

    /** Builds the component stored on a stack of the given prefix type. */
    PrefixComponent createComponent(PrefixType type, ItemStack stack);

    /**
     * A native prefix. damage scales the damage of the prefix type (all four damage kinds for
     * universal and accessory use), criticalChance (on the lib's own critical chance) and armor are added flat.
     */
    record Native(String name, int tier, float value, boolean canBeMercy, float damage, float criticalChance,
                  float armor, float manaCost, int additionalMana) implements ModPrefix {
        public static final Native KEEN = new Native("keen", 1, 0.12F, false, 0.0F, 0.03F, 0.0F, 0.0F, 0);
        public static final Native SUPERIOR = new Native("superior", 2, 0.36F, false, 0.10F, 0.03F, 0.0F, 0.0F, 0);
        public static final Native GODLY = new Native("godly", 2, 0.60F, false, 0.15F, 0.05F, 0.0F, 0.0F, 0);
        public static final Native DAMAGED = new Native("damaged", -1, -0.28F, true, -0.15F, 0.0F, 0.0F, 0.0F, 0);
        public static final Native BROKEN = new Native("broken", -2, -0.51F, true, -0.30F, 0.0F, 0.0F, 0.0F, 0);

        public static final Native LEGENDARY = new Native("legendary", 2, 0.75F, false, 0.17F, 0.05F, 0.0F, 0.0F, 0);
        public static final Native SAVAGE = new Native("savage", 1, 0.25F, false, 0.10F, 0.0F, 0.0F, 0.0F, 0);
        public static final Native DULL = new Native("dull", -1, -0.28F, true, -0.15F, 0.0F, 0.0F, 0.0F, 0);

        public static final Native UNREAL = new Native("unreal", 2, 0.70F, false, 0.15F, 0.05F, 0.0F, 0.0F, 0);
        public static final Native SIGHTED = new Native("sighted", 1, 0.36F, false, 0.10F, 0.03F, 0.0F, 0.0F, 0);
        public static final Native AWFUL = new Native("awful", -1, -0.28F, true, -0.15F, 0.0F, 0.0F, 0.0F, 0);

        public static final Native MYTHICAL = new Native("mythical", 2, 0.80F, false, 0.15F, 0.05F, 0.0F, -0.10F, 0);
        public static final Native MYSTIC = new Native("mystic", 1, 0.45F, false, 0.10F, 0.0F, 0.0F, -0.15F, 0);
        public static final Native INEPT = new Native("inept", -1, -0.20F, true, 0.0F, 0.0F, 0.0F, 0.10F, 0);

        public static final Native FABLED = new Native("fabled", 2, 0.60F, false, 0.15F, 0.05F, 0.0F, 0.0F, 0);
        public static final Native RUTHLESS = new Native("ruthless", 1, 0.30F, false, 0.18F, 0.0F, 0.0F, 0.0F, 0);
        public static final Native LAZY = new Native("lazy", -1, -0.15F, true, -0.08F, 0.0F, 0.0F, 0.0F, 0);

        public static final Native WARDING = new Native("warding", 2, 0.44F, false, 0.0F, 0.0F, 4.0F, 0.0F, 0);
        public static final Native ARCANE = new Native("arcane", 1, 0.21F, false, 0.0F, 0.0F, 0.0F, 0.0F, 20);
        public static final Native LUCKY = new Native("lucky", 2, 0.40F, false, 0.0F, 0.04F, 0.0F, 0.0F, 0);
        public static final Native MENACING = new Native("menacing", 2, 0.40F, false, 0.04F, 0.0F, 0.0F, 0.0F, 0);

        static final List<ModPrefix> UNIVERSAL = List.of(KEEN, SUPERIOR, GODLY, DAMAGED, BROKEN);
        static final List<ModPrefix> MELEE = List.of(LEGENDARY, SAVAGE, DULL);
        static final List<ModPrefix> RANGED = List.of(UNREAL, SIGHTED, AWFUL);
        static final List<ModPrefix> MAGIC = List.of(MYTHICAL, MYSTIC, INEPT);
        static final List<ModPrefix> SUMMON = List.of(FABLED, RUTHLESS, LAZY);
        static final List<ModPrefix> ACCESSORY = List.of(WARDING, ARCANE, LUCKY, MENACING);

        /** Puts every native prefix into the map under ids 1, 2, 3... in the order above. */
        private static BiMap<Integer, ModPrefix> register(BiMap<Integer, ModPrefix> map) {
            for (List<ModPrefix> group : List.of(UNIVERSAL, MELEE, RANGED, MAGIC, SUMMON, ACCESSORY)) {
                for (ModPrefix prefix : group) {
                    map.put(map.size() + 1, prefix);
                }
            }
            return map;
        }

        @Override
        public ResourceLocation getModifierId() {
            return ResourceLocation.fromNamespaceAndPath("confluence", "prefix/" + name);
        }

        @Override
        public PrefixComponent createComponent(PrefixType type, ItemStack stack) {
            ImmutableListMultimap.Builder<Attribute, AttributeModifier> modifiers = ImmutableListMultimap.builder();
            if (damage != 0.0F) {
                for (Attribute attribute : damageAttributes(type)) {
                    add(modifiers, attribute, damage, AttributeModifier.Operation.MULTIPLY_TOTAL);
                }
            }
            if (criticalChance != 0.0F) {
                add(modifiers, LibAttributes.criticalChanceAttribute(), criticalChance,
                        AttributeModifier.Operation.ADDITION);
            }
            if (armor != 0.0F) {
                add(modifiers, Attributes.f_22284_, armor, AttributeModifier.Operation.ADDITION);
            }
            return new PrefixComponent(type, name, new AttributeModifiersValue(modifiers.build()),
                    manaCost, additionalMana, tier, value);
        }

        private static List<Attribute> damageAttributes(PrefixType type) {
            return switch (type) {
                case MELEE -> List.of(LibAttributes.getAttackDamage().m_203334_());
                case RANGED -> List.of(LibAttributes.getRangedDamage().m_203334_());
                case MAGIC -> List.of(LibAttributes.getMagicDamage().m_203334_());
                case SUMMON -> List.of(LibAttributes.getSummonDamage().m_203334_());
                default -> List.of(LibAttributes.getAttackDamage().m_203334_(),
                        LibAttributes.getRangedDamage().m_203334_(),
                        LibAttributes.getMagicDamage().m_203334_(),
                        LibAttributes.getSummonDamage().m_203334_());
            };
        }

        /** Adds one modifier whose id is fixed by the prefix and the attribute's position. */
        private void add(ImmutableListMultimap.Builder<Attribute, AttributeModifier> modifiers, Attribute attribute,
                         double amount, AttributeModifier.Operation operation) {
            String path = getModifierId().m_135815_();
            String seed = getModifierId() + "/" + attribute.m_22087_();
            UUID id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
            modifiers.put(attribute, new AttributeModifier(id, path, amount, operation));
        }
    }
}
