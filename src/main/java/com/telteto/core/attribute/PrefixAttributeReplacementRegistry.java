/*
 * Holds the prefix attribute replacement rules loaded from a config file and applies them when a
 * Confluence prefix is newly resolved for a stack. remapNewPrefix merges the per-item rules, gated
 * by a config switch, with the critical-chance prefix rules, then remaps the prefix's modifier
 * multimap. When anything changed, it rebuilds the component reflectively, so either constructor
 * shape works.
 */
package com.telteto.core.attribute;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;
import com.telteto.core.config.LastOneCoreConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;

/**
 * Remaps the attributes of a newly resolved Confluence prefix using the configured replacement rules.
 */
public final class PrefixAttributeReplacementRegistry {

    /**
     * Both fields are volatile so a rule set swapped in by load() is seen by other threads. rules
     * is written before loaded, so a reader that sees loaded as true also sees the new rules.
     */
    private static volatile AttributeReplacementRuleSet rules = AttributeReplacementRuleSet.empty();
    private static volatile boolean loaded;

    private PrefixAttributeReplacementRegistry() {
    }

    /**
     * Reads last_one_core/prefix_attribute_replacements.json under the config directory and passes
     * a resource path with the same file name alongside it. It can be called again to reload the
     * rules.
     */
    public static void load() {
        Path configFile = FMLPaths.CONFIGDIR.get()
                .resolve("last_one_core")
                .resolve("prefix_attribute_replacements.json");
        rules = AttributeReplacementRuleSet.load(configFile, "/prefix_attribute_replacements.json");
        loaded = true;
    }

    public static PrefixComponent remapNewPrefix(ItemStack stack, PrefixComponent component) {
        // Before load(), and for null or empty stacks, null components or summon weapons, the
        // prefix is returned unchanged.
        if (!loaded || component == null || stack == null || stack.m_41619_()
                || ConfluenceCriticalChanceReplacementRegistry.isSummonWeaponStack(stack)) {
            return component;
        }
        Map<Attribute, Attribute> replacements = getReplacements(stack.m_41720_());
        if (replacements.isEmpty()) {
            return component;
        }

        Multimap<Attribute, AttributeModifier> original = component.modifiers().get();
        Multimap<Attribute, AttributeModifier> remapped =
                AttributeModifierRemapper.remapPrefix(replacements, original);
        // Returns the input component when the remap produced the same instance or an equal
        // multimap, which avoids a needless copy.
        if (remapped == original || remapped.equals(original)) {
            return component;
        }

        return copyWithModifiers(component, new AttributeModifiersValue(ImmutableListMultimap.copyOf(remapped)));
    }

    private static Map<Attribute, Attribute> getReplacements(Item item) {
        // With the switch off or no item, the per-item rules are empty, but the critical-chance
        // prefix rules are still merged in.
        Map<Attribute, Attribute> replacements = LastOneCoreConfig.isPrefixAttributeReplacementEnabled() && item != null
                ? rules.getReplacements(item)
                : Map.of();
        return ConfluenceCriticalChanceReplacementRegistry.mergePrefixRules(replacements);
    }

    /**
     * Tries the seven-argument constructor first and falls back to the five-argument one only when
     * the first does not exist. Any other reflective failure becomes an IllegalStateException.
     */
    static PrefixComponent copyWithModifiers(PrefixComponent original, AttributeModifiersValue modifiers) {
        try {
            // Newer constructor that also carries tier and value.
            Constructor<PrefixComponent> constructor = PrefixComponent.class.getConstructor(PrefixType.class, String.class,
                    AttributeModifiersValue.class, float.class, int.class, int.class, float.class);
            // Missing accessors fall back to 0 for mana cost, additional mana and tier, and to 1
            // for value.
            return constructor.newInstance(original.type(), original.name(), modifiers,
                    getFloatProperty(original, "manaCost", 0f),
                    getIntProperty(original, "additionalMana", 0),
                    getIntProperty(original, "tier", 0),
                    getFloatProperty(original, "value", 1f));
        } catch (NoSuchMethodException ignored) {
            try {
                Constructor<PrefixComponent> constructor = PrefixComponent.class.getConstructor(PrefixType.class, String.class,
                        AttributeModifiersValue.class, float.class, int.class);
                return constructor.newInstance(original.type(), original.name(), modifiers,
                        getFloatProperty(original, "manaCost", 0f),
                        getIntProperty(original, "additionalMana", 0));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Unsupported Confluence PrefixComponent constructor", exception);
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to copy Confluence PrefixComponent", exception);
        }
    }

    private static int getIntProperty(Object target, String methodName, int fallback) {
        Object value = invokeProperty(target, methodName);
        return value instanceof Number number ? number.intValue() : fallback;
    }

    private static float getFloatProperty(Object target, String methodName, float fallback) {
        Object value = invokeProperty(target, methodName);
        return value instanceof Number number ? number.floatValue() : fallback;
    }

    /**
     * Returns null on any lookup or call failure, so callers use their fallback value.
     */
    private static Object invokeProperty(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }
}
