// Stand-in for Minecraft's Registry (net.minecraft.core.Registry): only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** A registry of entries of one kind, looked up by id. */
public interface Registry<T> {
    /** getKey: the id the entry was registered under, or null */
    ResourceLocation m_7981_(T value);
}
