// Stand-in for PortLib's PortEquipmentSlotGroup (org.mesdag.portlib.wrapper.world.entity.PortEquipmentSlotGroup): the equipment slots a modifier applies in.
package org.mesdag.portlib.wrapper.world.entity;

import java.util.function.Predicate;

import net.minecraft.world.entity.EquipmentSlot;

public enum PortEquipmentSlotGroup {
    ANY(slot -> true),
    MAINHAND(slot -> slot == EquipmentSlot.MAINHAND),
    OFFHAND(slot -> slot == EquipmentSlot.OFFHAND),
    HAND(slot -> slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND);

    private final Predicate<EquipmentSlot> slots;

    PortEquipmentSlotGroup(Predicate<EquipmentSlot> slots) {
        this.slots = slots;
    }

    /** Whether the slot belongs to this group. */
    public boolean test(EquipmentSlot slot) {
        return slots.test(slot);
    }
}
