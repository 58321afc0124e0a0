// Stand-in for Minecraft's ItemStack (net.minecraft.world.item.ItemStack) with Forge's getAttributeModifiers(slot):
// only the members this mod calls.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemAttributeModifierEvent;

/** A count of one item with an optional NBT tag. */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;
    /** PortLib's data components of this stack (PortLib adds them to ItemStack); a copy carries them. */
    public final Map<Object, Object> portlib$components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? Items.AIR : item.m_5456_();
        this.count = count;
    }

    /** isEmpty: air, or a count of zero or less */
    public boolean m_41619_() {
        return item == Items.AIR || count <= 0;
    }

    /** getItem: air when the stack is empty */
    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    /** getItemHolder */
    public Holder<Item> m_220173_() {
        return m_41720_().m_204114_();
    }

    /** is(TagKey): whether the item is in the tag */
    public boolean m_204117_(TagKey<Item> tag) {
        return m_41720_().m_204114_().m_203656_(tag);
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** getTag: the stack's tag, or null */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** setTag */
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    /** copy: same item and count with a deep copy of the tag (EMPTY for an empty stack) */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.portlib$components.putAll(portlib$components);
        return copy;
    }

    /** getRarity */
    public Rarity m_41791_() {
        return m_41720_().m_41460_(this);
    }

    /** Forge: this stack's attribute modifiers in {@code slot}, after ItemAttributeModifierEvent listeners. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) {
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, slot, m_41720_().getAttributeModifiers(slot, this));
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    /** matches: same item, count and tag */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) {
            return a.m_41619_() && b.m_41619_();
        }
        return a.item == b.item && a.count == b.count && java.util.Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
