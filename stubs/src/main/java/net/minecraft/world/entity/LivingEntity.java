// Stand-in for Minecraft's LivingEntity (net.minecraft.world.entity.LivingEntity): only the members this mod calls.
package net.minecraft.world.entity;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.EnumMap;
import java.util.Map;
import java.util.Stack;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.mesdag.portlib.wrapper.common.damagesource.PortDamageContainer;
import org.mesdag.portlib.wrapper.common.extensions.IPortItemStackExtension;
import org.mesdag.portlib.wrapper.world.item.component.PortItemAttributeModifiers;

/**
 * An entity with attributes (from its type's DefaultAttributes supplier) and equipment. Each tick,
 * equipment that changed since the last tick posts Forge's LivingEquipmentChangeEvent and swaps the
 * old stack's attribute modifiers for the new stack's, as the game (and PortLib, for its own) does.
 */
public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    /**
     * PortLib adds these to LivingEntity with IPortLivingEntity; here the subclasses declare the
     * interface, since the mod tests LivingEntity values against it.
     */
    private final Stack<PortDamageContainer> damageContainers = new Stack<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = supplier == null ? new java.util.LinkedHashMap<>() : supplier.createInstances();
    }

    /** IPortLivingEntity's damage containers */
    public Stack<PortDamageContainer> portlib$getDamageContainers() {
        return damageContainers;
    }

    /**
     * The hurt pipeline as PortLib runs it: a damage container holds the amount, LivingHurtEvent is
     * posted, and the damage dealt is the container's (not the event's) amount. Returns the damage
     * dealt, 0 when a listener cancels the hurt or, as Forge stops there, leaves its amount at 0 or below.
     */
    public float hurt(float amount) {
        PortDamageContainer container = damageContainers.push(new PortDamageContainer(amount));
        try {
            LivingHurtEvent event = new LivingHurtEvent(this, amount);
            return MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0.0F ? 0.0F : container.getNewDamage();
        } finally {
            damageContainers.pop();
        }
    }

    /** getAttribute: this entity's instance of the attribute, or null when it does not have it */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** getAttributeValue (the entity must have the attribute) */
    public double m_21133_(Attribute attribute) {
        return attributes.get(attribute).m_22135_();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    @Override
    public void tick() {
        super.tick();
        detectEquipmentUpdates();
    }

    /** Applies equipment changes since the last call: event, then old modifiers out and new ones in. */
    public void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack current = getItemBySlot(slot);
            if (ItemStack.matches(previous, current)) {
                continue;
            }
            MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, previous, current));
            if (!previous.m_41619_()) {
                forEachModifier(slotModifiers(previous, slot), (instance, modifier) -> instance.m_22120_(modifier.m_22209_()));
            }
            if (!current.m_41619_()) {
                forEachModifier(slotModifiers(current, slot), (instance, modifier) -> {
                    instance.m_22120_(modifier.m_22209_());
                    instance.addTransientModifier(modifier);
                });
            }
            lastEquipment.put(slot, current.m_41777_());
        }
    }

    /**
     * The stack's modifiers in the slot: the game's, and (as PortLib adds them) the PortLib modifiers that
     * PortItemAttributeModifierEvent gives for the slot.
     */
    private static Multimap<Attribute, AttributeModifier> slotModifiers(ItemStack stack, EquipmentSlot slot) {
        Multimap<Attribute, AttributeModifier> modifiers = ArrayListMultimap.create(stack.getAttributeModifiers(slot));
        for (PortItemAttributeModifiers.Entry entry : IPortItemStackExtension.of(stack).getPortAttributeModifiers().modifiers()) {
            if (entry.slot().test(slot)) {
                modifiers.put(entry.attribute().m_203334_(), entry.modifier().unwrap());
            }
        }
        return modifiers;
    }

    private void forEachModifier(Multimap<Attribute, AttributeModifier> modifiers,
                                 java.util.function.BiConsumer<AttributeInstance, AttributeModifier> action) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = attributes.get(attribute);
            if (instance != null) {
                action.accept(instance, modifier);
            }
        });
    }
}
