// Stand-in for Forge's IForgeRegistry (net.minecraftforge.registries.IForgeRegistry): the lookups this mod makes.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** The id of a registered entry, or null. */
    ResourceLocation getKey(V value);

    /** The entry registered under the id, or null. */
    V getValue(ResourceLocation key);

    /** All entries in registration order. */
    Collection<V> getValues();

    /** All entries with their keys, in registration order. */
    Set<Map.Entry<ResourceKey<V>, V>> getEntries();

    Optional<Holder<V>> getHolder(ResourceLocation key);

    /** The holder of a registered entry, empty when the entry is not registered. */
    Optional<Holder<V>> getHolder(V value);
}
