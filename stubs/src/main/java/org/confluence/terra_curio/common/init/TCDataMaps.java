// Stand-in for Terra Curio's TCDataMaps (org.confluence.terra_curio.common.init.TCDataMaps): only the members this mod calls.
package org.confluence.terra_curio.common.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.confluence.terra_curio.common.component.PrimitiveValueComponent;
import org.mesdag.portlib.diff.datamap.PortDataMapType;

public final class TCDataMaps {
    /** terra_curio:accessories: the values (attribute modifiers and others) each accessory item grants. */
    public static final PortDataMapType<Item, PrimitiveValueComponent> ACCESSORIES = new PortDataMapType<>(
            ResourceLocation.fromNamespaceAndPath("terra_curio", "accessories"), Registries.f_256913_);

    private TCDataMaps() {
    }
}
