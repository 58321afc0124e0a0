/*
 * Sends the server's prefix definitions to each joining client, lets the client adopt them in
 * place of its own file, and has the client report back which file digest it ends up with. The
 * server wraps the definitions, its file and id digests and its resolved menu ids in one JSON
 * envelope. It hashes the envelope, cuts it into 48 KiB slices and sends each gzipped slice as a
 * DefinitionPart. On the client, handlePart gathers parts in the shared pendingAssembly until all
 * arrive, checks the whole against the hash, then either keeps its definitions or passes them to
 * PrefixDefinitionRegistry; each completed path ends with a LocalDigest reply, which the server
 * only logs on mismatch. Client logout drops any half-built assembly and restores the local
 * definitions.
 */
package com.telteto.core.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telteto.core.compat.ConfluenceCompat;
import com.telteto.core.config.LastOneCoreConfig;
import com.telteto.core.prefix.PrefixDefinitionRegistry;
import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;

/**
 * Server → client prefix-definition mirror.
 *
 * <p>On join, when Confluence is present and server-authoritative definitions
 * are enabled, the server sends its prefix definitions together with its file
 * digest and resolved menu ids, split into gzipped parts. The client
 * reassembles and verifies them, adopts them through
 * {@link PrefixDefinitionRegistry} unless it already holds the same file and
 * ids, and reports its resulting digest back. On disconnect the client's local
 * definitions are restored.
 */
public final class PrefixDefinitionSync {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Both sides must report exactly this string for the channel to be accepted.
     */
    private static final String PROTOCOL = "2";
    private static final ResourceLocation CHANNEL_ID =
            Objects.requireNonNull(ResourceLocation.m_135820_("last_one_core:prefix_definitions"));

    /**
     * Each slice holds at most 48 × 1024 = 49,152 bytes of uncompressed JSON, and gunzip rejects a
     * part that inflates past this. A 100,000-byte envelope becomes three parts of 49,152, 49,152
     * and 1,696 bytes.
     */
    private static final int PART_BYTES = 48 * 1024;
    /**
     * Compact output is used for the wire envelope; the pretty printer without HTML escaping is
     * used only when adopted definitions are saved to disk.
     */
    private static final Gson COMPACT_GSON = new Gson();
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            CHANNEL_ID,
            () -> PROTOCOL,
            clientVersion -> PROTOCOL.equals(clientVersion),
            serverVersion -> PROTOCOL.equals(serverVersion)
    );

    private static boolean registered;
    /**
     * Client-side reassembly state shared across handlePart calls. It is replaced when a new
     * transfer starts and cleared after assembly, after an invalid part and on logout.
     */
    private static PendingAssembly pendingAssembly;

    private PrefixDefinitionSync() {
    }

    /** Idempotent. */
    public static void register() {
        if (registered) return;
        registered = true;

        CHANNEL.messageBuilder(DefinitionPart.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PrefixDefinitionSync::encodePart)
                .decoder(PrefixDefinitionSync::decodePart)
                .consumerMainThread(PrefixDefinitionSync::handlePart)
                .add();

        // Id 1 carries the client's digest back; the reader accepts at most 128 chars, the same
        // limit used for the digest in parts.
        CHANNEL.messageBuilder(LocalDigest.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buf) -> buf.m_130070_(message.digest))
                .decoder(buf -> new LocalDigest(buf.m_130136_(128)))
                .consumerMainThread(PrefixDefinitionSync::handleLocalDigest)
                .add();

        MinecraftForge.EVENT_BUS.register(PrefixDefinitionSync.class);
        // ClientHooks listens to client-only events, so it is subscribed only on the client
        // distribution.
        if (FMLLoader.getDist() == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.register(ClientHooks.class);
        }
    }

    public static boolean isRegistered() {
        return registered;
    }

    // ------------------------------------------------------------ server send

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Nothing is sent unless Confluence is loaded and the server is configured as
        // authoritative, nor when the server has no definition bytes or no local digest.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ConfluenceCompat.isLoaded() || !LastOneCoreConfig.isServerAuthoritativeDefinitions()) return;

        byte[] definitions = PrefixDefinitionRegistry.getServerDefinitions();
        String localDigest = PrefixDefinitionRegistry.getLocalDigest();
        if (definitions.length == 0 || localDigest.isEmpty()) return;

        byte[] payload = publish(definitions, localDigest);
        // The digest covers the whole uncompressed envelope, not each part, so the client can
        // verify only after every part has arrived. Every part carries this same digest, which
        // also ties the parts to one transfer.
        String digest = PrefixDefinitionRegistry.sha256Hex(payload);
        List<byte[]> parts = split(payload);
        for (int i = 0; i < parts.size(); i++) {
            // Parts go out in index order and each is compressed on its own, so part 0 comes first
            // and starts a fresh assembly on the client.
            DefinitionPart part = new DefinitionPart(parts.size(), i, digest, gzip(parts.get(i)));
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), part);
        }
        LOGGER.info("Published this server's Confluence prefix definitions to {} ({} menu ids, file digest {}, id digest {}, payload {} bytes)",
                player.m_36316_().getName(), PrefixDefinitionRegistry.getResolvedMenuIds().size(), localDigest,
                PrefixDefinitionRegistry.getResolvedIdsDigest(), payload.length);
    }

    /**
     * Wrap the file bytes together with the file digest, the resolved id
     * digest and the server's resolved menu id map.
     */
    private static byte[] publish(byte[] definitions, String fileDigest) {
        // The definitions are embedded as a parsed JSON tree rather than a string, so the envelope
        // is one JSON document; bytes that are not valid JSON make JsonParser throw here.
        JsonObject root = new JsonObject();
        root.addProperty("fileDigest", fileDigest);
        root.addProperty("idDigest", PrefixDefinitionRegistry.getResolvedIdsDigest());
        root.add("definitions", JsonParser.parseString(new String(definitions, StandardCharsets.UTF_8)));
        JsonObject ids = new JsonObject();
        // Each menu id becomes a numeric property keyed by its name; readMenuIds turns them back
        // into a map.
        PrefixDefinitionRegistry.getResolvedMenuIds().forEach(ids::addProperty);
        root.add("menuIds", ids);
        return COMPACT_GSON.toJson(root).getBytes(StandardCharsets.UTF_8);
    }

    /** Reads the published menu ids; empty when the payload carries none. */
    private static Map<String, Integer> readMenuIds(JsonObject root) {
        Map<String, Integer> result = new HashMap<>();
        JsonElement ids = root.get("menuIds");
        // An envelope without a menuIds object yields an empty map.
        if (ids == null || !ids.isJsonObject()) return result;
        for (Map.Entry<String, JsonElement> entry : ids.getAsJsonObject().entrySet()) {
            try {
                result.put(entry.getKey(), entry.getValue().getAsInt());
            } catch (RuntimeException ignored) {
                // a malformed id entry is skipped rather than failing the payload
            }
        }
        return result;
    }

    // ------------------------------------------------------------ parts

    private static void encodePart(DefinitionPart part, FriendlyByteBuf buf) {
        // Order must match decodePart: total, index, digest, then the compressed bytes.
        buf.m_130130_(part.totalParts);
        buf.m_130130_(part.partIndex);
        buf.m_130070_(part.digest);
        buf.m_130087_(part.compressedJson);
    }

    private static DefinitionPart decodePart(FriendlyByteBuf buf) {
        // The digest is read with a 128-char limit; the index and count are only checked later in
        // handlePart.
        return new DefinitionPart(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(128), buf.m_130052_());
    }

    private static void handlePart(DefinitionPart part, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // All checks and changes to pendingAssembly run inside enqueueWork, so reassembly happens
        // on the main thread.
        context.enqueueWork(() -> {
            String local = PrefixDefinitionRegistry.getLocalDigest();
            // A client that is not server-authoritative ignores the part but still reports its own
            // digest, so the server can log the mismatch.
            if (!LastOneCoreConfig.isServerAuthoritativeDefinitions()) {
                LOGGER.warn("This client has prefixSupport.serverAuthoritativeDefinitions disabled; it keeps its own "
                        + "config/last_one_core/prefixes.json while the server publishes a different one "
                        + "(client digest {}, server digest {})", local, part.digest);
                replyLocalDigest();
                return;
            }
            // Rejects part counts of zero or less and indices outside 0..totalParts-1. This range
            // check is what lets assemble find every index once the map size reaches totalParts.
            if (part.totalParts <= 0 || part.partIndex < 0 || part.partIndex >= part.totalParts) {
                LOGGER.warn("The Confluence prefix definitions sent by the server carry an invalid part {} of {} "
                        + "(digest {}); the client keeps its own config/last_one_core/prefixes.json",
                        part.partIndex, part.totalParts, part.digest);
                pendingAssembly = null;
                replyLocalDigest();
                return;
            }
            // A new assembly starts on part 0, or when the digest or part count differs from the
            // one in progress, so parts of an older transfer are discarded rather than mixed in.
            if (part.partIndex == 0
                    || pendingAssembly == null
                    || !pendingAssembly.digest.equals(part.digest)
                    || pendingAssembly.totalParts != part.totalParts) {
                pendingAssembly = new PendingAssembly(part.digest, part.totalParts);
            }
            // A repeated index overwrites the earlier bytes instead of counting twice; gunzip
            // throws if a part inflates past PART_BYTES.
            pendingAssembly.parts.put(part.partIndex, gunzip(part.compressedJson));
            // Returns without any reply until every index has arrived; with 3 parts, the first two
            // calls stop here.
            if (pendingAssembly.parts.size() < part.totalParts) return;

            byte[] assembled = pendingAssembly.assemble();
            // The assembly is cleared before verification, so a failed check leaves no stale state
            // behind.
            pendingAssembly = null;
            // The hash over the joined bytes must equal the digest sent with the parts; otherwise
            // the client keeps its own definitions.
            if (!PrefixDefinitionRegistry.sha256Hex(assembled).equals(part.digest)) {
                LOGGER.warn("The Confluence prefix definitions sent by the server are corrupted mid-transfer "
                        + "(digest {}); the client keeps its own config/last_one_core/prefixes.json", part.digest);
                replyLocalDigest();
                return;
            }
            JsonElement parsed = JsonParser.parseString(new String(assembled, StandardCharsets.UTF_8));
            // A bare definitions document without an envelope is also accepted. The whole JSON is
            // then taken as the definitions, the part digest is used as the file digest and the id
            // digest is empty.
            JsonObject envelope = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            boolean unwrapped = envelope.has("definitions");
            JsonElement definitions = unwrapped ? envelope.get("definitions") : parsed;
            String digest = unwrapped && envelope.get("fileDigest").isJsonPrimitive()
                    ? envelope.get("fileDigest").getAsString() : part.digest;
            String publishedIdDigest = unwrapped && envelope.get("idDigest").isJsonPrimitive()
                    ? envelope.get("idDigest").getAsString() : "";
            String localIdDigest = PrefixDefinitionRegistry.getResolvedIdsDigest();
            // Both the file and the resolved ids must match to skip adoption.
            if (digest.equals(local) && publishedIdDigest.equals(localIdDigest)) {
                LOGGER.info("This client already holds this server's Confluence prefix ids ({} entries, file digest {}, id digest {}); nothing to adopt",
                        PrefixDefinitionRegistry.getResolvedMenuIds().size(), digest, localIdDigest);
                replyLocalDigest();
                return;
            }
            // Menu ids come from the envelope; a bare document yields an empty map.
            Map<String, Integer> serverIds = readMenuIds(envelope);
            // The definitions are written to disk, pretty-printed, only when the registry reports
            // them applied and the save option is on.
            if (PrefixDefinitionRegistry.applyServerDefinitions(definitions, digest, serverIds)
                    && LastOneCoreConfig.isSaveServerDefinitionsLocally()) {
                PrefixDefinitionRegistry.saveServerDefinitions(PRETTY_GSON.toJson(definitions).getBytes(StandardCharsets.UTF_8));
            }
            // Report what is now adopted back to the server.
            replyLocalDigest();
        });
        context.setPacketHandled(true);
    }

    /** Report this client's data-file digest to the server. */
    private static void replyLocalDigest() {
        // The digest is read when the reply is sent, after any adoption in handlePart has already
        // run.
        CHANNEL.sendToServer(new LocalDigest(PrefixDefinitionRegistry.getLocalDigest()));
    }

    /**
     * Server side of the digest reply: warns when a client reports a
     * definitions digest different from this server's.
     */
    private static void handleLocalDigest(LocalDigest message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            String serverDigest = PrefixDefinitionRegistry.getLocalDigest();
            // A server without a local digest, or a client with a matching one, produces no log.
            if (serverDigest.isEmpty() || serverDigest.equals(message.digest)) return;
            // getSender may return null, so the log falls back to a placeholder name.
            ServerPlayer sender = context.getSender();
            LOGGER.warn("Client {} has a different config/last_one_core/prefixes.json than this server "
                            + "(client digest {}, server digest {}); the server definitions are authoritative.",
                    sender == null ? "<unknown>" : sender.m_36316_().getName(), message.digest, serverDigest);
        });
        context.setPacketHandled(true);
    }

    public static final class ClientHooks {

        private ClientHooks() {
        }

        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Dropping the half-built assembly keeps parts from one connection out of the next
            // connection's reassembly.
            pendingAssembly = null;
            PrefixDefinitionRegistry.restoreLocalDefinitions();
        }
    }

    // --------------------------------------------------------------- helpers

    private static List<byte[]> split(byte[] json) {
        // Cuts the bytes into consecutive PART_BYTES slices with a shorter last slice; an empty
        // array gives no parts, which never happens here because the envelope always holds a JSON
        // object.
        List<byte[]> parts = new ArrayList<>();
        for (int offset = 0; offset < json.length; offset += PART_BYTES) {
            byte[] part = new byte[Math.min(PART_BYTES, json.length - offset)];
            System.arraycopy(json, offset, part, 0, part.length);
            parts.add(part);
        }
        return parts;
    }

    private static byte[] gzip(byte[] source) {
        // The initial buffer is a quarter of the input, never below 64 bytes. finish writes the
        // gzip trailer before toByteArray is taken; closing happens only after the return value is
        // built.
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(64, source.length / 4));
             GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(source);
            gzip.finish();
            return bytes.toByteArray();
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to compress the Confluence prefix definitions", exception);
        }
    }

    /**
     * Inflates one part and refuses output larger than PART_BYTES, so a small compressed part
     * cannot expand without bound; any failure surfaces as IllegalStateException.
     */
    private static byte[] gunzip(byte[] source) {
        try (ByteArrayInputStream bytes = new ByteArrayInputStream(source);
             GZIPInputStream gzip = new GZIPInputStream(bytes);
             ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(PART_BYTES, Math.max(64, source.length * 4)))) {
            byte[] buffer = new byte[8192];
            for (int read; (read = gzip.read(buffer)) > 0; ) {
                // Checked before writing, so the limit holds exactly: 49,152 bytes pass and one
                // more byte fails.
                if (out.size() + read > PART_BYTES) {
                    throw new IOException("Part exceeds " + PART_BYTES + " bytes");
                }
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to decompress the Confluence prefix definitions", exception);
        }
    }

    /**
     * All parts of one transfer share totalParts and digest; compressedJson is one gzipped slice.
     */
    private record DefinitionPart(int totalParts, int partIndex, String digest, byte[] compressedJson) {

    }

    private record LocalDigest(String digest) {
    }

    /**
     * Holds decompressed slices keyed by index for one transfer, identified by its digest and part
     * count.
     */
    private static final class PendingAssembly {

        private final String digest;
        private final int totalParts;
        private final Map<Integer, byte[]> parts = new HashMap<>();

        private PendingAssembly(String digest, int totalParts) {
            this.digest = digest;
            this.totalParts = totalParts;
        }

        /**
         * Sizes the result from all slices, then copies them in index order 0..totalParts-1. It is
         * called only once the map holds totalParts distinct in-range indices, so no lookup here
         * returns null.
         */
        private byte[] assemble() {
            int size = 0;
            for (byte[] part : parts.values()) size += part.length;
            byte[] json = new byte[size];
            int offset = 0;
            for (int index = 0; index < totalParts; index++) {
                byte[] part = parts.get(index);
                System.arraycopy(part, 0, json, offset, part.length);
                offset += part.length;
            }
            return json;
        }
    }
}
