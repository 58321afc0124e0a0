// Stand-in for Minecraft's ResourceManager (net.minecraft.server.packs.resources.ResourceManager): finds
// the files of the loaded packs by id.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation id);
}
