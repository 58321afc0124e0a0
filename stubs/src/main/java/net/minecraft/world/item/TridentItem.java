// Stand-in for Minecraft's TridentItem (net.minecraft.world.item.TridentItem): only the members this mod calls or its accessor mixin reads.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** The trident: +8 attack damage and -2.9 attack speed in the main hand, held in {@code defaultModifiers}. */
public class TridentItem extends Item {
    /** defaultModifiers (read and replaced by the mod's TridentItemAttributeAccessor) */
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public TridentItem(Item.Properties properties) {
        super(properties);
        this.defaultModifiers = WeaponModifiers.of(8.0D, -2.9D);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : ImmutableMultimap.of();
    }
}
