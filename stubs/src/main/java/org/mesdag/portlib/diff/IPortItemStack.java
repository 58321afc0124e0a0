// Stand-in for PortLib's IPortItemStack (org.mesdag.portlib.diff.IPortItemStack): data components on an ItemStack.
package org.mesdag.portlib.diff;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.item.ItemStack;

import org.mesdag.portlib.diff.component.PortDataComponentType;

/** The data components of one stack; each stack keeps its own values, by component type. */
public interface IPortItemStack {
    /** The component's value on the stack, null when unset. */
    <T> T get(PortDataComponentType<T> type);

    /** Sets the component's value (null removes it) and returns the previous value. */
    <T> T set(PortDataComponentType<T> type, T value);

    static IPortItemStack of(ItemStack stack) {
        return new IPortItemStack() {
            @Override
            public <T> T get(PortDataComponentType<T> type) {
                synchronized (Components.BY_STACK) {
                    Map<PortDataComponentType<?>, Object> components = Components.BY_STACK.get(stack);
                    @SuppressWarnings("unchecked")
                    T value = components == null ? null : (T) components.get(type);
                    return value;
                }
            }

            @Override
            public <T> T set(PortDataComponentType<T> type, T value) {
                synchronized (Components.BY_STACK) {
                    Map<PortDataComponentType<?>, Object> components =
                            Components.BY_STACK.computeIfAbsent(stack, ignored -> new HashMap<>());
                    @SuppressWarnings("unchecked")
                    T previous = (T) (value == null ? components.remove(type) : components.put(type, value));
                    return previous;
                }
            }
        };
    }

    /** Component values per stack; a stack that is no longer used drops out. */
    final class Components {
        private static final Map<ItemStack, Map<PortDataComponentType<?>, Object>> BY_STACK = new WeakHashMap<>();

        private Components() {
        }
    }
}
