/*
 * Two ItemTooltipEvent handlers work as a pair for curio-like items. The default-priority handler
 * computes three attribute modifier views (Curios helper, the item's own method, the component
 * NBT) and stores them in LOOKUPS. As a side effect, the Curios lookup also stores slot tags in
 * SLOTS. The LOWEST handler removes both entries by item id and logs them with the finished
 * tooltip, the accessories data map state and the NBT keys. The default handler must run first for
 * the same item, otherwise the log shows "unrecorded". All Curios access is reflective, and every
 * lookup turns its failures into empty or text results, so tooltip rendering is not interrupted.
 */
package com.telteto.core.client;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;
import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;
import org.confluence.terra_curio.common.component.PrimitiveValueComponent;
import org.confluence.terra_curio.common.init.TCDataMaps;
import org.confluence.terra_curio.common.item.curio.BaseCurioItem;
import org.mesdag.portlib.diff.datamap.PortDataMapLoader;
import org.slf4j.Logger;

/**
 * Client-side, read-only diagnostics of item tooltips, active only while reforge diagnostics are
 * enabled.
 *
 * <p>For curio-like items it logs, once per item, whether the final tooltip contains the Curios
 * modifier block, together with the attribute modifiers found via the Curios API, the item itself
 * and the {@code portlib:data_components} tag, the accessories data map state, and the tooltip
 * lines. Other items get a shorter one-time report of their tooltip lines and NBT keys.</p>
 */
@Mod.EventBusSubscriber(modid = "last_one_core", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TooltipDiagnostics {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Non-curio items already reported (bounded). */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
    /** Curio items already reported by the final-tooltip snapshot (bounded). */
    private static final Set<String> CURIO_REPORTED = ConcurrentHashMap.newKeySet();
    /** Lookup results stored by the default-priority handler, consumed by the LOWEST one (same item). */
    private static final Map<String, String[]> LOOKUPS = new ConcurrentHashMap<>();
    /** Curios slot tags seen per item. */
    private static final Map<String, String> SLOTS = new ConcurrentHashMap<>();
    /** Translation key prefix of the Curios modifier block. */
    private static final String CURIO_BLOCK_KEY = "curios.modifiers";
    /** NBT key under which the component data is stored. */
    private static final String COMPONENT_KEY = "portlib:data_components";
    /** Stable modifier UUID passed to the Curios API for the wearer-context lookup. */
    private static final UUID PROBE_UUID = UUID.nameUUIDFromBytes("last_one_core_tooltip_probe".getBytes());

    private TooltipDiagnostics() {
    }

    /** Records the modifier lookups for a curio item before the final handler logs them. */
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // The cheap stack checks come before the config call. The reflective lookups below run
        // only for curio-like items while diagnostics are on.
        if (stack.m_41619_() || !looksLikeCurio(stack) || !LastOneCoreConfig.isReforgeDiagnosticsEnabled()) {
            return;
        }
        // Eviction clears the whole map once it holds more than 256 entries, so it never exceeds
        // 257. Entries dropped this way appear as "unrecorded" in the final log.
        if (LOOKUPS.size() > 256) {
            LOOKUPS.clear();
        }
        // Order matters: curiosApiModifiers must run here because it writes SLOTS before the
        // LOWEST handler reads it. event.getEntity() may be null; wearerContextModifiers handles
        // that case.
        LOOKUPS.put(itemIdOf(stack), new String[]{
                describe(curiosApiModifiers(stack, event.getEntity())),
                describe(itemModifiers(stack)),
                describe(componentModifiers(stack))
        });
    }

    /** LOWEST: logs the final tooltip state, after all other handlers have run. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemTooltipFinished(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) {
            return;
        }
        if (!looksLikeCurio(stack)) {
            // Non-curio items go to reportOnce, which checks the config itself.
            reportOnce(stack, event.getToolTip());
            return;
        }
        String itemId = itemIdOf(stack);
        // Both entries are removed before the config and once-only guard. They are consumed even
        // when the item was already reported or diagnostics are off, so these maps do not keep
        // stale values for the next tooltip.
        String[] lookups = LOOKUPS.remove(itemId);
        String slots = SLOTS.remove(itemId);
        // Once per item, with a bounded guard set.
        if (!LastOneCoreConfig.isReforgeDiagnosticsEnabled() || CURIO_REPORTED.size() > 256
                || !CURIO_REPORTED.add(itemId)) {
            return;
        }
        List<Component> lines = event.getToolTip();
        CompoundTag tag = stack.m_41783_();
        // A null slots entry prints "sampled". A null lookups array, for example when diagnostics
        // were switched on between the two handlers, prints "unrecorded" for all three views.
        LOGGER.warn("Curio tooltip(final): item={}, class={}, block present={}, slots=[{}], "
                + "viaCuriosApi=[{}], viaItem=[{}], viaComponents=[{}], datamap={}, nbt keys={}, components={}, lines={}",
                itemId, stack.m_41720_().getClass().getName(), hasCurioBlock(lines),
                slots == null ? "sampled" : slots,
                lookups == null ? "unrecorded" : lookups[0],
                lookups == null ? "unrecorded" : lookups[1],
                lookups == null ? "unrecorded" : lookups[2],
                describeDataMap(stack),
                tag == null || tag.m_128456_() ? "<empty>" : tag.m_128431_(),
                componentKeys(tag), describeLines(lines));
    }

    private static String itemIdOf(ItemStack stack) {
        return String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    private static boolean looksLikeCurio(ItemStack stack) {
        // The name test is case-insensitive under Locale.ROOT, so a class whose simple name
        // contains "Curio" matches even if it does not extend BaseCurioItem.
        return stack.m_41720_() instanceof BaseCurioItem
                || stack.m_41720_().getClass().getName().toLowerCase(Locale.ROOT).contains("curio");
    }

    private static void reportOnce(ItemStack stack, List<Component> lines) {
        if (!LastOneCoreConfig.isReforgeDiagnosticsEnabled() || REPORTED.size() > 64) {
            return;
        }
        String itemId = itemIdOf(stack);
        if (!REPORTED.add(itemId)) {
            return;
        }
        CompoundTag tag = stack.m_41783_();
        LOGGER.warn("Client tooltip for {}: {} lines: {} | nbt keys: {}", itemId, lines.size(), describeLines(lines),
                tag == null || tag.m_128456_() ? "<empty>" : tag.m_128431_());
    }

    /**
     * Renders every line, with no limit, unlike the four-line tail used by CuriosTooltipProbe.
     */
    private static String describeLines(List<Component> lines) {
        StringBuilder out = new StringBuilder();
        for (Component line : lines) {
            out.append('[').append(line.getString()).append(']').append(' ');
        }
        return out.toString();
    }

    /** Sorted one-line rendering of an attribute multimap, using attribute registry ids. */
    private static String describe(Multimap<Attribute, AttributeModifier> map) {
        if (map.isEmpty()) {
            return "none";
        }
        List<String> parts = new ArrayList<>();
        for (Map.Entry<Attribute, AttributeModifier> entry : map.entries()) {
            // An attribute missing from the registry prints as "null" rather than failing.
            String attribute = String.valueOf(BuiltInRegistries.f_256951_.m_7981_(entry.getKey()));
            AttributeModifier modifier = entry.getValue();
            // Locale.ROOT keeps a dot as decimal separator. An amount of 0.5 renders as "=0.500/"
            // followed by the enum name of the second value.
            parts.add(attribute + "=" + String.format(Locale.ROOT, "%.3f", modifier.m_22218_())
                    + "/" + modifier.m_22217_().name());
        }
        // Sorting makes the text independent of multimap iteration order, so the three views can
        // be compared directly in the log.
        parts.sort(String::compareTo);
        return String.join(", ", parts);
    }

    /** The item holder's {@code getData(TCDataMaps.ACCESSORIES)}, found by reflection, plus the
     *  loader snapshot and resource state of the accessories data map. */
    private static String describeDataMap(ItemStack stack) {
        // Both states are computed before the try, so they appear in every return, including the
        // error one. Each helper catches its own runtime failures.
        String disk = dataMapResourceState();
        String loader = loaderDataMapState(stack);
        try {
            Object accessories = TCDataMaps.ACCESSORIES;
            Object holder = stack.m_220173_();
            // The first public getData taking one parameter whose type name contains
            // PortDataMapType is invoked with the accessories key. If none matches, the result
            // reads "no getData()".
            for (Method method : holder.getClass().getMethods()) {
                if (method.getName().equals("getData") && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].getName().contains("PortDataMapType")) {
                    Object carrier = method.invoke(holder, accessories);
                    // The carrier is rendered with describe(Object), so long values are cut to 200
                    // characters.
                    return (carrier == null ? "null" : carrier.getClass().getSimpleName()
                            + "[" + describe(carrier) + "]") + ", loader=" + loader + ", " + disk;
                }
            }
            return "no getData(), loader=" + loader + ", " + disk;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "error(" + e.getClass().getSimpleName() + "), loader=" + loader + ", " + disk;
        }
    }

    /** Size of PortLib's accessories data map snapshot and whether it contains this item. */
    private static String loaderDataMapState(ItemStack stack) {
        try {
            // getInstance may return null; that case is reported as text instead of failing later.
            PortDataMapLoader loader = PortDataMapLoader.getInstance();
            if (loader == null) {
                return "loader null";
            }
            Map<ResourceKey<Item>, PrimitiveValueComponent> snapshot = loader.getDataMap(
                    Registries.f_256913_, TCDataMaps.ACCESSORIES);
            if (snapshot == null) {
                return "map null";
            }
            ResourceLocation wanted = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // Snapshot keys are ResourceKeys, so each key's m_135782_ is compared with the item's
            // registry id. A null id never matches, which gives contains=false.
            boolean contains = snapshot.keySet().stream().anyMatch(key -> key.m_135782_().equals(wanted));
            return "size=" + snapshot.size() + ", contains=" + contains;
        } catch (RuntimeException e) {
            return "loader error(" + e.getClass().getSimpleName() + ")";
        }
    }

    /** Whether the accessories data map JSON is visible to the client resource manager. */
    private static String dataMapResourceState() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("terra_curio", "data_maps/item/accessories.json");
        try {
            // Only presence through the client resource manager is checked; the JSON is not read.
            // Any runtime failure in the lookup gives "json unknown".
            return Minecraft.m_91087_().m_91098_().m_213713_(id).isPresent()
                    ? "json present" : "json MISSING";
        } catch (RuntimeException e) {
            return "json unknown";
        }
    }

    private static String describe(Object carrier) {
        String text = String.valueOf(carrier);
        // A 250-character string becomes its first 200 characters plus an ellipsis, 201 characters
        // in all. Shorter strings pass unchanged, and null prints as "null".
        return text.length() > 200 ? text.substring(0, 200) + "\u2026" : text;
    }

    private static String componentKeys(CompoundTag tag) {
        if (tag == null || !tag.m_128441_(COMPONENT_KEY)) {
            return "<none>";
        }
        return tag.m_128469_(COMPONENT_KEY).m_128431_().toString();
    }

    /**
     * Modifiers through the Curios helper, merged over every curio tag of the item; the tags seen are
     * recorded in {@link #SLOTS}. Falls back to a wearer-context lookup when nothing was found.
     * Reflective, so a missing or changed Curios API just yields no modifiers.
     */
    private static Multimap<Attribute, AttributeModifier> curiosApiModifiers(ItemStack stack, Player player) {
        // Modifiers from every tag accumulate. If the helper returns the same modifier for two
        // tags, it appears twice.
        Multimap<Attribute, AttributeModifier> merged = ArrayListMultimap.create();
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object helper = api.getMethod("getCuriosHelper").invoke(null);
            if (helper != null) {
                Class<?> helperType = Class.forName("top.theillusivec4.curios.api.type.util.ICuriosHelper");
                Object tags = helperType.getMethod("getCurioTags", Item.class).invoke(helper, stack.m_41720_());
                // If the tags result is not a Set, nothing is merged and SLOTS is not written, so
                // the wearer-context fallback runs.
                if (tags instanceof Set<?> set) {
                    StringBuilder slots = new StringBuilder();
                    for (Object tag : set) {
                        slots.append(tag).append(' ');
                        Object result = helperType.getMethod("getAttributeModifiers", String.class, ItemStack.class)
                                .invoke(helper, String.valueOf(tag), stack);
                        merged.putAll(asMultimap(result));
                    }
                    // Same config and size bound pattern as elsewhere: up to 257 entries. An empty
                    // tag set is recorded as "<no tags>".
                    if (LastOneCoreConfig.isReforgeDiagnosticsEnabled() && SLOTS.size() <= 256) {
                        SLOTS.put(itemIdOf(stack), slots.length() == 0 ? "<no tags>" : slots.toString().trim());
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Curios absent or API changed: leave empty rather than breaking the tooltip.
        }
        // An exception partway through the loop keeps what was merged so far. The fallback runs
        // only when nothing at all was found.
        if (!merged.isEmpty()) {
            return merged;
        }
        return wearerContextModifiers(stack, player);
    }

    /** Curios modifiers for an "accessory" slot context worn by the tooltip's player. */
    private static Multimap<Attribute, AttributeModifier> wearerContextModifiers(ItemStack stack, Player player) {
        // Without a player no SlotContext is built and no reflection runs.
        if (player == null) {
            return ArrayListMultimap.create();
        }
        try {
            Class<?> slotContextType = Class.forName("top.theillusivec4.curios.api.SlotContext");
            // The context always uses the "accessory" identifier and index 0, with both booleans
            // false.
            Object context = slotContextType.getConstructor(String.class, LivingEntity.class, int.class,
                    boolean.class, boolean.class).newInstance("accessory", player, 0, false, false);
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object result = api.getMethod("getAttributeModifiers", slotContextType, UUID.class, ItemStack.class)
                    .invoke(null, context, PROBE_UUID, stack);
            return asMultimap(result);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return ArrayListMultimap.create();
        }
    }

    /** The item's own {@code getAttributeModifiers(ItemStack)}, looked up on {@code BaseCurioItem}
     *  first and on the item's class if that fails. */
    private static Multimap<Attribute, AttributeModifier> itemModifiers(ItemStack stack) {
        // If the item is not a BaseCurioItem, invoking the BaseCurioItem method throws.
        // invokeOneArgument then returns null and the lookup retries on the item's own class. A
        // null return triggers the same retry.
        Object result = invokeOneArgument(stack, BaseCurioItem.class);
        if (result == null) {
            result = invokeOneArgument(stack, stack.m_41720_().getClass());
        }
        return asMultimap(result);
    }

    private static Object invokeOneArgument(ItemStack stack, Class<?> owner) {
        try {
            // getMethod sees only public methods, inherited ones included; protected or private
            // overloads are not found.
            return owner.getMethod("getAttributeModifiers", ItemStack.class).invoke(stack.m_41720_(), stack);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /** The first value under {@code portlib:data_components} that parses as
     *  {@link AttributeModifiersValue} with non-empty modifiers. */
    private static Multimap<Attribute, AttributeModifier> componentModifiers(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(COMPONENT_KEY)) {
            return ArrayListMultimap.create();
        }
        CompoundTag components = tag.m_128469_(COMPONENT_KEY);
        // The first key whose value parses to a non-empty modifier set wins. Empty or unparsable
        // components are skipped.
        for (String key : components.m_128431_()) {
            try {
                // A failed parse shows as an empty result() rather than an exception. The catch
                // covers values that throw while decoding.
                DataResult<AttributeModifiersValue> result = AttributeModifiersValue.CODEC
                        .parse(NbtOps.f_128958_, components.m_128423_(key));
                if (result.result().isPresent()) {
                    ImmutableListMultimap<Attribute, AttributeModifier> modifiers = result.result().get().get();
                    if (!modifiers.isEmpty()) {
                        return modifiers;
                    }
                }
            } catch (RuntimeException ignored) {
                // Not this component: keep scanning the rest.
            }
        }
        return ArrayListMultimap.create();
    }

    /** A multimap result as is; null or any other type becomes an empty multimap. */
    @SuppressWarnings("unchecked")
    private static Multimap<Attribute, AttributeModifier> asMultimap(Object result) {
        // The cast is unchecked: the key and value types of the multimap are not verified here.
        return result instanceof Multimap<?, ?>
                ? (Multimap<Attribute, AttributeModifier>) result : ArrayListMultimap.create();
    }

    /**
     * Same translation-key prefix test as CuriosTooltipProbe.hasCurioBlock. It stops at the first
     * match and returns false for an empty list.
     */
    private static boolean hasCurioBlock(List<Component> lines) {
        for (Component line : lines) {
            if (line.m_214077_() instanceof TranslatableContents contents
                    && contents.m_237508_().startsWith(CURIO_BLOCK_KEY)) {
                return true;
            }
        }
        return false;
    }

}
