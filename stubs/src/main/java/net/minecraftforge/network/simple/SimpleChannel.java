// Stand-in for Forge's SimpleChannel (net.minecraftforge.network.simple.SimpleChannel): indexed messages, each
// encoded to a FriendlyByteBuf, carried as bytes and decoded and handled on the other side (in this same JVM:
// the game runs as a client with an integrated server).
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carries no packets over a network: send and sendToServer encode a registered message, then at
 * once decode it and run its handler in this JVM, and receiveFromServer feeds in bytes that
 * arrived some other way; Forge's SimpleChannel instead sends the bytes through the connection to
 * each client or to the server.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private record Message<M>(int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private static final Map<ResourceLocation, SimpleChannel> BY_NAME = new ConcurrentHashMap<>();

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();
    private final Map<Integer, Message<?>> byIndex = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    /**
     * A server (e.g. a remote one, with other data) sent these wire bytes (message index, then the message) on the
     * named channel: this client decodes and handles them.
     */
    public static void receiveFromServer(ResourceLocation channel, byte[] wire) {
        BY_NAME.get(channel).receive(wire, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    /** Server to client: each target player's client receives the message (only when this JVM is a client). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Unlike Forge, which sends the message once to each target player's client, this handles
        // it in this JVM once per target player, so two targets run the handler twice here, and
        // when the dist is not CLIENT nothing is delivered at all.
        for (ServerPlayer ignored : target.players()) {
            byte[] wire = encode(message, NetworkDirection.PLAY_TO_CLIENT);
            if (FMLEnvironment.dist == Dist.CLIENT) {
                receive(wire, NetworkDirection.PLAY_TO_CLIENT, null);
            }
        }
    }

    /** Client to server, sent by the connected player. */
    public <M> void sendToServer(M message) {
        ServerPlayer player = NetworkRegistry.connectedPlayer();
        if (player == null) {
            throw new IllegalStateException("No connection to a server to send " + message + " on " + name);
        }
        // Handled right here on the calling thread, with this player as the sender, not queued on
        // a connection as in Forge.
        receive(encode(message, NetworkDirection.PLAY_TO_SERVER), NetworkDirection.PLAY_TO_SERVER, player);
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message, NetworkDirection direction) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        if (registered.direction != direction) {
            throw new IllegalStateException("Message " + message.getClass().getName() + " is registered for " + registered.direction + ", not " + direction);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(registered.index);
        registered.encoder.accept(message, buf);
        return buf.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(byte[] wire, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(wire);
        int index = buf.readByte() & 0xFF;
        Message<M> registered = (Message<M>) byIndex.get(index);
        if (registered == null) {
            throw new IllegalStateException("Unknown message index " + index + " on " + name);
        }
        M message = registered.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        registered.handler.accept(message, () -> context);
        if (!context.getPacketHandled()) {
            LOGGER.warn("Message {} on {} was not marked as handled", message.getClass().getName(), name);
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs as enqueued work on the receiving side's main thread; the packet counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = (message, context) -> {
                context.get().enqueueWork(() -> handler.accept(message, context));
                context.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (channel.byIndex.containsKey(index)) {
                throw new IllegalStateException("Message index " + index + " is already used on " + channel.name);
            }
            Message<M> message = new Message<>(index, direction, encoder, decoder, handler);
            channel.byIndex.put(index, message);
            channel.byType.put(type, message);
        }
    }
}
