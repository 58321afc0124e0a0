// The stand-in host (Forge's part of starting the game, and a one-player world): sets the game directory,
// constructs the @Mod classes, registers the @Mod.EventBusSubscriber classes on their bus for the current Dist,
// loads the registered TOML configs, posts the setup events, starts a world with one player and runs commands
// as that player. Usable from tests: Host.start(dir).runCommand("lastone status").
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Host {
    private static final Logger LOGGER = LoggerFactory.getLogger(Host.class);
    private static Host current;

    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final MinecraftServer server = new MinecraftServer();
    private final Level level = new Level(Level.OVERWORLD, false);
    private ServerPlayer player;
    private CommandSourceStack source;

    private Host() {
    }

    /**
     * Starts the game in {@code gameDir} (config/ below it). Mods, listeners and configs live in static
     * state, so a JVM starts the host once; a second call fails.
     */
    public static synchronized Host start(Path gameDir) {
        if (current != null) {
            throw new IllegalStateException("The host already runs in this JVM (game dir " + FMLPaths.GAMEDIR.get() + ")");
        }
        try {
            Files.createDirectories(gameDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLPaths.setGameDir(gameDir);
        current = new Host();
        current.load();
        current.joinWorld();
        return current;
    }

    /** The running host, or null. */
    public static Host current() {
        return current;
    }

    private void load() {
        bootstrapMinecraft();
        ModScanner scan = ModScanner.scan();
        ClassLoader loader = Host.class.getClassLoader();
        scan.mods.forEach(mod -> ModList.get().addMod(mod.modId()));
        for (ModScanner.ModClass mod : scan.mods) {
            if (!ModList.get().isLoaded(mod.modId())) {
                LOGGER.info("Mod {} is absent, {} is not constructed", mod.modId(), mod.className());
                continue;
            }
            LOGGER.info("Constructing mod {} ({})", mod.modId(), mod.className());
            modBuses.put(mod.modId(), new EventBus());
            ModLoadingContext.get().setActiveModId(mod.modId());
            try {
                Class.forName(mod.className(), true, loader).getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Constructing mod " + mod.modId() + " failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Constructing mod " + mod.modId() + " failed", e);
            }
        }
        // Subscribers of every present mod, also of stand-in mods that have no @Mod class.
        for (ModScanner.Subscriber subscriber : scan.subscribers) {
            if (ModList.get().isLoaded(subscriber.modId()) && subscriber.dists().contains(FMLEnvironment.dist)) {
                IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD
                        ? modBuses.computeIfAbsent(subscriber.modId(), id -> new EventBus()) : MinecraftForge.EVENT_BUS;
                try {
                    bus.register(Class.forName(subscriber.className(), true, loader));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        ModLoadingContext.get().setActiveModId("minecraft");
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.load(FMLPaths.CONFIGDIR.get());
        }
        postToMods(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            postToMods(new FMLClientSetupEvent());
        }
        postToMods(new EntityAttributeModificationEvent());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** Minecraft registers its own entries before any mod loads: the classes holding them are initialized. */
    private static void bootstrapMinecraft() {
        try {
            for (Class<?> type : List.of(Attributes.class, Items.class, EntityType.class)) {
                MethodHandles.lookup().ensureInitialized(type);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void postToMods(Event event) {
        for (IEventBus bus : modBuses.values()) {
            bus.post(event);
        }
    }

    /** Server start and the join of one player, posting the events a join posts on the server. */
    private void joinWorld() {
        ServerLifecycleHooks.handleServerAboutToStart(server);
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
        String name = "Player";
        player = new ServerPlayer(level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        source = new CommandSourceStack(player::m_213846_, player);
        server.m_6846_().addPlayer(player);
        NetworkRegistry.setConnectedPlayer(player);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), player));
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, level, false));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * Runs one command line (a leading '/' is optional) as the player and returns the chat lines sent to
     * the player meanwhile. Errors become a failure line, as in the game.
     */
    public List<String> runCommand(String line) {
        int before = player.getReceivedMessages().size();
        try {
            dispatcher.execute(line.trim(), source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", line, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
        return chatSince(before);
    }

    /** Every chat line the player has received so far. */
    public List<String> chat() {
        return chatSince(0);
    }

    private List<String> chatSince(int from) {
        List<Component> messages = player.getReceivedMessages();
        List<String> lines = new ArrayList<>();
        for (Component message : messages.subList(from, messages.size())) {
            lines.add(message.getString());
        }
        return lines;
    }

    /** One game tick: level and player tick events (START, the player's own tick, END). */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        player.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
    }

    /** The player leaves: logout on the server, and on the client when this JVM is one. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        NetworkRegistry.setConnectedPlayer(null);
    }

    public ServerPlayer player() {
        return player;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer server() {
        return server;
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return dispatcher;
    }

    /** The lifecycle (MOD) bus of a constructed mod, or null. */
    public IEventBus modBus(String modId) {
        return modBuses.get(modId);
    }
}
