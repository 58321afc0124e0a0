/*
 * Adds the modifiers of a custom-defined prefix to a summoner weapon's main-hand attribute
 * modifiers through a PortLib event listener. register() installs the listener once. The listener
 * resolves the stack's prefix against the prefix definitions and copies every modifier that prefix
 * holds.
 */
package com.telteto.core.attribute;

import com.telteto.core.prefix.ConfiguredPrefix;
import com.telteto.core.prefix.PrefixDefinitionRegistry;

import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.item.summon.SummonerWeaponItem;
import org.confluence.mod.util.PrefixUtils;
import org.mesdag.portlib.event.PortEventHandler;
import org.mesdag.portlib.event.PortEventPriority;
import org.mesdag.portlib.event.other.PortItemAttributeModifierEvent;
import org.mesdag.portlib.wrapper.world.entity.PortEquipmentSlotGroup;

public final class SummonPrefixAttributeEvents {
    private static boolean registered;

    private SummonPrefixAttributeEvents() {
    }

    /**
     * Being synchronized, together with the flag, means repeated calls register only one listener.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        PortEventHandler.addListener(
                PortEventPriority.NORMAL, true,
                PortItemAttributeModifierEvent.class,
                SummonPrefixAttributeEvents::addConfiguredPrefixModifiers
        );
        registered = true;
    }

    private static void addConfiguredPrefixModifiers(PortItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_() || !(stack.m_41720_() instanceof SummonerWeaponItem)) {
            return;
        }
        PrefixComponent component = PrefixUtils.getPrefix(stack);
        if (component == null) {
            return;
        }

        ConfiguredPrefix prefix = PrefixDefinitionRegistry.findByComponentName(component.name(), component.type(), stack);
        // Only prefixes whose definition source is custom contribute; other sources and unknown
        // names are skipped.
        if (prefix == null || !prefix.source().equals("custom")) {
            return;
        }
        // Each modifier is added under the main-hand slot group, keyed by its attribute as stored
        // in the prefix.
        for (Map.Entry<Attribute, AttributeModifier> entry : component.modifiers().get().entries()) {
            event.addModifier(entry.getKey(), entry.getValue(), PortEquipmentSlotGroup.MAINHAND);
        }
    }
}
