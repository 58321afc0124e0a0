package com.telteto.core.attribute;

import com.google.common.collect.ImmutableListMultimap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.common.init.ModDataComponentTypes;
import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;
import org.mesdag.portlib.diff.IPortItemStack;
import org.mesdag.portlib.event.PortEventHandler;
import org.mesdag.portlib.event.client.PortAddAttributeTooltipsEvent;
import org.mesdag.portlib.wrapper.world.effect.PortMobEffect;
import org.mesdag.portlib.wrapper.world.entity.PortEquipmentSlotGroup;
import org.mesdag.portlib.wrapper.world.entity.ai.attributes.PortAttributeModifier;
import org.mesdag.portlib.wrapper.world.item.component.PortItemAttributeModifiers;

/** What the critical-chance tests play and read: Confluence's attributes, effect, tooltips and stored prefixes. */
final class CriticalChanceFixtures {
    private CriticalChanceFixtures() {
    }

    static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    static Attribute attribute(String namespace, String path) {
        return ForgeRegistries.ATTRIBUTES.getValue(id(namespace, path));
    }

    static Attribute magicLibCrit() {
        return attribute("confluence_magic_lib", "generic.critical_chance");
    }

    static Attribute confluenceCrit() {
        return attribute("confluence", "crit_chance");
    }

    static PortMobEffect boostEffect() {
        return (PortMobEffect) ForgeRegistries.MOB_EFFECTS.getValue(id("confluence", "critical_boost"));
    }

    /** Gives the item PortLib modifiers of +0.03 Magic Lib crit chance in the main hand, through a deferred holder. */
    static void grantMagicLibCrit(Item item) {
        grantMagicLibCrit(item, 0.03D);
    }

    /** One main-hand Magic Lib crit chance modifier per amount, ids charm_crit_0, charm_crit_1 and so on. */
    static void grantMagicLibCrit(Item item, double... amounts) {
        Holder<Attribute> deferred = new Holder<>() {
            @Override
            public Attribute m_203334_() {
                return magicLibCrit();
            }

            @Override
            public boolean m_203656_(TagKey<Attribute> tag) {
                return false;
            }
        };
        List<PortItemAttributeModifiers.Entry> entries = new ArrayList<>();
        for (int i = 0; i < amounts.length; i++) {
            entries.add(new PortItemAttributeModifiers.Entry(deferred, new PortAttributeModifier(id("test", "charm_crit_" + i),
                    amounts[i], PortAttributeModifier.Operation.ADD_VALUE), PortEquipmentSlotGroup.MAINHAND));
        }
        item.portlib$defaultAttributeModifiers = new PortItemAttributeModifiers(entries, true);
    }

    /** A stack carrying a Confluence "keen" prefix stored on Magic Lib's crit chance (+0.03), as older stacks do. */
    static ItemStack withStoredKeen(ItemStack stack) {
        AttributeModifier keen = new AttributeModifier(UUID.randomUUID(), "prefix/keen", 0.03D, AttributeModifier.Operation.ADDITION);
        IPortItemStack.of(stack).set(ModDataComponentTypes.PREFIX, new PrefixComponent(PrefixType.RANGED, "keen",
                new AttributeModifiersValue(ImmutableListMultimap.of(magicLibCrit(), keen)), 0.0F, 0, 1, 0.12F));
        return stack;
    }

    /** The attribute tooltip lines Confluence's client listener (and the mod) add for the stack. */
    static List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        PortEventHandler.post(new PortAddAttributeTooltipsEvent(stack, new PortAddAttributeTooltipsEvent.Context(() -> false), lines));
        return lines;
    }

    /** An attribute modifier line: operation 0 shows a number, 1 and 2 a percentage. */
    static Component line(int operation, String amount, Attribute attribute) {
        return Component.m_237110_("attribute.modifier.plus." + operation, amount, Component.m_237115_(attribute.m_22087_()));
    }

    /** Confluence's own critical chance line of a gun (4% base plus the gun's). */
    static Component gunCriticalLine(String percent) {
        return Component.m_237110_("tooltip.confluence.critical_chance", percent);
    }
}
