// Stand-in for Minecraft's Equipable (net.minecraft.world.item.Equipable): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/** An item worn in one equipment slot. */
public interface Equipable {
    /** getEquipmentSlot */
    EquipmentSlot m_40402_();

    /** get: the stack's item as an Equipable, or null */
    static Equipable m_269088_(ItemStack stack) {
        return stack.m_41720_() instanceof Equipable equipable ? equipable : null;
    }
}
