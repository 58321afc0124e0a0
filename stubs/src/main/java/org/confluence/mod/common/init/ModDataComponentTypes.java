// Stand-in for Confluence's ModDataComponentTypes (org.confluence.mod.common.init.ModDataComponentTypes): the data
// component types of the prefix system.
package org.confluence.mod.common.init;

import net.minecraft.resources.ResourceLocation;

import org.confluence.mod.common.component.ValueComponent;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.mesdag.portlib.diff.component.PortDataComponentType;

public final class ModDataComponentTypes {
    public static final PortDataComponentType<PrefixComponent> PREFIX =
            new PortDataComponentType<>(ResourceLocation.fromNamespaceAndPath("confluence", "prefix"));
    public static final PortDataComponentType<ValueComponent> VALUE =
            new PortDataComponentType<>(ResourceLocation.fromNamespaceAndPath("confluence", "value"));

    private ModDataComponentTypes() {
    }
}
