// Stand-in for Forge's ForgeRegistry (net.minecraftforge.registries.ForgeRegistry): a view over the game's
// map-backed registry (net.minecraft.core.MappedRegistry), so both name the same entries.
package net.minecraftforge.registries;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Forge's ForgeRegistry, which keeps its own maps of ids and keys, this stub stores nothing
 * and answers every lookup from the wrapped game registry.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final MappedRegistry<V> registry;

    public ForgeRegistry(MappedRegistry<V> registry) {
        this.registry = registry;
    }

    @Override
    public ResourceLocation getKey(V value) {
        return registry.m_7981_(value);
    }

    @Override
    public V getValue(ResourceLocation key) {
        return registry.get(key);
    }

    @Override
    public Collection<V> getValues() {
        return registry.values();
    }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> entries = new LinkedHashSet<>();
        for (ResourceLocation id : registry.keySet()) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.create(registry.key(), id), registry.get(id)));
        }
        return entries;
    }

    @Override
    public Optional<Holder<V>> getHolder(ResourceLocation key) {
        return registry.getHolder(key).map(holder -> holder);
    }

    @Override
    public Optional<Holder<V>> getHolder(V value) {
        ResourceLocation key = getKey(value);
        return key == null ? Optional.empty() : getHolder(key);
    }
}
