// Stand-in for Forge's ServerLifecycleHooks (net.minecraftforge.server.ServerLifecycleHooks): the server that is running.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** Called as a server starts (the host does this when it starts a world). */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }

    /** The running server, null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
