/*
 * Keeps Confluence's two critical-chance attributes pointed at one configured replacement
 * attribute wherever Confluence reads them. The apply entry points store the replacement maps they
 * are handed in volatile fields and edit them in place when the feature is enabled.
 * applyForPlayerAttributes later replays both stored maps, once the target is registered, and then
 * adds the target to the event's entity attributes. Prefix handling rebuilds a replacement map
 * from the config on each call and rewrites a prefix component's modifiers, while summon weapons
 * get their critical-chance modifiers moved back to Magic Lib's id. Numeric scaling and id rules
 * come from CriticalChanceAttributePolicy, and Celestial Shell's NIGHT field is rewritten by
 * reflection behind a once-only flag.
 */
package com.telteto.core.attribute;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;
import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.item.summon.SummonerWeaponItem;
import org.confluence.mod.util.PrefixUtils;
import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;
import org.slf4j.Logger;

/**
 * Redirects Confluence's critical chance attributes (Magic Lib's generic
 * critical chance and Confluence's own crit chance) to the configured
 * replacement attribute, in the captured attribute maps, in prefix
 * components and in Celestial Shell's cached NIGHT modifiers.
 */
public final class ConfluenceCriticalChanceReplacementRegistry {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Magic Lib's generic critical chance id: the source redirected in the Holder-keyed map and in
     * Celestial Shell's NIGHT modifiers.
     */
    private static final ResourceLocation MAGIC_LIB_CRITICAL_CHANCE_ID =
            ResourceLocation.m_135820_(CriticalChanceAttributePolicy.MAGIC_LIB_CRITICAL_CHANCE);
    // Confluence's flat combat attribute.
    private static final ResourceLocation CONFLUENCE_MOD_CRITICAL_CHANCE_ID =
            ResourceLocation.m_135820_(CriticalChanceAttributePolicy.CONFLUENCE_CRITICAL_CHANCE);
    /**
     * Items with this tag count as summon weapons in isSummonWeaponStack even when their item is
     * not a SummonerWeaponItem.
     */
    private static final TagKey<Item> SUMMON_PREFIX_ONLY_TAG = TagKey.m_203882_(
            Registries.f_256913_, ResourceLocation.m_135820_("confluence:prefix_summon_only"));
    /**
     * Held as a string and loaded by reflection, so a missing class shows up as a
     * ClassNotFoundException, which is treated as nothing to rewrite.
     */
    private static final String CELESTIAL_SHELL_CLASS =
            "org.confluence.terra_curio.common.item.curio.combat.CelestialShell";

    /**
     * Last Holder-keyed map handed to apply, or null until then. Only the reference is stored, so
     * later replays edit the same map the caller passed in.
     */
    private static volatile Map<Holder<Attribute>, Holder<Attribute>> confluenceReplacements;
    /**
     * Last Attribute-keyed map handed to applyConfluence, held the same way so
     * applyForPlayerAttributes can replay it.
     */
    private static volatile Map<Attribute, Attribute> confluenceAttributeReplacements;
    /**
     * Set after a rewrite or when Celestial Shell is absent, and left false after a reflective
     * failure so the next call tries again.
     */
    private static boolean celestialShellNightModifiersRewritten;

    private ConfluenceCriticalChanceReplacementRegistry() {}

    /**
     * The map is stored before any check, so even when the feature is off or the target is not
     * registered yet, applyForPlayerAttributes can replay it later.
     */
    public static void apply(Map<Holder<Attribute>, Holder<Attribute>> replacements) {
        confluenceReplacements = replacements;
        LOGGER.debug("Confluence critical-chance replacement hook fired: enabled={}, target={}, mapSize={}",
                LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled(),
                LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute(),
                replacements.size());
        // The phase string only labels the log lines.
        applyConfigured(replacements, "LibAttributes.prepareReplacements");
    }

    /**
     * Reapplies the captured mappings, rewrites Celestial Shell's NIGHT
     * modifiers and adds the configured target to the player's attributes,
     * enabling client synchronization for ranged targets.
     */
    public static void applyForPlayerAttributes(EntityAttributeModificationEvent event) {
        // Checked first: when the feature is disabled, neither stored map is replayed and no
        // attribute is added.
        if (!LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled()) {
            LOGGER.debug("Confluence critical-chance replacement is disabled; skipping player attribute setup");
            return;
        }
        // Each volatile field is read once into a local, so the null check and the use see the
        // same map.
        Map<Attribute, Attribute> nativeReplacements = confluenceAttributeReplacements;
        if (nativeReplacements != null) {
            // Replaying through applyConfluence also stores the same reference in the field again.
            applyConfluence(nativeReplacements);
        }
        Map<Holder<Attribute>, Holder<Attribute>> replacements = confluenceReplacements;
        if (replacements != null) {
            // The replay covers the case where the target was not registered yet when apply first
            // ran, which applyConfigured logs as a later retry.
            applyConfigured(replacements, "EntityAttributeModificationEvent");
        } else {
            LOGGER.debug("LibAttributes.MAP was not captured; continuing with Confluence player attribute registration");
        }

        ResourceLocation targetId = ResourceLocation.m_135820_(
                LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
        if (targetId == null) {
            LOGGER.warn("Invalid Confluence critical chance replacement attribute '{}'; cannot add it to player attributes",
                    LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
            return;
        }
        // Resolved as a Holder because its value is needed both for the ranged-attribute check and
        // for the event.
        Holder<Attribute> target = ForgeRegistries.ATTRIBUTES.getHolder(targetId).orElse(null);
        if (target == null) {
            LOGGER.warn("Configured Confluence critical-chance replacement target '{}' is not registered during EntityAttributeModificationEvent",
                    targetId);
            return;
        }
        // Runs before the early return for confluence:crit_chance, so Celestial Shell is handled
        // in that case too. No rewrite happens when the target is Magic Lib's own attribute,
        // because configuredCriticalChanceReplacements returns an empty map when the target equals
        // the source.
        rewriteCelestialShellNightModifiers();
        // When the target is Confluence's own attribute, nothing more is done here; the log says
        // Confluence registers it itself.
        if (CONFLUENCE_MOD_CRITICAL_CHANCE_ID.equals(targetId)) {
            LOGGER.debug("Configured target {} is Confluence's source attribute; Confluence will register it normally",
                    targetId);
            return;
        }
        // Only RangedAttribute targets get this flag; other attribute types are still added below
        // without it.
        if (target.m_203334_() instanceof RangedAttribute rangedAttribute) {
            rangedAttribute.m_22084_(true);
            LOGGER.info("Enabled client synchronization for Confluence critical-chance replacement attribute {}",
                    targetId);
        }
        // Checked before adding so a target that is already registered for this entity type is not
        // added a second time.
        if (!event.has(EntityType.f_20532_, target.m_203334_())) {
            event.add(EntityType.f_20532_, target.m_203334_());
            LOGGER.info("Added Confluence critical-chance replacement attribute {} to player attributes", targetId);
        } else {
            LOGGER.debug("Confluence critical-chance replacement attribute {} is already present on players", targetId);
        }
    }

    /**
     * Edits the Holder-keyed map in place so that Magic Lib's critical chance maps to the
     * configured target. Returns true when that mapping holds after the call and false when the
     * step was skipped. Example: if last_one:crit_chance is registered and the map has no entry,
     * the map gains Magic Lib's id -> last_one:crit_chance and the method returns true. A second
     * call finds the entry, changes nothing and also returns true.
     */
    private static boolean applyConfigured(Map<Holder<Attribute>, Holder<Attribute>> replacements, String phase) {
        if (!LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled()) {
            LOGGER.debug("Confluence critical-chance replacement is disabled during {}", phase);
            return false;
        }
        ResourceLocation targetId = ResourceLocation.m_135820_(
                LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
        if (targetId == null) {
            LOGGER.warn("Invalid Confluence critical chance replacement attribute '{}'; leaving Confluence Magic Lib's mapping unchanged",
                    LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
            return false;
        }
        // Both ids are looked up before either is checked, and the source is checked first, so
        // each missing side gets its own warning.
        Holder<Attribute> source = ForgeRegistries.ATTRIBUTES.getHolder(MAGIC_LIB_CRITICAL_CHANCE_ID).orElse(null);
        Holder<Attribute> target = ForgeRegistries.ATTRIBUTES.getHolder(targetId).orElse(null);
        if (source == null) {
            LOGGER.warn("Confluence critical chance attribute '{}' is not registered during {}; cannot apply replacement",
                    MAGIC_LIB_CRITICAL_CHANCE_ID, phase);
            return false;
        }
        if (target == null) {
            LOGGER.warn("Configured Confluence critical chance target '{}' is not registered during {}; will retry after registry setup",
                    targetId, phase);
            return false;
        }
        // A target equal to the source would create a self-mapping, so any existing entry for the
        // source is removed instead of written.
        if (source.equals(target)) {
            replacements.remove(source);
            LOGGER.debug("Configured Confluence critical chance target {} is the source attribute; removed any self-mapping",
                    targetId);
            return false;
        }

        Holder<Attribute> current = replacements.get(source);
        // A null current, meaning no prior mapping, falls through to the put because target is
        // non-null here.
        if (target.equals(current)) {
            LOGGER.debug("Confluence critical-chance mapping is already active during {}: {} -> {}",
                    phase, MAGIC_LIB_CRITICAL_CHANCE_ID, targetId);
            return true;
        }
        replacements.put(source, target);
        LOGGER.info("Redirected Confluence critical chance {} to {} during {} (previous mapping: {})",
                MAGIC_LIB_CRITICAL_CHANCE_ID, targetId, phase, current);
        return true;
    }

    /**
     * Performs the same in-place edit as applyConfigured, but on the Attribute-keyed map, with
     * confluence:crit_chance as the source and no result. The map is stored before the enabled
     * check, so a disabled run still leaves it available for replay.
     */
    public static void applyConfluence(Map<Attribute, Attribute> replacements) {
        confluenceAttributeReplacements = replacements;
        LOGGER.debug("Confluence critical-chance mapping attempt: enabled={}, target={}, mapSize={}",
                LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled(),
                LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute(),
                replacements.size());
        if (!LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled()) return;
        ResourceLocation targetId = ResourceLocation.m_135820_(
                LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
        if (targetId == null) {
            LOGGER.warn("Invalid Confluence critical chance replacement attribute '{}'; leaving Confluence's mapping unchanged",
                    LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
            return;
        }
        Attribute source = ForgeRegistries.ATTRIBUTES.getValue(CONFLUENCE_MOD_CRITICAL_CHANCE_ID);
        Attribute target = ForgeRegistries.ATTRIBUTES.getValue(targetId);
        if (source == null) {
            LOGGER.warn("Confluence critical chance attribute '{}' is not registered; cannot apply replacement",
                    CONFLUENCE_MOD_CRITICAL_CHANCE_ID);
            return;
        }
        if (target == null) {
            LOGGER.warn("Configured Confluence critical chance target '{}' is not registered after Confluence loaded its attribute mappings",
                    targetId);
            return;
        }
        // Same self-mapping rule as in applyConfigured: the source's entry is removed rather than
        // mapped to itself.
        if (source.equals(target)) {
            replacements.remove(source);
            LOGGER.debug("Configured target {} is Confluence's source attribute; removed any self-mapping", targetId);
            return;
        }
        Attribute current = replacements.get(source);
        if (target.equals(current)) {
            LOGGER.debug("Confluence critical-chance mapping is already active: {} -> {}",
                    CONFLUENCE_MOD_CRITICAL_CHANCE_ID, targetId);
            return;
        }
        replacements.put(source, target);
        LOGGER.info("Redirected Confluence critical chance {} to {} after native mapping load (previous mapping: {})",
                CONFLUENCE_MOD_CRITICAL_CHANCE_ID, targetId, current);
    }

    /**
     * Builds a new immutable map from the given rules, where null counts as empty. When the
     * feature is enabled and the target is registered, each registered Confluence source is added
     * pointing at that target. Example: with input {} and last_one:crit_chance registered, the
     * result maps both confluence_magic_lib:generic.critical_chance and confluence:crit_chance to
     * it.
     */
    public static Map<Attribute, Attribute> mergeCriticalChanceReplacements(
            Map<Attribute, Attribute> replacements) {
        // The rules are copied into a HashMap so the caller's map, which may be immutable, is
        // never modified.
        Map<Attribute, Attribute> merged = new HashMap<>(replacements == null ? Map.<Attribute, Attribute>of() : replacements);
        if (!LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled()) {
            // Every exit returns Map.of() for an empty result and Map.copyOf otherwise, so callers
            // always get an unmodifiable map.
            return merged.isEmpty() ? Map.of() : Map.copyOf(merged);
        }

        ResourceLocation targetId = ResourceLocation.m_135820_(
                LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
        if (targetId == null) {
            LOGGER.warn("Invalid Confluence critical chance replacement attribute '{}'; preserving existing attribute rules",
                    LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
            return merged.isEmpty() ? Map.of() : Map.copyOf(merged);
        }

        // An unregistered target keeps the existing rules instead of failing; it is logged only at
        // debug as not registered yet.
        Attribute target = ForgeRegistries.ATTRIBUTES.getValue(targetId);
        if (target == null) {
            LOGGER.debug("Configured Confluence critical chance target '{}' is not registered yet; preserving existing attribute rules",
                    targetId);
            return merged.isEmpty() ? Map.of() : Map.copyOf(merged);
        }
        // The two calls use different source ids, so neither overwrites the other's entry.
        mergeCriticalChanceReplacement(merged, MAGIC_LIB_CRITICAL_CHANCE_ID, target);
        mergeCriticalChanceReplacement(merged, CONFLUENCE_MOD_CRITICAL_CHANCE_ID, target);
        return merged.isEmpty() ? Map.of() : Map.copyOf(merged);
    }

    /**
     * Turns both attributes into registry id strings, using null when an attribute is null or has
     * no id, and lets the policy choose the scale. Example: with the feature enabled, 0.05 moving
     * from confluence:crit_chance to last_one:crit_chance becomes 5.0. Moving 5.0 from
     * last_one:crit_chance back to a Confluence source gives 0.05, even when the feature is
     * disabled.
     */
    public static double scaleConfluenceModifierAmount(Attribute source, Attribute target, double amount) {
        ResourceLocation sourceId = source == null ? null : ForgeRegistries.ATTRIBUTES.getKey(source);
        ResourceLocation targetId = target == null ? null : ForgeRegistries.ATTRIBUTES.getKey(target);
        return CriticalChanceAttributePolicy.scaleConfluenceReplacementAmount(
                sourceId == null ? null : sourceId.toString(),
                targetId == null ? null : targetId.toString(),
                amount,
                LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled());
    }

    /**
     * The amount is scaled by 100 only when the feature is enabled and both the configured id and
     * the resolved attribute's id are last_one:crit_chance; for example, 0.04 becomes 4.0. Any
     * other case returns the amount unchanged.
     */
    public static double scaleConfiguredPrefixModifierAmount(Attribute resolvedAttribute, double amount) {
        ResourceLocation resolvedId = resolvedAttribute == null ? null : ForgeRegistries.ATTRIBUTES.getKey(resolvedAttribute);
        return CriticalChanceAttributePolicy.scaleConfiguredPrefixAmount(
                resolvedId == null ? null : resolvedId.toString(),
                LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute(),
                amount,
                LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled());
    }

    /**
     * A null component stays null. Summon weapons are checked before the enabled flag, so their
     * restoration runs even when replacement is disabled.
     */
    public static PrefixComponent remapPrefixComponent(ItemStack stack, PrefixComponent component) {
        if (component == null) return null;
        if (isSummonWeaponStack(stack)) {
            // Summon weapons keep their native Confluence prefix attributes.
            return restoreNativeSummonPrefixComponent(stack, component);
        }
        if (!LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled()) return component;
        // Passing an empty map yields only the configured critical-chance rules, which are rebuilt
        // from the config on every call.
        return remapPrefixComponent(component, mergeCriticalChanceReplacements(Map.of()));
    }

    /**
     * Puts source -> target only when the source id is registered, the target has an id, and the
     * policy's remap of the source id gives the target id. This holds for both Confluence source
     * ids when the target has an id. A target equal to the source removes the entry instead.
     */
    private static void mergeCriticalChanceReplacement(Map<Attribute, Attribute> replacements,
                                                       ResourceLocation sourceId,
                                                       Attribute target) {
        Attribute source = ForgeRegistries.ATTRIBUTES.getValue(sourceId);
        ResourceLocation targetId = target == null ? null : ForgeRegistries.ATTRIBUTES.getKey(target);
        if (source == null || targetId == null
                || !CriticalChanceAttributePolicy.remap(sourceId.toString(), targetId.toString())
                        .equals(targetId.toString())) {
            return;
        }
        if (source.equals(target)) {
            replacements.remove(source);
        } else {
            replacements.put(source, target);
        }
    }

    /**
     * Returns a single-entry map from the source to the configured target. It is empty when the
     * feature is disabled, when the configured id does not resolve, or when the target is the
     * source itself. The source is dereferenced once a target resolves, so it must be non-null;
     * the only caller checks this.
     */
    private static Map<Attribute, Attribute> configuredCriticalChanceReplacements(Attribute source) {
        if (!LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled()) return Map.of();
        ResourceLocation targetId = ResourceLocation.m_135820_(
                LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
        Attribute target = targetId == null ? null : ForgeRegistries.ATTRIBUTES.getValue(targetId);
        if (target == null || source.equals(target)) return Map.of();
        return Map.of(source, target);
    }

    /**
     * A null result means this method does not handle the request: the feature is disabled, the
     * stack is null or m_41619_, the target does not resolve, or the requested attribute is
     * neither the target nor one of the two Confluence sources. Otherwise the stack's prefix
     * modifiers on any of those three attributes are folded into baseValue, so a modifier on
     * either source counts toward the target.
     */
    public static Double mappedCriticalChanceContribution(ItemStack stack,
                                                          double baseValue,
                                                          Attribute requestedAttribute) {
        if (!LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled() || stack == null
                || stack.m_41619_()) return null;
        ResourceLocation targetId = ResourceLocation.m_135820_(
                LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
        Attribute target = targetId == null ? null : ForgeRegistries.ATTRIBUTES.getValue(targetId);
        Attribute magicLibSource = ForgeRegistries.ATTRIBUTES.getValue(MAGIC_LIB_CRITICAL_CHANCE_ID);
        Attribute confluenceSource = ForgeRegistries.ATTRIBUTES.getValue(CONFLUENCE_MOD_CRITICAL_CHANCE_ID);
        if (target == null || !isCriticalChanceAttribute(requestedAttribute, target, magicLibSource, confluenceSource)) {
            return null;
        }

        PrefixComponent component = PrefixUtils.getPrefix(stack);
        // A stack without a prefix contributes exactly its base value.
        if (component == null) return baseValue;
        double value = baseValue;
        // Multiply-base amounts are summed, while each multiply-total amount applies its own (1 +
        // amount) factor.
        double multiplyBase = 0.0D;
        double multiplyTotal = 1.0D;
        // As an attribute computes: additions first, multiply_base on that sum, then each multiply_total.
        for (Map.Entry<Attribute, AttributeModifier> entry : component.modifiers().get().entries()) {
            // Modifiers on unrelated attributes are skipped.
            if (!isCriticalChanceAttribute(entry.getKey(), target, magicLibSource, confluenceSource)) continue;
            AttributeModifier modifier = entry.getValue();
            switch (modifier.m_22217_()) {
                case ADDITION -> value += modifier.m_22218_();
                case MULTIPLY_BASE -> multiplyBase += modifier.m_22218_();
                case MULTIPLY_TOTAL -> multiplyTotal *= 1.0D + modifier.m_22218_();
            }
        }
        // Example: baseValue 0.1 with an addition of 0.05, a multiply-base of 0.5 and a
        // multiply-total of 0.2 gives (0.1 + 0.05) × 1.5 × 1.2 = 0.27.
        return value * (1.0D + multiplyBase) * multiplyTotal;
    }

    private static boolean isCriticalChanceAttribute(Attribute attribute,
                                                     Attribute target,
                                                     Attribute magicLibSource,
                                                     Attribute confluenceSource) {
        // A null attribute never matches, and a source that did not resolve is skipped.
        return attribute != null
                && (attribute.equals(target)
                || (magicLibSource != null && attribute.equals(magicLibSource))
                || (confluenceSource != null && attribute.equals(confluenceSource)));
    }

    /**
     * Resolves the configured replacement attribute and moves the critical-chance modifiers of
     * Confluence's mob effects onto it; an unknown id hands null, which the remapper ignores.
     */
    public static void remapMobEffectCriticalChance() {
        // No enabled check is made here, so the remapper is called whatever the feature flag says.
        ResourceLocation targetId = ResourceLocation.m_135820_(
                LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
        MobEffectCriticalChanceRemapper.remap(targetId == null ? null : ForgeRegistries.ATTRIBUTES.getValue(targetId));
    }

    /**
     * Rewrites Terra Curio Celestial Shell's cached NIGHT modifiers from Magic
     * Lib's critical chance to the configured target. Runs at most once unless
     * the reflective access fails.
     */
    public static void rewriteCelestialShellNightModifiers() {
        // The flag is checked first, so calls after a success, or after finding the class absent,
        // return at once.
        if (celestialShellNightModifiersRewritten
                || !LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled()) return;
        Attribute source = ForgeRegistries.ATTRIBUTES.getValue(MAGIC_LIB_CRITICAL_CHANCE_ID);
        Map<Attribute, Attribute> replacements = source == null
                ? Map.of()
                : configuredCriticalChanceReplacements(source);
        // Nothing is rewritten when Magic Lib's attribute is unregistered, the feature is off, the
        // target does not resolve, or the target equals the source.
        if (replacements.isEmpty()) return;
        Attribute target = replacements.get(source);

        try {
            // Passing true runs the class's static initialization, so NIGHT already holds its
            // value when it is read.
            Class<?> shellClass = Class.forName(CELESTIAL_SHELL_CLASS,
                    true, ConfluenceCriticalChanceReplacementRegistry.class.getClassLoader());
            Field nightField = shellClass.getDeclaredField("NIGHT");
            nightField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Multimap<Attribute, AttributeModifier> current =
                    (Multimap<Attribute, AttributeModifier>) nightField.get(null);
            Multimap<Attribute, AttributeModifier> updated =
                    AttributeModifierRemapper.remapIntrinsic(replacements, current);
            // Identity comparison: getting the same instance back means nothing needed moving, so
            // the field is written only when a new multimap is returned.
            if (updated != current) {
                nightField.set(null, updated);
                LOGGER.info("Rewrote Celestial Shell's cached NIGHT modifiers: {} -> {}",
                        MAGIC_LIB_CRITICAL_CHANCE_ID, ForgeRegistries.ATTRIBUTES.getKey(target));
            } else {
                LOGGER.info("Celestial Shell's cached NIGHT modifiers already use {} (source key present: {})",
                        ForgeRegistries.ATTRIBUTES.getKey(target), current.containsKey(source));
            }
            // The rewrite is marked done in both the changed and the unchanged case.
            celestialShellNightModifiersRewritten = true;
        } catch (ClassNotFoundException exception) {
            LOGGER.debug("Terra Curio Celestial Shell is not present; skipping NIGHT modifier rewrite");
            celestialShellNightModifiersRewritten = true;
        } catch (ReflectiveOperationException | SecurityException exception) {
            // Leave the modifiers unchanged; a later call retries.
            LOGGER.error("Unable to rewrite Terra Curio Celestial Shell's cached NIGHT modifiers", exception);
        }
    }

    /**
     * Same as mergeCriticalChanceReplacements, including the copy of the input and the
     * unmodifiable result.
     */
    public static Map<Attribute, Attribute> mergePrefixRules(Map<Attribute, Attribute> replacements) {
        return mergeCriticalChanceReplacements(replacements);
    }

    /**
     * Returns the same component instance when there are no rules or the remapper returns the
     * original multimap, which lets callers test restored != component for a change. A changed
     * multimap is frozen with ImmutableListMultimap.copyOf before it goes into a new component.
     */
    private static PrefixComponent remapPrefixComponent(PrefixComponent component,
                                                         Map<Attribute, Attribute> replacements) {
        if (replacements.isEmpty()) return component;
        ImmutableListMultimap<Attribute, AttributeModifier> originalModifiers = component.modifiers().get();
        Multimap<Attribute, AttributeModifier> remappedModifiers =
                AttributeModifierRemapper.remapPrefix(replacements, originalModifiers);
        if (remappedModifiers == originalModifiers) return component;
        return PrefixAttributeReplacementRegistry.copyWithModifiers(component,
                new AttributeModifiersValue(ImmutableListMultimap.copyOf(remappedModifiers)));
    }

    /**
     * Builds a map for this component that sends each modifier attribute the policy maps back,
     * namely either Confluence source or the configured target, to Magic Lib's critical chance.
     * Example: with target last_one:crit_chance, modifiers on last_one:crit_chance and
     * confluence:crit_chance are both rekeyed to confluence_magic_lib:generic.critical_chance. A
     * modifier already on Magic Lib's id is skipped as unchanged.
     */
    private static PrefixComponent restoreNativeSummonPrefixComponent(ItemStack stack,
                                                                      PrefixComponent component) {
        String configuredTargetId = LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute();
        // A null configured id leaves the component as it is.
        if (configuredTargetId == null) return component;
        Map<Attribute, Attribute> replacements = new HashMap<>();
        for (Attribute attribute : component.modifiers().get().keySet()) {
            ResourceLocation currentId = ForgeRegistries.ATTRIBUTES.getKey(attribute);
            // Attributes with no registry id cannot be matched against policy ids, so they are
            // skipped.
            if (currentId == null) continue;
            String nativeId = CriticalChanceAttributePolicy
                    .restoreNativeSummonPrefixAttribute(currentId.toString(), configuredTargetId);
            if (nativeId == null || nativeId.equals(currentId.toString())) continue;
            ResourceLocation nativeLocation = ResourceLocation.m_135820_(nativeId);
            Attribute nativeAttribute = nativeLocation == null
                    ? null : ForgeRegistries.ATTRIBUTES.getValue(nativeLocation);
            // Ids that do not resolve, and mappings onto the same attribute, are left out.
            if (nativeAttribute != null && !nativeAttribute.equals(attribute)) {
                replacements.put(attribute, nativeAttribute);
            }
        }
        if (replacements.isEmpty()) return component;

        PrefixComponent restored = remapPrefixComponent(component, replacements);
        // The log entry is written only when the remap actually produced a new component.
        if (restored != component) {
            LOGGER.debug("Restored native summon prefix item={} prefix={} attributeRestorations={}",
                    ForgeRegistries.ITEMS.getKey(stack.m_41720_()), component.name(),
                    replacements.entrySet().stream()
                            .map(entry -> ForgeRegistries.ATTRIBUTES.getKey(entry.getKey()) + "->"
                                    + ForgeRegistries.ATTRIBUTES.getKey(entry.getValue()))
                            .toList());
        }
        return restored;
    }

    /**
     * True for a non-null, non-m_41619_ stack whose item is a SummonerWeaponItem or that has the
     * prefix_summon_only tag. remapPrefixComponent uses this result to choose between restoring
     * native ids and redirecting them.
     */
    public static boolean isSummonWeaponStack(ItemStack stack) {
        return stack != null && !stack.m_41619_()
                && (stack.m_41720_() instanceof SummonerWeaponItem || stack.m_204117_(SUMMON_PREFIX_ONLY_TAG));
    }

}
