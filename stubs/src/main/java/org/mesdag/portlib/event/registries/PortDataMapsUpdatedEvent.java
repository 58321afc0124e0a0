// Stand-in for PortLib's PortDataMapsUpdatedEvent (org.mesdag.portlib.event.registries.PortDataMapsUpdatedEvent): posted on the Forge bus after a registry's data maps were loaded.
package org.mesdag.portlib.event.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

public class PortDataMapsUpdatedEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public PortDataMapsUpdatedEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    /** The registry whose data maps changed. */
    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }
}
