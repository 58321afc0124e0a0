// Stand-in for Forge's NetworkRegistry (net.minecraftforge.network.NetworkRegistry): creates the mod's channels and
// knows the player connected to the integrated server (set by the host when the player joins).
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static volatile ServerPlayer connectedPlayer;

    /**
     * Both sides run this same code here, so the connection is accepted when each side accepts the
     * version the other reports; otherwise it is refused.
     */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + version);
        }
        return new SimpleChannel(name);
    }

    /** The player whose client is this JVM's client, or null when nobody is connected. */
    public static ServerPlayer connectedPlayer() {
        return connectedPlayer;
    }

    public static void setConnectedPlayer(ServerPlayer player) {
        connectedPlayer = player;
    }
}
