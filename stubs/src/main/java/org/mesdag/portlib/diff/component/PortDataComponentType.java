// Stand-in for PortLib's data component type (org.mesdag.portlib.diff.component.PortDataComponentType): names one kind of value an ItemStack can carry.
package org.mesdag.portlib.diff.component;

import net.minecraft.resources.ResourceLocation;

/** A component kind, such as a prefix or a value; T is the type of the value it carries. */
public record PortDataComponentType<T>(ResourceLocation id) {
}
