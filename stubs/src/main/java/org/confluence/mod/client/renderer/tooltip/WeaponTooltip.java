// Stand-in for Confluence's WeaponTooltip (org.confluence.mod.client.renderer.tooltip.WeaponTooltip): only the members this mod targets.
package org.confluence.mod.client.renderer.tooltip;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import org.mesdag.portlib.wrapper.common.extensions.IPortItemStackExtension;
import org.mesdag.portlib.wrapper.world.item.component.PortItemAttributeModifiers;

/** The attribute lines of a weapon held in the main hand. */
public final class WeaponTooltip {
    private WeaponTooltip() {
    }

    /**
     * Adds a line for each main-hand modifier of the stack, except those of attributes whose
     * description id is in excluded (their value is shown another way). Additions show as numbers,
     * multiplications as percentages.
     */
    public static void setMainHandAttributes(ItemStack stack, List<Component> tooltip, Set<String> excluded) {
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        for (PortItemAttributeModifiers.Entry entry : IPortItemStackExtension.of(stack).getPortAttributeModifiers().modifiers()) {
            Attribute attribute = entry.attribute().m_203334_();
            if (!entry.slot().test(EquipmentSlot.MAINHAND) || excluded.contains(attribute.m_22087_())) {
                continue;
            }
            AttributeModifier modifier = entry.modifier().unwrap();
            AttributeModifier.Operation operation = modifier.m_22217_();
            double amount = Math.abs(modifier.m_22218_()) * (operation == AttributeModifier.Operation.ADDITION ? 1.0D : 100.0D);
            String key = "attribute.modifier." + (modifier.m_22218_() < 0.0D ? "take" : "plus") + "." + operation.ordinal();
            tooltip.add(Component.m_237110_(key, format.format(amount), Component.m_237115_(attribute.m_22087_())));
        }
    }
}
