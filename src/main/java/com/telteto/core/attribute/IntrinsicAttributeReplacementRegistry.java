/*
 * Holds the intrinsic attribute replacement rules loaded from a JSON config file and applies them
 * to the default modifiers of armor, sword, digger and trident items. Until load() has run, or
 * while the config switch is off, getReplacements returns an empty map. applyToRegisteredItems
 * walks every registered item, merges in the critical-chance replacements, and writes remapped
 * modifiers through mixin accessors, each time starting from a copy cached on the item's first
 * rewrite. remapAttributes is the shared remapping entry point, and the curio event handlers call
 * it too.
 */
package com.telteto.core.attribute;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;
import com.telteto.core.config.LastOneCoreConfig;
import com.telteto.core.mixin.ArmorItemAttributeAccessor;
import com.telteto.core.mixin.DiggerItemAttributeAccessor;
import com.telteto.core.mixin.SwordItemAttributeAccessor;
import com.telteto.core.mixin.TridentItemAttributeAccessor;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

public final class IntrinsicAttributeReplacementRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Identity-keyed cache of each item's untouched default modifiers. Once an item is cached, it
     * is processed on every pass, even when its replacement map is empty.
     */
    private static final Map<Item, Multimap<Attribute, AttributeModifier>> ORIGINAL_DEFAULT_ATTRIBUTES = new IdentityHashMap<>();
    /**
     * The rule set is swapped wholesale on load, and volatile makes the new reference visible to
     * other threads.
     */
    private static volatile AttributeReplacementRuleSet rules = AttributeReplacementRuleSet.empty();
    private static volatile boolean loaded;

    private IntrinsicAttributeReplacementRegistry() {
    }

    public static void load() {
        Path configFile = FMLPaths.CONFIGDIR.get()
                .resolve("last_one_core")
                .resolve("intrinsic_attribute_replacements.json");
        rules = AttributeReplacementRuleSet.load(configFile, "/intrinsic_attribute_replacements.json");
        // This is written after rules, so a thread that reads loaded as true also sees the new
        // rule set.
        loaded = true;
    }

    public static void applyToRegisteredItems() {
        int changedItems = 0;

        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            Map<Attribute, Attribute> replacements = ConfluenceCriticalChanceReplacementRegistry.mergeCriticalChanceReplacements(
                    getReplacements(item)
            );
            // Items with no rules that were never rewritten are skipped. A cached item still goes
            // through, so a change in rules is re-evaluated against its baseline.
            if (replacements.isEmpty() && !ORIGINAL_DEFAULT_ATTRIBUTES.containsKey(item)) {
                continue;
            }

            boolean changed = false;
            // Only the first matching accessor is used, in the order armor, sword, digger,
            // trident. Items matching none are left alone.
            if (item instanceof ArmorItemAttributeAccessor accessor) {
                changed |= replaceDefaultModifiers(
                        item,
                        accessor.lastOneCore$getDefaultModifiers(),
                        accessor::lastOneCore$setDefaultModifiers,
                        replacements
                );
            } else if (item instanceof SwordItemAttributeAccessor swordAccessor) {
                changed |= replaceDefaultModifiers(
                        item,
                        swordAccessor.lastOneCore$getDefaultModifiers(),
                        swordAccessor::lastOneCore$setDefaultModifiers,
                        replacements
                );
            } else if (item instanceof DiggerItemAttributeAccessor diggerAccessor) {
                changed |= replaceDefaultModifiers(
                        item,
                        diggerAccessor.lastOneCore$getDefaultModifiers(),
                        diggerAccessor::lastOneCore$setDefaultModifiers,
                        replacements
                );
            } else if (item instanceof TridentItemAttributeAccessor tridentAccessor) {
                changed |= replaceDefaultModifiers(
                        item,
                        tridentAccessor.lastOneCore$getDefaultModifiers(),
                        tridentAccessor::lastOneCore$setDefaultModifiers,
                        replacements
                );
            }

            if (changed) {
                changedItems++;
            }
        }

        if (changedItems > 0) {
            LOGGER.info("Applied intrinsic attribute replacements to {} registered items", changedItems);
        }
    }

    public static Map<Attribute, Attribute> getReplacements(Item item) {
        // The loaded flag and the config switch are checked on every call, so turning the switch
        // off makes later passes remap with an empty map.
        if (!loaded || !LastOneCoreConfig.isIntrinsicAttributeReplacementEnabled()) {
            return Map.of();
        }

        return rules.getReplacements(item);
    }

    public static Multimap<Attribute, AttributeModifier> remapAttributes(
            Map<Attribute, Attribute> replacements,
            Multimap<Attribute, AttributeModifier> modifiers
    ) {
        return AttributeModifierRemapper.remapIntrinsic(replacements, modifiers);
    }

    private static boolean replaceDefaultModifiers(
            Item item,
            Multimap<Attribute, AttributeModifier> current,
            Consumer<Multimap<Attribute, AttributeModifier>> setter,
            Map<Attribute, Attribute> replacements
    ) {
        // The first call copies the current modifiers as the baseline, and later calls remap from
        // that copy rather than from the rewritten map. For example, if a rule maps A to B, the
        // baseline stays {A: m} while the item holds {B: m}.
        Multimap<Attribute, AttributeModifier> original = ORIGINAL_DEFAULT_ATTRIBUTES.computeIfAbsent(
                item,
                ignored -> ImmutableListMultimap.copyOf(current)
        );
        Multimap<Attribute, AttributeModifier> updated = remapAttributes(replacements, original);
        // When nothing differs, the method returns false without calling the setter, so the caller
        // counts only items whose modifiers were replaced.
        if (updated.equals(current)) {
            return false;
        }

        setter.accept(updated);
        return true;
    }
}
