// Stand-in for Confluence's PrefixUtils (org.confluence.mod.util.PrefixUtils): reads, rolls and stores the prefix of
// an ItemStack, and prices its reforge.
package org.confluence.mod.util;

import com.google.common.collect.ImmutableListMultimap;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.confluence.lib.common.LibAttributes;
import org.confluence.mod.common.component.ValueComponent;
import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.common.init.ModDataComponentTypes;
import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;
import org.mesdag.portlib.diff.IPortItemStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PrefixUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(PrefixUtils.class);
    /** Reforge cost of an item that cannot be reforged (0x3F3F3F3F). */
    public static final int UNREFORGEABLE_COST = 0x3F3F3F3F;
    /** Value of one item, in copper coins, when its stack carries no value component. */
    private static final int DEFAULT_VALUE = 50;
    /** Chance that a rolled bad prefix is discarded when the item first gets its prefix. */
    private static final float MERCY_CHANCE = 2.0F / 3.0F;
    private static final TagKey<Item> UNABLE_TO_APPLY_PREFIX = tag("unable_to_apply_prefix");
    /** The item tags naming a prefix type, tested in this order. */
    private static final Map<PrefixType, TagKey<Item>> TYPE_TAGS = Map.of(
            PrefixType.UNIVERSAL, tag("prefix_universal_only"),
            PrefixType.MELEE, tag("prefix_melee_only"),
            PrefixType.RANGED, tag("prefix_ranged_only"),
            PrefixType.MAGIC, tag("prefix_magic_only"),
            PrefixType.SUMMON, tag("prefix_summon_only"),
            PrefixType.ACCESSORY, tag("prefix_accessory_only"));

    private PrefixUtils() {
    }

    private static TagKey<Item> tag(String path) {
        return TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("confluence", path));
    }

    /** The prefix on the stack (an UNKNOWN-type one once the stack was found to take none), or null. */
    public static PrefixComponent getPrefix(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        return IPortItemStack.of(stack).get(ModDataComponentTypes.PREFIX);
    }

    /** The prefix type of the stack's item, from its prefix tags; UNKNOWN when it takes no prefix. */
    public static PrefixType getPrefixType(ItemStack stack) {
        if (stack.m_41619_() || stack.m_204117_(UNABLE_TO_APPLY_PREFIX)) {
            return PrefixType.UNKNOWN;
        }
        for (PrefixType type : PrefixType.values()) {
            TagKey<Item> tag = TYPE_TAGS.get(type);
            if (tag != null && stack.m_204117_(tag)) {
                return type;
            }
        }
        return PrefixType.UNKNOWN;
    }

    /** Whether the Goblin Tinkerer can reforge the stack. */
    public static boolean couldReforge(ItemStack stack) {
        return !stack.m_41619_() && getPrefixType(stack) != PrefixType.UNKNOWN;
    }

    /** Whether the stack still needs its first prefix. */
    public static boolean canInit(ItemStack stack) {
        return !stack.m_41619_() && getPrefix(stack) == null && getPrefixType(stack) != PrefixType.UNKNOWN;
    }

    /** Gives the stack its first prefix: a random one of its type, bad ones often discarded. */
    public static void initPrefix(RandomSource random, ItemStack stack) {
        createWithMercy(random, stack, getPrefixType(stack));
    }

    /** Rolls a prefix of the type; a bad one is discarded two times out of three, leaving no prefix. */
    public static PrefixComponent createWithMercy(RandomSource random, ItemStack stack, PrefixType type) {
        ModPrefix prefix = type.randomPrefix(random, stack);
        if (prefix == null || prefix.canBeMercy() && random.m_188501_() < MERCY_CHANCE) {
            unknown(stack);
            return null;
        }
        return setAndUpdate(stack, type, prefix);
    }

    /** Rolls and stores a random prefix of the stack's own type. */
    public static PrefixComponent random(RandomSource random, ItemStack stack) {
        return random(random, stack, getPrefixType(stack));
    }

    /** Rolls and stores a random prefix of the given type. */
    public static PrefixComponent random(RandomSource random, ItemStack stack, PrefixType type) {
        ModPrefix prefix = type.randomPrefix(random, stack);
        if (prefix == null) {
            unknown(stack);
            return null;
        }
        return setAndUpdate(stack, type, prefix);
    }

    /** Stores one of the highest-tier prefixes of the stack's type. */
    public static PrefixComponent best(RandomSource random, ItemStack stack) {
        PrefixType type = getPrefixType(stack);
        ModPrefix prefix = type.bestPrefix(random, stack);
        if (prefix == null) {
            unknown(stack);
            return null;
        }
        return setAndUpdate(stack, type, prefix);
    }

    /** Marks the stack as taking no prefix. */
    public static void unknown(ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        IPortItemStack.of(stack).set(ModDataComponentTypes.PREFIX, new PrefixComponent(PrefixType.UNKNOWN, "unknown",
                new AttributeModifiersValue(ImmutableListMultimap.of()), 0.0F, 0, 0, 0.0F));
    }

    /**
     * Stores the prefix's component on the stack and sets the stack's value afresh from the item's
     * base value and the prefix quality: the product of seven stat factors (damage, critical chance,
     * armor, toughness, health, mana cost, extra mana) of the prefix's own amounts, whose square is
     * the value multiplier. Without a stack, type or prefix the stack is marked as taking none.
     */
    public static PrefixComponent setAndUpdate(ItemStack stack, PrefixType type, ModPrefix modPrefix) {
        if (stack.m_41619_() || type == null || type == PrefixType.UNKNOWN || modPrefix == null) {
            unknown(stack);
            return null;
        }
        PrefixComponent component = modPrefix.createComponent(type, stack);
        int prefixId = ModPrefix.ID_MAP.inverse().getOrDefault(modPrefix, -1);
        float factor1 = factor(modPrefix, type, stack, 0);
        float factor2 = factor(modPrefix, type, stack, 1);
        float factor3 = factor(modPrefix, type, stack, 2);
        float factor4 = factor(modPrefix, type, stack, 3);
        float factor5 = factor(modPrefix, type, stack, 4);
        float factor6 = factor(modPrefix, type, stack, 5);
        float factor7 = factor(modPrefix, type, stack, 6);
        float quality = factor1 * factor2 * factor3 * factor4 * factor5 * factor6 * factor7;
        setValue(stack, quality);
        IPortItemStack.of(stack).set(ModDataComponentTypes.PREFIX, component);
        LOGGER.debug("Set prefix {} (id {}, type {}, quality {})", component.name(), prefixId, type, quality);
        return component;
    }

    /**
     * One stat factor of a prefix, 1 when the prefix leaves that stat alone: read from the component the
     * prefix builds itself, before any other mod moves its modifiers.
     */
    private static float factor(ModPrefix modPrefix, PrefixType type, ItemStack stack, int index) {
        PrefixComponent component = modPrefix.createComponent(type, stack);
        return switch (index) {
            case 0 -> 1.0F + furthest(
                    furthest(sum(component, LibAttributes.getAttackDamage().m_203334_()),
                            sum(component, LibAttributes.getRangedDamage().m_203334_())),
                    furthest(sum(component, LibAttributes.getMagicDamage().m_203334_()),
                            sum(component, LibAttributes.getSummonDamage().m_203334_())));
            case 1 -> 1.0F + 2.0F * sum(component, LibAttributes.criticalChanceAttribute());
            case 2 -> 1.0F + 0.05F * sum(component, Attributes.f_22284_);
            case 3 -> 1.0F + 0.05F * sum(component, Attributes.f_22285_);
            case 4 -> 1.0F + 0.01F * sum(component, Attributes.f_22276_);
            case 5 -> 1.0F - component.manaCost();
            default -> 1.0F + 0.005F * component.additionalMana();
        };
    }

    /** Of two damage sums, the one further from 0, so that a lowered damage is not lost to the untouched kinds. */
    private static float furthest(float first, float second) {
        return Math.abs(first) >= Math.abs(second) ? first : second;
    }

    private static float sum(PrefixComponent component, Attribute attribute) {
        float sum = 0.0F;
        for (AttributeModifier modifier : component.modifiers().get().get(attribute)) {
            sum += (float) modifier.m_22218_();
        }
        return sum;
    }

    /** Sets the value of one item: the item's own base value (a fresh stack's, else 50) times the quality squared. */
    private static void setValue(ItemStack stack, float quality) {
        int base = ValueComponent.getValue(new ItemStack(stack.m_41720_()), DEFAULT_VALUE, true);
        int value = Math.max(0, Math.round(base * quality * quality));
        IPortItemStack.of(stack).set(ModDataComponentTypes.VALUE, new ValueComponent(value));
    }

    /** The attribute value once the held stack's prefix modifiers for that attribute are applied to baseValue. */
    public static double heldItemContribution(ItemStack stack, double baseValue, Attribute attribute) {
        PrefixComponent component = getPrefix(stack);
        if (component == null) {
            return baseValue;
        }
        double value = baseValue;
        for (AttributeModifier modifier : component.modifiers().get().get(attribute)) {
            value += switch (modifier.m_22217_()) {
                case ADDITION -> modifier.m_22218_();
                case MULTIPLY_BASE -> modifier.m_22218_() * baseValue;
                case MULTIPLY_TOTAL -> modifier.m_22218_() * value;
            };
        }
        return value;
    }

    /** What the Goblin Tinkerer charges: a third of one item's value; UNREFORGEABLE_COST when it cannot reforge it. */
    public static int getReforgeCost(Player player, ItemStack stack) {
        if (!couldReforge(stack)) {
            return UNREFORGEABLE_COST;
        }
        return ValueComponent.getValue(stack, DEFAULT_VALUE, true) / 3;
    }
}
