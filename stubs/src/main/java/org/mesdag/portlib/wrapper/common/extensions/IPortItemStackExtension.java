// Stand-in for PortLib's IPortItemStackExtension (org.mesdag.portlib.wrapper.common.extensions.IPortItemStackExtension): PortLib's additions to ItemStack.
package org.mesdag.portlib.wrapper.common.extensions;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.mesdag.portlib.event.PortEventHandler;
import org.mesdag.portlib.event.other.PortItemAttributeModifierEvent;
import org.mesdag.portlib.wrapper.world.item.component.PortItemAttributeModifiers;

public interface IPortItemStackExtension {
    /** The stack's attribute modifiers: the item's defaults as edited by PortItemAttributeModifierEvent listeners. */
    PortItemAttributeModifiers getPortAttributeModifiers();

    static IPortItemStackExtension of(ItemStack stack) {
        return () -> {
            if (stack.m_41619_()) {
                return new PortItemAttributeModifiers(List.of(), true);
            }
            PortItemAttributeModifiers defaults =
                    IPortItemExtension.of(stack.m_41720_()).getDefaultPortAttributeModifiers(stack);
            return PortEventHandler.post(new PortItemAttributeModifierEvent(stack, defaults)).build();
        };
    }
}
