// Stand-in for PortLib's PortItemAttributeModifiers (org.mesdag.portlib.wrapper.world.item.component.PortItemAttributeModifiers): an item's attribute modifiers, each with its slot group.
package org.mesdag.portlib.wrapper.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.mesdag.portlib.wrapper.world.entity.PortEquipmentSlotGroup;
import org.mesdag.portlib.wrapper.world.entity.ai.attributes.PortAttributeModifier;

public record PortItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public PortItemAttributeModifiers {
        modifiers = List.copyOf(modifiers);
    }

    public record Entry(Holder<Attribute> attribute, PortAttributeModifier modifier, PortEquipmentSlotGroup slot) {
    }
}
