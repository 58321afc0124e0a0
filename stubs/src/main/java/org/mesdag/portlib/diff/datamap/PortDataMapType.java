// Stand-in for PortLib's PortDataMapType (org.mesdag.portlib.diff.datamap.PortDataMapType): names a data map, which gives entries of registry R a value T.
package org.mesdag.portlib.diff.datamap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record PortDataMapType<R, T>(ResourceLocation id, ResourceKey<? extends Registry<R>> registryKey) {
}
