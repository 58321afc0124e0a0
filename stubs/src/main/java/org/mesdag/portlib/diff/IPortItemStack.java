// Stand-in for PortLib's IPortItemStack (org.mesdag.portlib.diff.IPortItemStack): data components on an ItemStack.
package org.mesdag.portlib.diff;

import net.minecraft.world.item.ItemStack;

import org.mesdag.portlib.diff.component.PortDataComponentType;

/** The data components of one stack, kept on the stack by component type; a copy of the stack carries them. */
public interface IPortItemStack {
    /** The component's value on the stack, null when unset. */
    <T> T get(PortDataComponentType<T> type);

    /** Sets the component's value (null removes it) and returns the previous value. */
    <T> T set(PortDataComponentType<T> type, T value);

    static IPortItemStack of(ItemStack stack) {
        return new IPortItemStack() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(PortDataComponentType<T> type) {
                return (T) stack.portlib$components.get(type);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> T set(PortDataComponentType<T> type, T value) {
                return (T) (value == null ? stack.portlib$components.remove(type) : stack.portlib$components.put(type, value));
            }
        };
    }
}
