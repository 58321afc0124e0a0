// Stand-in for Minecraft's ArmorItem (net.minecraft.world.item.ArmorItem): only the members this mod calls or its accessor mixin reads.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** A piece of armor: armor and toughness modifiers for its slot, held in {@code defaultModifiers}. */
public class ArmorItem extends Item implements Equipable {
    private final Type type;
    /** defaultModifiers (read and replaced by the mod's ArmorItemAttributeAccessor) */
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public ArmorItem(ArmorMaterial material, Type type, Item.Properties properties) {
        super(properties);
        this.type = type;
        UUID id = UUID.nameUUIDFromBytes(("item/armor_modifier/" + type.name).getBytes(StandardCharsets.UTF_8));
        this.defaultModifiers = ImmutableMultimap.of(
                Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", material.getDefenseForType(type), AttributeModifier.Operation.ADDITION),
                Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", material.getToughness(), AttributeModifier.Operation.ADDITION));
    }

    public Type getType() {
        return type;
    }

    /** getEquipmentSlot */
    @Override
    public EquipmentSlot m_40402_() {
        return type.slot;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return slot == type.slot ? defaultModifiers : ImmutableMultimap.of();
    }

    /** The four armor pieces and the slot each is worn in. */
    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings"),
        BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;
        private final String name;

        Type(EquipmentSlot slot, String name) {
            this.slot = slot;
            this.name = name;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }
    }
}
