/*
 * Logs a one-time snapshot of a tooltip list for each phase and item pair: line count, whether any
 * line has a Curios modifier translation key, how many lines use attribute modifier keys, and the
 * last four lines. Both entry points check the diagnostics config and the stack first, then hand
 * off to report. report alone owns deduplication, through a static concurrent set shared by every
 * caller and thread. Callers can therefore probe the same item at several points and see one line
 * per phase.
 */
package com.telteto.core.client;

import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Client-side probe of the Curios modifier block in item tooltips. Each call names a phase; the
 * tooltip state is logged once per phase and item (bounded), only while reforge diagnostics are
 * enabled, so layers can be compared to see where the block appears or disappears.
 */
public final class CuriosTooltipProbe {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keys are phase + "|" + item id, so the same item logs again under another phase. Nothing
     * shown ever clears the set, so a pair logs at most once while the class is loaded.
     */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
    /** Translation key prefix of the Curios modifier block. */
    private static final String CURIO_BLOCK_KEY = "curios.modifiers";

    private CuriosTooltipProbe() {}

    /** Probe the tooltip list of the live event. */
    public static void probe(String phase, ItemTooltipEvent event) {
        // The config check comes first, so nothing else is evaluated while diagnostics are off.
        // The null check must come before getItemStack is called on the event.
        if (!LastOneCoreConfig.isReforgeDiagnosticsEnabled() || event == null || event.getItemStack().m_41619_()) {
            return;
        }
        // The event's live list is passed in, so the snapshot shows the handlers that have run
        // before this call.
        report(phase, event.getItemStack(), event.getToolTip());
    }

    /** Probe a tooltip list given directly rather than through an event. */
    public static void probeList(String phase, ItemStack stack, List<Component> tooltip) {
        if (!LastOneCoreConfig.isReforgeDiagnosticsEnabled() || stack == null || stack.m_41619_()) {
            return;
        }
        report(phase, stack, tooltip);
    }

    private static void report(String phase, ItemStack stack, List<Component> tooltip) {
        // String.valueOf turns a missing registry key into the text "null" rather than failing, so
        // such items still dedupe under "phase|null".
        String itemId = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        // The size is checked before adding, so the set can reach 513 entries. At 512 the add
        // still runs; from 513 on, nothing more is logged, even for new pairs. add also returns
        // false for a pair already seen.
        if (REPORTED.size() > 512 || !REPORTED.add(phase + "|" + itemId)) {
            return;
        }
        LOGGER.warn("Tooltip layer {}: item={}, class={}, lines={}, curios block={}, attribute lines={}, tail={}",
                phase, itemId, stack.m_41720_().getClass().getName(), tooltip.size(),
                hasCurioBlock(tooltip), countAttributeLines(tooltip), tail(tooltip));
    }

    /** Counts lines whose translation key belongs to the {@code attribute.modifier} family. */
    private static int countAttributeLines(List<Component> tooltip) {
        int count = 0;
        for (Component line : tooltip) {
            // Only translatable lines count; a literal line with the same words does not. Any key
            // with this prefix counts, such as one ending in a plus or take suffix.
            if (line.m_214077_() instanceof TranslatableContents contents
                    && contents.m_237508_().startsWith("attribute.modifier")) {
                count++;
            }
        }
        return count;
    }

    private static boolean hasCurioBlock(List<Component> tooltip) {
        for (Component line : tooltip) {
            // Returns on the first matching line; an empty tooltip gives false.
            if (line.m_214077_() instanceof TranslatableContents contents
                    && contents.m_237508_().startsWith(CURIO_BLOCK_KEY)) {
                return true;
            }
        }
        return false;
    }

    /** Last four lines only: where an appended block would stand, without spamming the log. */
    private static String tail(List<Component> tooltip) {
        StringBuilder tail = new StringBuilder();
        for (int index = Math.max(0, tooltip.size() - 4); index < tooltip.size(); index++) {
            tail.append('[').append(tooltip.get(index).getString()).append(']').append(' ');
        }
        return tail.toString();
    }
}
