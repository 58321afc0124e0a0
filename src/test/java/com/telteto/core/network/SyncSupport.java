package com.telteto.core.network;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.hash.Hashing;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import host.Host;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;
import org.confluence.terra_curio.common.component.PrimitiveValueComponent;
import org.confluence.terra_curio.common.init.TCDataMaps;
import org.confluence.terra_curio.common.init.TCItems;
import org.confluence.terra_curio.common.item.curio.BaseCurioItem;
import org.mesdag.portlib.diff.datamap.PortDataMapLoader;
import top.theillusivec4.curios.api.CuriosApi;

/** What the sync tests play: a server with another prefixes.json, Terra Curio, Curios and PortLib, and the log. */
final class SyncSupport {
    static String sha256(byte[] bytes) {
        return Hashing.sha256().hashBytes(bytes).toString();
    }

    /** A server whose prefixes.json is {@code definitions} publishes it with its menu ids, in one part. */
    static void serverPublishes(String definitions, Map<String, Integer> menuIds) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("fileDigest", sha256(definitions.getBytes(StandardCharsets.UTF_8)));
        envelope.addProperty("idDigest", "");
        envelope.add("definitions", JsonParser.parseString(definitions));
        JsonObject ids = new JsonObject();
        menuIds.forEach(ids::addProperty);
        envelope.add("menuIds", ids);
        byte[] json = envelope.toString().getBytes(StandardCharsets.UTF_8);
        sendPart(1, 0, sha256(json), json);
    }

    /** One part (message 0 of last_one_core:prefix_definitions) as a server puts it on the wire. */
    static void sendPart(int totalParts, int partIndex, String digest, byte[] json) {
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf().writeByte(0);
        buf.m_130130_(totalParts).m_130130_(partIndex).m_130070_(digest).m_130087_(gzipped.toByteArray());
        SimpleChannel.receiveFromServer(ResourceLocation.fromNamespaceAndPath("last_one_core", "prefix_definitions"),
                buf.toByteArray());
    }

    /** Terra Curio registers an accessory; Curios lets it be worn in the slot type, asking it for its modifiers. */
    static BaseCurioItem accessory(String path, String slot, BaseCurioItem.Builder builder) {
        BaseCurioItem item = new BaseCurioItem(builder);
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("terra_curio", path), item);
        CuriosApi.registerCurio(item, slot, item::getAttributeModifiers);
        return item;
    }

    static AttributeModifier modifier(double amount) {
        return new AttributeModifier(UUID.randomUUID(), "worn", amount, AttributeModifier.Operation.ADDITION);
    }

    /** What an accessory grants while worn. */
    static AttributeModifiersValue worn(Attribute attribute, double amount) {
        return new AttributeModifiersValue(ImmutableListMultimap.of(attribute, modifier(amount)));
    }

    static Attribute libCrit() {
        return ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.fromNamespaceAndPath("confluence_magic_lib",
                "generic.critical_chance"));
    }

    /** PortLib loads terra_curio:accessories with these attribute modifiers per item. */
    static void loadAccessories(Map<Item, AttributeModifiersValue> values) {
        Map<ResourceKey<Item>, PrimitiveValueComponent> map = new HashMap<>();
        values.forEach((item, value) -> map.put(ResourceKey.create(Registries.f_256913_,
                BuiltInRegistries.ITEM.m_7981_(item)), new PrimitiveValueComponent(Map.of(TCItems.ATTRIBUTES, value))));
        PortDataMapLoader.getInstance().load(TCDataMaps.ACCESSORIES, map);
    }

    /** The server publishes its terra_curio:accessories to the joining player; this client's PortLib map stays empty. */
    static void joinServerWithAccessories(Host host, Map<Item, AttributeModifiersValue> serverValues) {
        loadAccessories(serverValues);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(host.server().m_6846_(), host.player()));
        loadAccessories(Map.of());
    }

    /** The tooltip the client shows for the item (its name, then what the listeners add). */
    static List<Component> tooltip(Host host, Item item) {
        List<Component> lines = new ArrayList<>(List.of(Component.m_237113_("name")));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(item), host.player(), lines));
        return lines;
    }

    /** The log lines written while the action runs. */
    static List<String> logOf(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        err.print(text);
        return text.lines().toList();
    }
}
