// Stand-in for PortLib's PortItemAttributeModifierEvent (org.mesdag.portlib.event.other.PortItemAttributeModifierEvent): lets listeners edit a stack's attribute modifiers.
package org.mesdag.portlib.event.other;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

import org.mesdag.portlib.wrapper.world.entity.PortEquipmentSlotGroup;
import org.mesdag.portlib.wrapper.world.entity.ai.attributes.PortAttributeModifier;
import org.mesdag.portlib.wrapper.world.item.component.PortItemAttributeModifiers;

/**
 * Posted on PortEventHandler when a stack's attribute modifiers are computed. It starts from the
 * default modifiers; listeners add and remove entries, and build() gives the result.
 */
public class PortItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final PortItemAttributeModifiers defaultModifiers;
    private final List<PortItemAttributeModifiers.Entry> entries;

    public PortItemAttributeModifierEvent(ItemStack stack, PortItemAttributeModifiers defaultModifiers) {
        this.stack = stack;
        this.defaultModifiers = defaultModifiers;
        this.entries = defaultModifiers == null ? new ArrayList<>() : new ArrayList<>(defaultModifiers.modifiers());
    }

    public ItemStack getItemStack() {
        return stack;
    }

    /** The modifiers the event started from (null when the item has none). */
    public PortItemAttributeModifiers getDefaultModifiers() {
        return defaultModifiers;
    }

    /**
     * Adds the entry unless one with the same attribute and modifier id is already there.
     *
     * @return whether it was added
     */
    public boolean addModifier(Holder<Attribute> attribute, PortAttributeModifier modifier, PortEquipmentSlotGroup slot) {
        for (PortItemAttributeModifiers.Entry entry : entries) {
            if (entry.attribute().m_203334_().equals(attribute.m_203334_()) && entry.modifier().id().equals(modifier.id())) {
                return false;
            }
        }
        entries.add(new PortItemAttributeModifiers.Entry(attribute, modifier, slot));
        return true;
    }

    /** The vanilla form: the modifier is wrapped and the attribute must be registered. */
    public boolean addModifier(Attribute attribute, AttributeModifier modifier, PortEquipmentSlotGroup slot) {
        return ForgeRegistries.ATTRIBUTES.getHolder(attribute)
                .map(holder -> addModifier(holder, PortAttributeModifier.of(modifier), slot))
                .orElse(false);
    }

    /** Removes every entry the filter accepts; returns whether any was removed. */
    public boolean removeIf(Predicate<PortItemAttributeModifiers.Entry> filter) {
        return entries.removeIf(filter);
    }

    public PortItemAttributeModifiers build() {
        return new PortItemAttributeModifiers(entries,
                defaultModifiers == null || defaultModifiers.showInTooltip());
    }
}
