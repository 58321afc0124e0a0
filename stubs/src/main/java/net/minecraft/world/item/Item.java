// Stand-in for Minecraft's Item (net.minecraft.world.item.Item) with Forge's per-stack attribute hook:
// only the members this mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.ItemLike;

/** A kind of item: max stack size and rarity from its properties. */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final Rarity rarity;
    /** Added by PortLib (org.mesdag.portlib): the item's default PortLib attribute modifiers, null when it has none. */
    public org.mesdag.portlib.wrapper.world.item.component.PortItemAttributeModifiers portlib$defaultAttributeModifiers;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
    }

    /** asItem */
    @Override
    public Item m_5456_() {
        return this;
    }

    /** builtInRegistryHolder: this item's holder in the item registry (carries its tags) */
    public Holder.Reference<Item> m_204114_() {
        return BuiltInRegistries.ITEM.holderOf(this);
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** getRarity: the item's rarity (this stand-in has no enchantments to raise it) */
    public Rarity m_41460_(ItemStack stack) {
        return rarity;
    }

    /** getDefaultAttributeModifiers: none for a plain item */
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    /** Forge: the modifiers of a stack of this item in {@code slot}; the item's defaults unless overridden. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return getDefaultAttributeModifiers(slot);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.m_7981_(this));
    }

    /** Settings an item is made with. */
    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
