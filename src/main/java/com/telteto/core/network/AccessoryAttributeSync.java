/*
 * Mirrors per-item accessory attribute modifiers from the server's terra_curio accessories data
 * map to each client over a dedicated play channel. register sets up the one client-bound message
 * and subscribes the static event handlers. On datapack sync the server flattens the data map into
 * Entry rows, one per item, attribute and modifier, and sends them to one player or to every
 * player. The client rebuilds an immutable attribute-to-modifier table per item and hands the
 * whole set to ClientAccessoryAttributes, which is cleared again on client logout. Both sending
 * and adopting are skipped while the config switch is off.
 */
package com.telteto.core.network;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;
import com.telteto.core.attribute.ClientAccessoryAttributes;
import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;
import org.confluence.terra_curio.common.component.PrimitiveValueComponent;
import org.confluence.terra_curio.common.init.TCDataMaps;
import org.confluence.terra_curio.common.init.TCItems;
import org.mesdag.portlib.diff.datamap.PortDataMapLoader;
import org.slf4j.Logger;

/**
 * Server → client mirror of the terra_curio {@code terra_curio:accessories}
 * attribute data map.
 *
 * <p>On datapack sync the server sends the per-item attribute modifiers it
 * reads from the data map; the client replaces its
 * {@link ClientAccessoryAttributes} table with them. Both directions are gated
 * by {@link LastOneCoreConfig#isAccessoryAttributeSyncEnabled()}.
 */
public final class AccessoryAttributeSync {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String PROTOCOL = "1";
    private static final ResourceLocation CHANNEL_ID =
            Objects.requireNonNull(ResourceLocation.m_135820_("last_one_core:accessory_attributes"));
    // Upper bound on the entry count accepted from the wire.
    private static final int MAX_ENTRIES = 100_000;
    /**
     * Cap on modifier name length, shared by trimName, the encoder and the decoder, so a name
     * trimmed before sending always fits the read limit on the client.
     */
    private static final int MAX_NAME_CHARS = 128;

    /**
     * Both version predicates accept only the exact PROTOCOL string, so the channel is refused
     * when the peers report different strings.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            CHANNEL_ID,
            () -> PROTOCOL,
            clientVersion -> PROTOCOL.equals(clientVersion),
            serverVersion -> PROTOCOL.equals(serverVersion)
    );

    /**
     * Set on the first register call, so repeated calls neither add message id 0 a second time nor
     * subscribe the handlers twice.
     */
    private static boolean registered;

    private AccessoryAttributeSync() {
    }

    public static void register() {
        if (registered) return;
        registered = true;

        // Message id 0 is the only message on this channel; consumerMainThread runs handle on the
        // main thread, which is where the client table is replaced.
        CHANNEL.messageBuilder(Payload.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(AccessoryAttributeSync::encode)
                .decoder(AccessoryAttributeSync::decode)
                .consumerMainThread((payload, ctx) -> handle(payload))
                .add();

        // Registering the class rather than an instance subscribes only the static @SubscribeEvent
        // methods.
        MinecraftForge.EVENT_BUS.register(AccessoryAttributeSync.class);
        // The client sees no PlayerLoggedOutEvent (the server posts it), so leaving a server is
        // caught by ClientHooks, which listens to a client-only event.
        if (FMLLoader.getDist() == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.register(ClientHooks.class);
        }
    }

    public static final class ClientHooks {

        private ClientHooks() {
        }

        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            ClientAccessoryAttributes.clear();
        }
    }

    // ---------------------------------------------------------------- server

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A non-null player means one player needs the data; null means the datapacks were
        // reloaded, so every online player gets a fresh copy.
        if (event.getPlayer() != null) {
            sendTo(event.getPlayer());
        } else {
            for (ServerPlayer player : event.getPlayerList().m_11314_()) {
                sendTo(player);
            }
        }
    }

    /** Drop the mirror when the logged-out player is not a server player. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only a logout seen with a non-server player, that is on the client side, clears the
        // mirrored table, so the next connection starts empty until the server sends again.
        if (!(event.getEntity() instanceof ServerPlayer)) {
            ClientAccessoryAttributes.clear();
        }
    }

    private static void sendTo(ServerPlayer player) {
        // Checked on every send, so turning the config off stops further publishing without
        // re-registering.
        if (!LastOneCoreConfig.isAccessoryAttributeSyncEnabled()) return;
        List<Entry> entries = collectServerEntries();
        // An empty list sends no packet at all, so the client's table is left as it is rather than
        // replaced with nothing.
        if (entries.isEmpty()) return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Payload(entries));
        LOGGER.info("Published {} accessory attribute modifiers from this server's terra_curio:accessories to {}",
                entries.size(), player.m_36316_().getName());
    }

    /**
     * Each item's ATTRIBUTES component contributes one Entry per attribute/modifier pair, so two
     * modifiers on one attribute give two rows with the same item and attribute. Items without the
     * component and attributes without a registry key are skipped. A runtime or linkage failure
     * while reading is logged and the rows gathered so far are still returned.
     */
    private static List<Entry> collectServerEntries() {
        List<Entry> entries = new ArrayList<>();
        try {
            Map<ResourceKey<Item>, PrimitiveValueComponent> accessories = PortDataMapLoader.getInstance()
                    .getDataMap(Registries.f_256913_, TCDataMaps.ACCESSORIES);
            // A missing data map yields an empty list, which sendTo treats as nothing to publish.
            if (accessories == null) return entries;
            for (Map.Entry<ResourceKey<Item>, PrimitiveValueComponent> accessory : accessories.entrySet()) {
                PrimitiveValueComponent component = accessory.getValue();
                if (component == null) continue;
                AttributeModifiersValue attributes = component.get(TCItems.ATTRIBUTES);
                if (attributes == null) continue;
                ResourceLocation itemId = accessory.getKey().m_135782_();
                for (Map.Entry<Attribute, AttributeModifier> modifier : attributes.get().entries()) {
                    ResourceLocation attributeId = ForgeRegistries.ATTRIBUTES.getKey(modifier.getKey());
                    if (attributeId == null) continue;
                    AttributeModifier mod = modifier.getValue();
                    // The operation travels as an enum ordinal that handle bounds-checks, and the
                    // name is cut to MAX_NAME_CHARS so it never exceeds the encoder's length
                    // limit.
                    entries.add(new Entry(
                            itemId,
                            attributeId,
                            mod.m_22218_(),
                            mod.m_22217_().ordinal(),
                            mod.m_22209_(),
                            trimName(mod.m_22214_())));
                }
            }
        } catch (RuntimeException | LinkageError e) {
            LOGGER.warn("Unable to read this server's terra_curio:accessories data map", e);
        }
        return entries;
    }

    /**
     * Null becomes an empty string and longer names keep only their first 128 chars; a 200-char
     * name is sent as chars 0 to 127.
     */
    private static String trimName(String name) {
        if (name == null) return "";
        return name.length() <= MAX_NAME_CHARS ? name : name.substring(0, MAX_NAME_CHARS);
    }

    // --------------------------------------------------------------- wire I/O

    private static void encode(Payload payload, FriendlyByteBuf buf) {
        // Field order must match decode exactly: count, then per row item, attribute, amount,
        // operation, id and name, with the name limited to the same MAX_NAME_CHARS that decode
        // reads with.
        buf.m_130130_(payload.entries.size());
        for (Entry entry : payload.entries) {
            buf.m_130085_(entry.item);
            buf.m_130085_(entry.attribute);
            buf.writeDouble(entry.amount);
            buf.m_130130_(entry.operation);
            buf.m_130077_(entry.id);
            buf.m_130072_(entry.name, MAX_NAME_CHARS);
        }
    }

    private static Payload decode(FriendlyByteBuf buf) {
        // The count is checked before allocating, so a negative count or one above 100,000 fails
        // decoding instead of sizing the list from wire data.
        int size = buf.m_130242_();
        if (size < 0 || size > MAX_ENTRIES) {
            throw new IllegalArgumentException("Refusing accessory attribute payload with " + size + " entries");
        }
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(new Entry(
                    buf.m_130281_(),
                    buf.m_130281_(),
                    buf.readDouble(),
                    buf.m_130242_(),
                    buf.m_130259_(),
                    buf.m_130136_(MAX_NAME_CHARS)));
        }
        return new Payload(entries);
    }

    private static void handle(Payload payload) {
        // The client applies its own config: with the switch off, received rows are dropped and
        // the existing table stays untouched.
        if (!LastOneCoreConfig.isAccessoryAttributeSyncEnabled()) return;

        Map<ResourceLocation, Multimap<Attribute, AttributeModifier>> published = new HashMap<>();
        int skipped = 0;
        for (Entry entry : payload.entries) {
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(entry.attribute);
            AttributeModifier.Operation[] operations = AttributeModifier.Operation.values();
            if (attribute == null || entry.operation < 0 || entry.operation >= operations.length) {
                // Unknown attributes or operations are skipped rather than
                // failing the whole payload.
                skipped++;
                continue;
            }
            // Each modifier is rebuilt from the wire fields; rows for the same item collect into
            // one ArrayListMultimap, which keeps duplicates and insertion order.
            AttributeModifier modifier = new AttributeModifier(
                    entry.id, entry.name, entry.amount, operations[entry.operation]);
            published.computeIfAbsent(entry.item, k -> ArrayListMultimap.create())
                    .put(attribute, modifier);
        }

        // Each table is copied into an ImmutableListMultimap before publishing, so the tables
        // handed to ClientAccessoryAttributes cannot be changed afterwards.
        Map<ResourceLocation, Multimap<Attribute, AttributeModifier>> frozen = new HashMap<>();
        for (Map.Entry<ResourceLocation, Multimap<Attribute, AttributeModifier>> entry : published.entrySet()) {
            frozen.put(entry.getKey(), ImmutableListMultimap.copyOf(entry.getValue()));
        }
        // Handed over in one call only after every row is processed, so no half-built table is
        // ever passed.
        ClientAccessoryAttributes.replace(frozen);
        // Applied is total rows minus skipped: 10 rows with 2 unknown attributes log 8 applied.
        // The table count is the number of distinct items.
        LOGGER.info("Adopted {} accessory attribute tables from the server ({} modifiers applied, {} skipped as unknown)",
                frozen.size(), payload.entries.size() - skipped, skipped);
    }

    /**
     * @param operation ordinal of {@link AttributeModifier.Operation}
     */
    public record Entry(
            ResourceLocation item,
            ResourceLocation attribute,
            double amount,
            int operation,
            UUID id,
            String name) {
    }

    /**
     * Carries the row list as given; encode writes its size as the leading count.
     */
    public record Payload(List<Entry> entries) {
    }
}
