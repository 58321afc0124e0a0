// Stand-in for PortLib's PortDataMapLoader (org.mesdag.portlib.diff.datamap.PortDataMapLoader): holds the loaded data maps.
package org.mesdag.portlib.diff.datamap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.common.MinecraftForge;

import org.mesdag.portlib.event.registries.PortDataMapsUpdatedEvent;

/**
 * By registry, then by data map type, the entry-key to value map loaded for it. The maps handed out are the
 * stored ones, so a caller's put changes what every later reader sees.
 */
public final class PortDataMapLoader {
    private static final PortDataMapLoader INSTANCE = new PortDataMapLoader();

    private final Map<ResourceKey<?>, Map<PortDataMapType<?, ?>, Map<ResourceKey<?>, Object>>> dataMaps = new HashMap<>();

    private PortDataMapLoader() {
    }

    public static PortDataMapLoader getInstance() {
        return INSTANCE;
    }

    /** The values of the data map type in that registry; empty until loaded. */
    @SuppressWarnings("unchecked")
    public synchronized <R, T> Map<ResourceKey<R>, T> getDataMap(ResourceKey<? extends Registry<R>> registryKey,
                                                                PortDataMapType<R, T> type) {
        return (Map<ResourceKey<R>, T>) (Map<?, ?>) dataMaps.computeIfAbsent(registryKey, ignored -> new HashMap<>())
                .computeIfAbsent(type, ignored -> new HashMap<>());
    }

    /**
     * Replaces the values of the data map type with the loaded ones, then posts
     * PortDataMapsUpdatedEvent for its registry on the Forge bus.
     */
    public <R, T> void load(PortDataMapType<R, T> type, Map<ResourceKey<R>, T> values) {
        synchronized (this) {
            dataMaps.computeIfAbsent(type.registryKey(), ignored -> new HashMap<>()).put(type, new HashMap<>(values));
        }
        MinecraftForge.EVENT_BUS.post(new PortDataMapsUpdatedEvent(type.registryKey()));
    }
}
