// Stand-in for Forge's EntityAttributeModificationEvent (net.minecraftforge.event.entity.EntityAttributeModificationEvent):
// mod-bus event letting mods add attributes to the default attribute sets (DefaultAttributes) of entity types.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    /** Adds the attribute, at its default value, to the type's default attributes. */
    public void add(EntityType<? extends LivingEntity> type, Attribute attribute) {
        AttributeSupplier current = DefaultAttributes.getSupplier(type);
        AttributeSupplier.Builder builder = current == null ? AttributeSupplier.builder() : new AttributeSupplier.Builder(current);
        DefaultAttributes.put(type, builder.add(attribute).build());
    }

    public boolean has(EntityType<? extends LivingEntity> type, Attribute attribute) {
        AttributeSupplier current = DefaultAttributes.getSupplier(type);
        return current != null && current.hasAttribute(attribute);
    }
}
