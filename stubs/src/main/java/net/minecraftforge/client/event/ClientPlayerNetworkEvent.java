// Stand-in for Forge's ClientPlayerNetworkEvent (net.minecraftforge.client.event.ClientPlayerNetworkEvent): the
// client's connection to a server; only logging out is used.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /** The client left the world / disconnected. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
