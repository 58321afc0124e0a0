/*
 * Adds prefix attribute modifiers to armor only in the slot the item is worn in, and flushes
 * player data when armor changes or a player logs in. For each ItemAttributeModifierEvent, the
 * stack's PrefixComponent is looked up and checked against PrefixDefinitionRegistry. Each of its
 * modifiers is then re-added under a UUID derived from prefix name, attribute, entry position and
 * slot. Because that UUID is deterministic, repeated events for the same stack and slot always
 * produce the same ids.
 */
package com.telteto.core.prefix;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.util.PlayerUtils;
import org.confluence.mod.util.PrefixUtils;

/**
 * Applies Last One armor prefix modifiers to equipped armor with slot-scoped modifier ids.
 */
@Mod.EventBusSubscriber(modid = "last_one_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArmorPrefixAttributeEvents {
    /**
     * Holds only static event handlers, so no instance is ever made.
     */
    private ArmorPrefixAttributeEvents() {
    }

    @SubscribeEvent
    public static void addArmorPrefixModifiers(ItemAttributeModifierEvent event) {
        // Only slots for which m_254934_ is true are handled; all others return before the stack
        // is read.
        if (!event.getSlotType().m_254934_()) {
            return;
        }

        ItemStack stack = event.getItemStack();
        Equipable equipable = Equipable.m_269088_(stack);
        // Skips items that are not Equipable or whose own slot differs from the event slot, so the
        // modifiers appear only for the slot the item is worn in.
        if (equipable == null || equipable.m_40402_() != event.getSlotType()) {
            return;
        }

        PrefixComponent component = PrefixUtils.getPrefix(stack);
        // Stacks without a prefix, or whose component the registry does not recognise for this
        // name, type and stack, are left untouched.
        if (component == null || PrefixDefinitionRegistry.findByComponentName(component.name(), component.type(), stack) == null) {
            return;
        }

        // index counts entries in multimap order, so two modifiers on the same attribute still get
        // different seeds.
        int index = 0;
        for (var modifierEntry : component.modifiers().get().entries()) {
            event.addModifier(
                modifierEntry.getKey(),
                slotScopedModifier(modifierEntry.getKey(), modifierEntry.getValue(), component.name(), event.getSlotType(), index++)
            );
        }
    }

    private static AttributeModifier slotScopedModifier(Attribute attribute,
                                                        AttributeModifier template,
                                                        String prefixName,
                                                        EquipmentSlot slot,
                                                        int index) {
        // Example seed: last_one_core:armor_prefix/<prefix name>/<attribute registry key>/0/<slot
        // string from m_20751_>; nameUUIDFromBytes hashes it into a version 3 UUID, so equal
        // inputs always give an equal id.
        String uuidSeed = "last_one_core:armor_prefix/" + prefixName + "/" + ForgeRegistries.ATTRIBUTES.getKey(attribute) + "/" + index + "/" + slot.m_20751_();
        UUID uuid = UUID.nameUUIDFromBytes(uuidSeed.getBytes(StandardCharsets.UTF_8));
        // A template already carrying this id is reused; otherwise the copy keeps the template's
        // other three constructor values and only the UUID changes.
        if (uuid.equals(template.m_22209_())) {
            return template;
        }
        return new AttributeModifier(uuid, template.m_22214_(), template.m_22218_(), template.m_22217_());
    }

    @SubscribeEvent
    public static void refreshArmorPrefixMana(LivingEquipmentChangeEvent event) {
        // Only server-side players changing a slot that passes m_254934_ trigger the flush.
        if (!event.getSlot().m_254934_() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerUtils.flushPrimitiveValueData(player);
    }

    @SubscribeEvent
    public static void refreshArmorPrefixManaOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Same flush at login, so data reflects armor the player is already wearing.
        PlayerUtils.flushPrimitiveValueData(player);
    }
}
