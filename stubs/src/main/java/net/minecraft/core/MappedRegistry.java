// Stand-in for Minecraft's MappedRegistry (net.minecraft.core.MappedRegistry): the map-backed registry behind
// BuiltInRegistries (and Forge's ForgeRegistries); ids map to entries and entries back to ids.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idByValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** The key naming this registry. */
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Registers {@code value} under {@code id}; an id or value may be registered only once. */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in " + key.m_135782_());
        }
        if (idByValue.containsKey(value)) {
            throw new IllegalStateException("Entry already registered as " + idByValue.get(value) + " in " + key.m_135782_());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        idByValue.put(value, id);
        return holder;
    }

    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        return idByValue.get(value);
    }

    /** The entry registered under {@code id}, or null. */
    public synchronized T get(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.m_203334_();
    }

    public synchronized boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /** The holder of the entry registered under {@code id}. */
    public synchronized Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** The holder of a registered entry; for an unregistered one a fresh holder without key or tags. */
    public synchronized Holder.Reference<T> holderOf(T value) {
        ResourceLocation id = idByValue.get(value);
        return id == null ? new Holder.Reference<>(null, value) : byId.get(id);
    }

    /** All entries in registration order. */
    public synchronized List<T> values() {
        List<T> values = new ArrayList<>(byId.size());
        byId.values().forEach(holder -> values.add(holder.m_203334_()));
        return values;
    }

    /** Every (key, entry) pair in registration order. */
    public synchronized Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new java.util.LinkedHashSet<>();
        byId.values().forEach(holder -> entries.add(Map.entry(holder.unwrapKey().orElseThrow(), holder.m_203334_())));
        return entries;
    }

    /** All ids in registration order. */
    public synchronized Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    /** Replaces every entry's tags with the given tag contents (as a tag reload does). */
    public synchronized void bindTags(Map<TagKey<T>, ? extends Collection<T>> tagContents) {
        Map<T, List<TagKey<T>>> tagsByValue = new IdentityHashMap<>();
        tagContents.forEach((tag, values) -> values.forEach(
                value -> tagsByValue.computeIfAbsent(value, ignored -> new ArrayList<>()).add(tag)));
        for (Holder.Reference<T> holder : byId.values()) {
            holder.bindTags(tagsByValue.getOrDefault(holder.m_203334_(), List.of()));
        }
    }
}
