/*
 * Rewrites the item default attribute maps that PortLib keeps, and keeps held-item critical-chance
 * modifiers on their replacement attributes. apply() reads each registered item's map through a
 * reflected field. It remaps that map from a cached original using the merged intrinsic and
 * critical-chance replacements, and writes back only maps that changed. It also registers, once, a
 * PortLib modifier-event listener that moves matching entries to their target attributes, plus
 * Forge equipment-change and player-tick listeners that add per-player fallback modifiers when a
 * target attribute lacks one. The fallback side remembers, per player, which modifiers it added so
 * that stale ones can be removed later.
 */
package com.telteto.core.attribute;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.util.PrefixUtils;
import org.mesdag.portlib.event.PortEventHandler;
import org.mesdag.portlib.event.PortEventPriority;
import org.mesdag.portlib.event.other.PortItemAttributeModifierEvent;
import org.mesdag.portlib.wrapper.common.extensions.IPortItemExtension;
import org.mesdag.portlib.wrapper.common.extensions.IPortItemStackExtension;
import org.mesdag.portlib.wrapper.world.entity.ai.attributes.PortAttributeModifier;
import org.mesdag.portlib.wrapper.world.item.component.PortItemAttributeModifiers;
import org.slf4j.Logger;

/**
 * Rewrites PortLib item default attribute maps using the configured replacements and remaps
 * critical-chance modifiers on held items, with a per-player fallback for missing modifiers.
 */
public final class PortLibItemAttributeRewriter {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Holds the first map seen for each item, keyed by identity. Later apply() calls remap from
     * this map rather than from one already rewritten, so repeated runs don't compound
     * replacements or scale amounts twice.
     */
    private static final Map<Item, PortItemAttributeModifiers> ORIGINALS = new IdentityHashMap<>();
    /**
     * Resolved once at class load. It is null when the field can't be found or opened, and in that
     * case apply() only registers listeners.
     */
    private static final Field DEFAULT_MODIFIERS_FIELD = findDefaultModifiersField();
    /**
     * Maps each player to the fallback modifiers this class added, keyed by their UUID. Weak keys
     * let a player object be collected without an explicit removal. Each sync replaces the whole
     * value, so it mirrors the last computed set.
     */
    private static final Map<ServerPlayer, Map<UUID, AppliedCriticalFallback>> ACTIVE_CRITICAL_FALLBACKS =
            new WeakHashMap<>();
    /**
     * Guarded by the synchronized registration method, so the listeners are added at most once.
     */
    private static boolean criticalChanceEventRegistered;

    /**
     * Keeps the original attribute, the attribute the modifier was added to, and the modifier
     * itself, so the fallback can be logged and later removed from the right instance.
     */
    private record AppliedCriticalFallback(
            Attribute source,
            Attribute attribute,
            AttributeModifier modifier
    ) {
    }
    /**
     * These counters cap info logging at five event rewrites and ten observed magic events for the
     * life of the process.
     */
    private static int loggedCriticalChanceEventRewrites;
    private static int loggedMagicModifierEvents;

    private PortLibItemAttributeRewriter() {
    }

    /**
     * Can be called more than once: registration is guarded by a flag, and remapping always starts
     * from ORIGINALS.
     */
    public static void apply() {
        // Listeners are registered before the field check, so held-item remapping and the fallback
        // still run when the storage field is missing.
        registerCriticalChanceEventRemapper();
        if (DEFAULT_MODIFIERS_FIELD == null) {
            LOGGER.error("PortLib is present, but its item attribute storage field could not be found");
            return;
        }

        int changedItems = 0;
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            PortItemAttributeModifiers current;
            try {
                current = (PortItemAttributeModifiers) DEFAULT_MODIFIERS_FIELD.get(item);
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException("Unable to read PortLib attributes for "
                        + ForgeRegistries.ITEMS.getKey(item), exception);
            }
            // Items without a PortLib map are left alone and are never cached.
            if (current == null) {
                continue;
            }

            // Only the first value seen is kept. After a first apply() writes a remapped map, a
            // second call still starts from the untouched map and produces the same result.
            PortItemAttributeModifiers original = ORIGINALS.computeIfAbsent(item, ignored -> current);
            PortItemAttributeModifiers updated = remap(
                    original,
                    ConfluenceCriticalChanceReplacementRegistry.mergeCriticalChanceReplacements(
                            IntrinsicAttributeReplacementRegistry.getReplacements(item))
            );
            // remap returns the original instance when nothing changed, so an unchanged item is an
            // identity hit and nothing is written.
            if (sameModifiers(current, updated)) {
                continue;
            }

            try {
                DEFAULT_MODIFIERS_FIELD.set(item, updated);
                changedItems++;
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException("Unable to rewrite PortLib attributes for "
                        + ForgeRegistries.ITEMS.getKey(item), exception);
            }
        }

        if (changedItems > 0) {
            LOGGER.info("Applied intrinsic attribute replacements to {} PortLib item attribute maps", changedItems);
        }
    }

    /**
     * The synchronized flag check makes a second call a no-op. The Forge listeners use LOWEST
     * priority and also receive cancelled events.
     */
    private static synchronized void registerCriticalChanceEventRemapper() {
        if (criticalChanceEventRegistered) {
            return;
        }
        PortEventHandler.addListener(
                PortEventPriority.LOWEST, true,
                PortItemAttributeModifierEvent.class,
                PortLibItemAttributeRewriter::remapCriticalChanceModifiers
        );
        MinecraftForge.EVENT_BUS.addListener(
                EventPriority.LOWEST,
                true,
                LivingEquipmentChangeEvent.class,
                PortLibItemAttributeRewriter::applyMissingHeldCriticalModifiers
        );
        MinecraftForge.EVENT_BUS.addListener(
                EventPriority.LOWEST,
                true,
                TickEvent.PlayerTickEvent.class,
                PortLibItemAttributeRewriter::synchronizePlayerHeldCriticalModifiers
        );
        criticalChanceEventRegistered = true;
        LOGGER.info("Registered PortLib held-item critical-chance remapping and player fallback");
    }

    private static void applyMissingHeldCriticalModifiers(
            LivingEquipmentChangeEvent event
    ) {
        // Only main-hand changes can alter which held-item fallbacks are needed, so other slots
        // are ignored.
        if (event.getSlot() != EquipmentSlot.MAINHAND) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            synchronizePlayerHeldCriticalModifiers(player);
        }
    }

    private static void synchronizePlayerHeldCriticalModifiers(TickEvent.PlayerTickEvent event) {
        // Both tick phases fire the event, so this limits the sync to one run per tick; the
        // ServerPlayer check limits it to the server side.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (event.player instanceof ServerPlayer player) {
            synchronizePlayerHeldCriticalModifiers(player);
        }
    }

    /**
     * Builds the set of fallbacks the current stack needs, removes earlier ones that are no longer
     * needed, adds the missing ones, then records the new set. Repeated calls with the same stack
     * add nothing new, because fallback ids are deterministic and only absent ones are added.
     */
    private static void synchronizePlayerHeldCriticalModifiers(ServerPlayer player) {
        ItemStack stack = player.m_21205_();
        Map<UUID, AppliedCriticalFallback> desiredFallbacks = new HashMap<>();

        // Prefixed or empty stacks produce an empty desired set, which removes any earlier
        // fallbacks below.
        if (!stack.m_41619_() && hasNoConfiguredPrefix(stack)) {
            Map<Attribute, Attribute> replacements = ConfluenceCriticalChanceReplacementRegistry
                    .mergeCriticalChanceReplacements(
                            IntrinsicAttributeReplacementRegistry.getReplacements(stack.m_41720_()));
            if (!replacements.isEmpty()) {
                PortItemAttributeModifiers portModifiers = IPortItemStackExtension.of(stack).getPortAttributeModifiers();
                // The stack's own PortLib modifiers are used first; the item defaults are used
                // only when the stack has none.
                if (portModifiers == null || portModifiers.modifiers().isEmpty()) {
                    portModifiers = IPortItemExtension.of(stack.m_41720_()).getDefaultPortAttributeModifiers(stack);
                }

                if (portModifiers != null) {
                    ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                    for (PortItemAttributeModifiers.Entry entry : portModifiers.modifiers()) {
                        // Only entries that apply to the main hand are considered.
                        if (!entry.slot().test(EquipmentSlot.MAINHAND)) {
                            continue;
                        }
                        Attribute source = entry.attribute().m_203334_();
                        Attribute target = replacements.get(source);
                        // An entry already on a target attribute has no mapping of its own, so it
                        // is treated as targeting itself. With a rule mapping A to B, an entry on
                        // B gets target B and can still receive a fallback on B.
                        if (target == null && replacements.containsValue(source)) {
                            target = source;
                        }
                        if (target == null) {
                            continue;
                        }

                        AttributeInstance targetInstance = player.m_21051_(target);
                        AttributeModifier sourceModifier =
                                entry.modifier().unwrap();
                        // Skipped when the player has no instance of the target, or when the
                        // lookup by the source modifier's id finds something there, so a modifier
                        // already present is not duplicated.
                        if (targetInstance == null
                                || targetInstance.m_22111_(sourceModifier.m_22209_()) != null) {
                            continue;
                        }

                        // The key ties the fallback to the item id and the source modifier id. For
                        // item a:b and modifier id X it reads
                        // last_one_core:portlib_held_critical:a:b:MAINHAND:X. nameUUIDFromBytes
                        // always turns the same key into the same UUID, so later ticks recognise
                        // the fallback added earlier.
                        String fallbackKey = "last_one_core:portlib_held_critical:" + itemId
                                + ":MAINHAND:" + sourceModifier.m_22209_();
                        UUID fallbackId = UUID.nameUUIDFromBytes(fallbackKey.getBytes(StandardCharsets.UTF_8));
                        double amount = ConfluenceCriticalChanceReplacementRegistry.scaleConfluenceModifierAmount(
                                source, target, sourceModifier.m_22218_());
                        // The fallback keeps the source modifier's name and operation but gets its
                        // own id and the amount scaled for the target attribute.
                        AttributeModifier fallbackModifier = new AttributeModifier(
                                fallbackId,
                                sourceModifier.m_22214_(),
                                amount,
                                sourceModifier.m_22217_()
                        );
                        // Entries are keyed by fallback id, so two entries that produce the same
                        // id collapse to the last one.
                        desiredFallbacks.put(fallbackId,
                                new AppliedCriticalFallback(source, target, fallbackModifier));
                    }
                }
            }
        }

        Map<UUID, AppliedCriticalFallback> activeFallbacks = ACTIVE_CRITICAL_FALLBACKS.get(player);
        if (activeFallbacks != null) {
            // Iterates over a copy of the entries. Fallbacks that are still desired stay in place;
            // the rest are removed from the attribute they were added to.
            for (Map.Entry<UUID, AppliedCriticalFallback> active : new ArrayList<>(activeFallbacks.entrySet())) {
                if (desiredFallbacks.containsKey(active.getKey())) {
                    continue;
                }
                AttributeInstance instance = player.m_21051_(active.getValue().attribute());
                if (instance != null) {
                    instance.m_22120_(active.getKey());
                }
            }
        }

        for (Map.Entry<UUID, AppliedCriticalFallback> desired : desiredFallbacks.entrySet()) {
            AppliedCriticalFallback fallback = desired.getValue();
            AttributeInstance instance = player.m_21051_(fallback.attribute());
            // Adds only fallbacks that are not already present, so one kept from a previous call
            // is neither added nor logged again.
            if (instance != null && instance.m_22111_(desired.getKey()) == null) {
                instance.m_22118_(fallback.modifier());
                LOGGER.info(
                        "Applied missing held-item critical modifier for player={} item={} {} -> {} amount={}",
                        player.m_36316_().getName(),
                        ForgeRegistries.ITEMS.getKey(stack.m_41720_()),
                        ForgeRegistries.ATTRIBUTES.getKey(fallback.source()),
                        ForgeRegistries.ATTRIBUTES.getKey(fallback.attribute()),
                        fallback.modifier().m_22218_()
                );
            }
        }

        // Dropping the player's entry when the set is empty keeps the map from holding players
        // with nothing to undo.
        if (desiredFallbacks.isEmpty()) {
            ACTIVE_CRITICAL_FALLBACKS.remove(player);
        } else {
            ACTIVE_CRITICAL_FALLBACKS.put(player, desiredFallbacks);
        }
    }

    /**
     * True for an unprefixed stack, or for a prefix whose modifier multimap is empty.
     */
    private static boolean hasNoConfiguredPrefix(ItemStack stack) {
        PrefixComponent component = PrefixUtils.getPrefix(stack);
        return component == null || component.modifiers().get().isEmpty();
    }

    /**
     * First restores default entries on replacement-involved attributes that are missing from the
     * event. It then moves one entry at a time from a source attribute to its target until none is
     * left.
     */
    private static void remapCriticalChanceModifiers(PortItemAttributeModifierEvent event) {
        // Only the critical-chance rules apply here; passing an empty map means no per-item
        // intrinsic replacements are merged in.
        Map<Attribute, Attribute> replacements = ConfluenceCriticalChanceReplacementRegistry
                .mergeCriticalChanceReplacements(Map.of());
        if (replacements.isEmpty()) {
            return;
        }

        ItemStack stack = event.getItemStack();
        ResourceLocation itemId = stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        CompoundTag stackTag = stack.m_41783_();
        // Flags stacks whose tag gives a non-empty string for either acceptance-magic key; the
        // flag only drives the diagnostic logging below.
        boolean acceptanceMagicProbe = stackTag != null
                && (!stackTag.m_128461_("last_one_core_acceptance_magic_base").isEmpty()
                || !stackTag.m_128461_("last_one_core_acceptance_magic_prefix").isEmpty());
        PortItemAttributeModifiers defaultModifiers = event.getDefaultModifiers();
        if (defaultModifiers != null) {
            // Reused for each default entry and sized for the usual single match.
            List<PortItemAttributeModifiers.Entry> existingEntries = new ArrayList<>(1);
            for (PortItemAttributeModifiers.Entry defaultEntry : defaultModifiers.modifiers()) {
                Attribute defaultAttribute = defaultEntry.attribute().m_203334_();
                if (!replacements.containsKey(defaultAttribute) && !replacements.containsValue(defaultAttribute)) {
                    continue;
                }

                existingEntries.clear();
                // The predicate always returns false, so removeIf only scans the event's current
                // entries and collects those with the same attribute and modifier id.
                event.removeIf(current -> {
                    if (current.attribute().m_203334_().equals(defaultAttribute)
                            && current.modifier().id().equals(defaultEntry.modifier().id())) {
                        existingEntries.add(current);
                    }
                    return false;
                });
                // A default entry absent from the event is added back, so the remapping loop below
                // still sees it.
                if (existingEntries.isEmpty()) {
                    event.addModifier(defaultEntry.attribute(), defaultEntry.modifier(), defaultEntry.slot());
                }
            }
        }
        // Logs at most ten events per process, listing each entry as
        // attributeId:modifierId=amount.
        if (acceptanceMagicProbe && loggedMagicModifierEvents < 10) {
            loggedMagicModifierEvents++;
            List<String> observedEntries = new ArrayList<>();
            // A second non-removing scan, used only to read the entries.
            event.removeIf(observedEntry -> {
                ResourceLocation attributeId = ForgeRegistries.ATTRIBUTES.getKey(observedEntry.attribute().m_203334_());
                observedEntries.add((attributeId == null ? "<unregistered>" : attributeId.toString())
                        + ":" + observedEntry.modifier().id() + "=" + observedEntry.modifier().amount());
                return false;
            });
            LOGGER.info("Observed acceptance magic PortItemAttributeModifierEvent item={} modifiers={}",
                    itemId, observedEntries);
        }
        // Each pass removes at most one entry, because once matchingEntries holds one the
        // predicate rejects the rest. Entries without a distinct, registered target are left
        // alone, which lets the loop end once every mappable entry has moved.
        List<PortItemAttributeModifiers.Entry> matchingEntries = new ArrayList<>(1);
        while (true) {
            matchingEntries.clear();
            boolean removed = event.removeIf(entry -> {
                Attribute source = entry.attribute().m_203334_();
                Attribute target = replacements.get(source);
                if (!matchingEntries.isEmpty() || target == null || target.equals(source)
                        || ForgeRegistries.ATTRIBUTES.getHolder(target).isEmpty()) {
                    return false;
                }
                matchingEntries.add(entry);
                return true;
            });
            // Stops when a pass removed nothing, meaning no entry still sits on a mappable source
            // attribute.
            if (!removed || matchingEntries.isEmpty()) {
                return;
            }

            PortItemAttributeModifiers.Entry entry = matchingEntries.get(0);
            Attribute source = entry.attribute().m_203334_();
            Attribute target = replacements.get(source);
            Holder<Attribute> targetHolder = target == null
                    ? null
                    : ForgeRegistries.ATTRIBUTES.getHolder(target).orElse(null);
            PortAttributeModifier mappedModifier = target == null
                    ? entry.modifier()
                    : scaleConfluenceModifier(source, target, entry.modifier());
            // If the target can't be added, the removed entry is put back and remapping stops for
            // this event, leaving any remaining source entries as they are.
            if (targetHolder == null || !event.addModifier(targetHolder, mappedModifier, entry.slot())) {
                event.addModifier(entry.attribute(), entry.modifier(), entry.slot());
                LOGGER.error("Unable to replace held-item critical attribute {} with {} for {}",
                        ForgeRegistries.ATTRIBUTES.getKey(source),
                        target == null ? null : ForgeRegistries.ATTRIBUTES.getKey(target),
                        itemId);
                return;
            }

            // Caps success logging at five rewrites per process.
            if (loggedCriticalChanceEventRewrites < 5) {
                loggedCriticalChanceEventRewrites++;
                LOGGER.info("Remapped held-item critical attribute for {}: {} -> {} amount={}",
                        itemId,
                        ForgeRegistries.ATTRIBUTES.getKey(source),
                        ForgeRegistries.ATTRIBUTES.getKey(target),
                        mappedModifier.amount());
            }
        }
    }

    /**
     * Returns the same instance when no entry changes. Entries stay as they are when they are
     * last_one_core prefix modifiers, have no target, map to themselves or target an unregistered
     * attribute. The others move to the target holder with a scaled amount, the same id and the
     * same slot, in their original order.
     */
    private static PortItemAttributeModifiers remap(PortItemAttributeModifiers original,
                                                    Map<Attribute, Attribute> replacements) {
        if (replacements.isEmpty() || original.modifiers().isEmpty()) {
            return original;
        }

        List<PortItemAttributeModifiers.Entry> updatedEntries = new ArrayList<>(original.modifiers().size());
        boolean changed = false;
        for (PortItemAttributeModifiers.Entry entry : original.modifiers()) {
            Attribute source = entry.attribute().m_203334_();
            Attribute target = isLastOneCorePrefixModifier(entry.modifier()) ? null : replacements.get(source);
            if (target == null || target.equals(source)) {
                updatedEntries.add(entry);
                continue;
            }

            Holder<Attribute> targetHolder = ForgeRegistries.ATTRIBUTES.getHolder(target).orElse(null);
            if (targetHolder == null) {
                updatedEntries.add(entry);
                continue;
            }

            PortAttributeModifier mappedModifier = scaleConfluenceModifier(source, target, entry.modifier());
            updatedEntries.add(new PortItemAttributeModifiers.Entry(
                    targetHolder,
                    mappedModifier,
                    entry.slot()));
            changed = true;
        }

        return changed
                ? new PortItemAttributeModifiers(updatedEntries, original.showInTooltip())
                : original;
    }

    private static PortAttributeModifier scaleConfluenceModifier(Attribute source, Attribute target,
                                                                 PortAttributeModifier modifier) {
        double amount = ConfluenceCriticalChanceReplacementRegistry.scaleConfluenceModifierAmount(
                source, target, modifier.amount());
        // Double.compare treats 0.0 and -0.0 as different and NaN as equal to itself, so the
        // modifier is reused only on an exact match.
        return Double.compare(amount, modifier.amount()) == 0
                ? modifier
                : new PortAttributeModifier(modifier.id(), amount, modifier.operation());
    }

    private static boolean sameModifiers(PortItemAttributeModifiers left,
                                         PortItemAttributeModifiers right) {
        // Because && binds tighter than ||, this means identity, or else the same tooltip flag and
        // equal entry lists.
        return left == right || left.showInTooltip() == right.showInTooltip()
                && left.modifiers().equals(right.modifiers());
    }

    private static boolean isLastOneCorePrefixModifier(PortAttributeModifier modifier) {
        ResourceLocation id = modifier.id();
        return id.m_135827_().equals("last_one_core") && id.m_135815_().startsWith("prefix.")
                || id.m_135815_().startsWith("prefix/armor/");
    }

    private static Field findDefaultModifiersField() {
        try {
            // Reads the field stored on Item under this name; setAccessible permits the reads and
            // writes in apply().
            Field field = Item.class.getDeclaredField("portlib$defaultAttributeModifiers");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException | SecurityException exception) {
            // Returning null lets class initialisation finish, and apply() then logs an error
            // instead of failing.
            LOGGER.warn("Unable to access PortLib's registered item attribute maps", exception);
            return null;
        }
    }
}
