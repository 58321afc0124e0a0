/*
 * Rewrites the attribute modifiers of Terra Curio accessories so that attributes named in the
 * intrinsic replacement rules, merged with the critical-chance replacements, are moved to their
 * substitutes. It rewrites two sources: the private builder attributes of each BaseCurioItem,
 * reached through reflection, and the ATTRIBUTES value of each entry in the accessories data map.
 * Each pass caches the unmodified modifiers per item or per component and always remaps from that
 * cache, so running it again never stacks replacements on earlier output. The constructor runs the
 * builder pass once, and the two event handlers rerun both passes after data map or tag reloads.
 */
package com.telteto.core.attribute;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;
import org.confluence.terra_curio.api.primitive.PrimitiveValue;
import org.confluence.terra_curio.api.primitive.ValueType;
import org.confluence.terra_curio.common.component.PrimitiveValueComponent;
import org.confluence.terra_curio.common.init.TCDataMaps;
import org.confluence.terra_curio.common.init.TCItems;
import org.confluence.terra_curio.common.item.curio.BaseCurioItem;
import org.mesdag.portlib.diff.datamap.PortDataMapLoader;
import org.mesdag.portlib.event.registries.PortDataMapsUpdatedEvent;
import org.slf4j.Logger;

public final class CurioAttributeDataMapEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Both fields are resolved once when the class loads. Either can be null if the lookup fails,
     * and then the builder pass is skipped entirely.
     */
    private static final Field CURIO_BUILDER_FIELD = findField(BaseCurioItem.class, "builder");
    private static final Field BUILDER_ATTRIBUTES_FIELD = findField(BaseCurioItem.Builder.class, "attributes");
    // Unmodified attributes are cached so repeated reloads always remap from the original values.
    private final Map<Item, Multimap<Attribute, AttributeModifier>> originalBuilderAttributes = new IdentityHashMap<>();
    /**
     * The map is keyed by component identity. It holds the untouched AttributeModifiersValue for
     * each data map component, including the rebuilt components, so a later pass over a rebuilt
     * entry still starts from the original value.
     */
    private final Map<PrimitiveValueComponent, AttributeModifiersValue> originalAttributes = new IdentityHashMap<>();

    public CurioAttributeDataMapEvents() {
        // Only the builder attributes are rewritten at construction; the data map pass waits for
        // an update event.
        this.applyCurioBuilderAttributes();
    }

    @SubscribeEvent
    public void onDataMapsUpdated(PortDataMapsUpdatedEvent event) {
        // The component cache is cleared before remapping, so originals are captured again from
        // whatever components the data map now holds. Builder originals are kept.
        if (Registries.f_256913_.equals(event.getRegistryKey())) {
            this.originalAttributes.clear();
            this.applyCurioBuilderAttributes();
            this.applyAccessoryDataMap();
        }
    }

    @SubscribeEvent
    public void afterTagsUpdated(TagsUpdatedEvent event) {
        // A tag reload reruns both passes without clearing the component cache, so components
        // rebuilt earlier are remapped from their stored originals.
        this.applyCurioBuilderAttributes();
        this.applyAccessoryDataMap();
    }

    private void applyCurioBuilderAttributes() {
        if (CURIO_BUILDER_FIELD == null || BUILDER_ATTRIBUTES_FIELD == null) {
            return;
        }

        int changedItems = 0;
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (!(item instanceof BaseCurioItem)) {
                continue;
            }

            try {
                Object builder = CURIO_BUILDER_FIELD.get(item);
                if (builder == null) {
                    continue;
                }

                @SuppressWarnings("unchecked")
                Multimap<Attribute, AttributeModifier> current = (Multimap<Attribute, AttributeModifier>) BUILDER_ATTRIBUTES_FIELD.get(builder);
                if (current == null) {
                    continue;
                }

                // The immutable copy taken on the first visit becomes the baseline. If a rule maps
                // A to B, the first pass stores {A: m} and writes {B: m}, and every later pass
                // still starts from {A: m}.
                Multimap<Attribute, AttributeModifier> original = this.originalBuilderAttributes.computeIfAbsent(
                        item,
                        ignored -> ImmutableListMultimap.copyOf(current)
                );
                Multimap<Attribute, AttributeModifier> updated = IntrinsicAttributeReplacementRegistry.remapAttributes(
                        ConfluenceCriticalChanceReplacementRegistry.mergeCriticalChanceReplacements(
                                IntrinsicAttributeReplacementRegistry.getReplacements(item)
                        ),
                        original
                );
                // The field is written back only when the remap differs, so changedItems counts
                // real rewrites.
                if (!updated.equals(current)) {
                    BUILDER_ATTRIBUTES_FIELD.set(builder, updated);
                    changedItems++;
                }
            } catch (IllegalAccessException exception) {
                // An access failure is turned into an unchecked error that names the item's
                // registry key.
                throw new IllegalStateException(
                        "Unable to rewrite Terra Curio builder attributes for " + ForgeRegistries.ITEMS.getKey(item),
                        exception
                );
            }
        }

        if (changedItems > 0) {
            LOGGER.info("Applied intrinsic attribute replacements to {} Terra Curio builder items", changedItems);
        }
    }

    private void applyAccessoryDataMap() {
        final var dataMap = PortDataMapLoader.getInstance().getDataMap(Registries.f_256913_, TCDataMaps.ACCESSORIES);
        int changedItems = 0;

        for (var entry : dataMap.entrySet()) {
            // Entries whose key resolves to no item, or whose component has no attribute value,
            // are skipped.
            var item = ForgeRegistries.ITEMS.getValue(entry.getKey().m_135782_());
            var component = entry.getValue();

            if (item == null || component == null) {
                continue;
            }

            AttributeModifiersValue current = component.get(TCItems.ATTRIBUTES);
            if (current == null) {
                continue;
            }

            // On the first visit, the component's current value is stored as its original. For a
            // component rebuilt by an earlier pass, the put below already supplied the original,
            // so computeIfAbsent keeps it.
            var original = this.originalAttributes.computeIfAbsent(component, ignored -> current);
            var replacements = ConfluenceCriticalChanceReplacementRegistry.mergeCriticalChanceReplacements(
                    IntrinsicAttributeReplacementRegistry.getReplacements(item)
            );
            var remapped = IntrinsicAttributeReplacementRegistry.remapAttributes(replacements, original.get());
            var updated = ImmutableListMultimap.copyOf(remapped);

            if (updated.equals(current.get())) {
                continue;
            }

            // Components are rebuilt, not mutated. Every existing value type is copied, only
            // ATTRIBUTES is swapped, and the new component is cached with the same original before
            // it replaces the data map entry.
            var values = new HashMap<ValueType<?, ? extends PrimitiveValue<?>>, PrimitiveValue<?>>(component.types());
            var replacement = new AttributeModifiersValue(updated);
            values.put(TCItems.ATTRIBUTES, replacement);
            var updatedComponent = new PrimitiveValueComponent(values);
            this.originalAttributes.put(updatedComponent, original);
            dataMap.put(entry.getKey(), updatedComponent);
            changedItems++;
        }

        if (changedItems > 0) {
            LOGGER.info("Applied intrinsic attribute replacements to {} Terra Curio data map entries", changedItems);
        }
    }

    /**
     * The method makes a private declared field readable and writable. On a missing field or a
     * security refusal, it logs a warning and returns null, which disables the builder pass.
     */
    private static Field findField(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException | SecurityException exception) {
            LOGGER.warn("Unable to access Terra Curio field {}.{}", owner.getName(), name, exception);
            return null;
        }
    }
}
