// Stand-in for Minecraft's DiggerItem (net.minecraft.world.item.DiggerItem): only the members this mod calls or its accessor mixin reads.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** A weapon whose main-hand attack damage and speed modifiers are held in {@code defaultModifiers}. */
public class DiggerItem extends Item {
    /** defaultModifiers (read and replaced by the mod's DiggerItemAttributeAccessor) */
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    /** @param attackDamage damage added to the base; @param attackSpeed speed added to the base (negative slows) */
    public DiggerItem(float attackDamage, float attackSpeed, Item.Properties properties) {
        super(properties);
        this.defaultModifiers = WeaponModifiers.of(attackDamage, attackSpeed);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : ImmutableMultimap.of();
    }
}
