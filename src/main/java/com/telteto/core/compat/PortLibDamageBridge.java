/*
 * Carries changes that LivingHurtEvent listeners make to the damage amount into the newest PortLib
 * damage container of the entity. One listener at HIGHEST priority records the event's starting
 * amount on a per-thread stack. A second listener at LOWEST priority pops that amount back and
 * scales the container's new damage by final amount divided by starting amount. The stack keeps
 * nested hurt events paired, last in first out. register must be called once so that every push
 * has a matching pop.
 */
package com.telteto.core.compat;

import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.Stack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.mesdag.portlib.diff.IPortLivingEntity;
import org.mesdag.portlib.wrapper.common.damagesource.PortDamageContainer;
import org.slf4j.Logger;

public final class PortLibDamageBridge {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ThreadLocal<AmountStack> INITIAL_AMOUNTS = ThreadLocal.withInitial(AmountStack::new);

    private PortLibDamageBridge() {
    }

    public static void register() {
        // Both listeners also receive canceled events, so every capture is matched by a pop and
        // the stack cannot drift.
        MinecraftForge.EVENT_BUS.addListener(
                EventPriority.HIGHEST,
                true,
                LivingHurtEvent.class,
                PortLibDamageBridge::captureInitialAmount
        );
        MinecraftForge.EVENT_BUS.addListener(
                EventPriority.LOWEST,
                true,
                LivingHurtEvent.class,
                PortLibDamageBridge::applyAmount
        );
        LOGGER.info("PortLib damage bridge active: LivingHurtEvent amount changes are written back into the damage container");
    }

    private static void captureInitialAmount(LivingHurtEvent event) {
        // When the bridge is disabled, NaN is still pushed so the stack stays balanced, and the
        // config is read only at capture time.
        INITIAL_AMOUNTS.get().push(
                event,
                LastOneCoreConfig.isPortLibDamageBridgeEnabled() ? event.getAmount() : Float.NaN
        );
    }

    private static void applyAmount(LivingHurtEvent event) {
        AmountStack stack = INITIAL_AMOUNTS.get();
        // The pop comes before any early return, so every exit path leaves the stack balanced.
        float initialAmount = stack.pop(event);
        // NaN means the bridge is disabled or the pairing broke; requiring a positive starting
        // amount prevents division by zero; canceled events are dropped only after the pop.
        if (
                Float.isNaN(initialAmount) ||
                !(initialAmount > 0.0F) ||
                event.isCanceled()
        ) {
            return;
        }

        float amount = event.getAmount();
        // Unchanged amounts, and amounts reduced to zero or below, leave the container untouched.
        if (!(amount > 0.0F) || amount == initialAmount) {
            return;
        }

        LivingEntity entity = event.getEntity();
        if (!(entity instanceof IPortLivingEntity portEntity)) {
            return;
        }

        Stack<PortDamageContainer> containers = portEntity.portlib$getDamageContainers();
        if (containers == null || containers.isEmpty()) {
            return;
        }

        PortDamageContainer container = containers.peek();
        // Example: starting amount 10, listeners lower it to 5, container new damage 12 gives 12 ×
        // 0.5 = 6.
        float bridged = container.getNewDamage() * (amount / initialAmount);
        // Very large or tiny values can make the product infinite or NaN, and such a result is not
        // written back.
        if (!Float.isFinite(bridged)) {
            return;
        }
        container.setNewDamage(bridged);
    }

    /**
     * Parallel arrays of events and starting amounts used as a stack; each thread has its own
     * instance, so it needs no locking.
     */
    private static final class AmountStack {

        private LivingHurtEvent[] events = new LivingHurtEvent[4];
        private float[] amounts = new float[4];
        private int size;

        void push(LivingHurtEvent event, float amount) {
            // Capacity doubles when full, 4 to 8 to 16, and both arrays grow together.
            if (size == events.length) {
                events = Arrays.copyOf(events, size << 1);
                amounts = Arrays.copyOf(amounts, size << 1);
            }
            events[size] = event;
            amounts[size] = amount;
            size++;
        }

        float pop(LivingHurtEvent event) {
            if (size == 0) {
                return Float.NaN;
            }
            int top = size - 1;
            // The events are compared by identity; if the top is a different event, the pairing is
            // lost, so the whole stack is discarded and NaN is returned, which skips bridging for
            // every event still pending.
            if (events[top] != event) {
                clear();
                return Float.NaN;
            }
            // Clearing the slot releases the event reference; the stale float is left in place and
            // is overwritten on the next push.
            events[top] = null;
            size = top;
            return amounts[top];
        }

        private void clear() {
            Arrays.fill(events, 0, size, null);
            size = 0;
        }
    }
}
