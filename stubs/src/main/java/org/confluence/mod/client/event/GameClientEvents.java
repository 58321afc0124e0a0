// Stand-in for Confluence's GameClientEvents (org.confluence.mod.client.event.GameClientEvents): only the members this mod targets.
package org.confluence.mod.client.event;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.confluence.lib.common.LibAttributes;
import org.confluence.mod.client.renderer.tooltip.WeaponTooltip;
import org.confluence.mod.common.item.gun.BaseGun;
import org.mesdag.portlib.event.client.PortAddAttributeTooltipsEvent;

/** Confluence's client listeners; Confluence adds addAttributeTooltips to PortLib's event handler on a client. */
public final class GameClientEvents {
    /** The critical chance every ranged weapon has before its own, in percent. */
    private static final double BASE_CRITICAL_PERCENT = 4.0D;

    private GameClientEvents() {
    }

    /**
     * A gun's attribute tooltip: its critical chance line (when above zero), then its main-hand
     * attribute lines without the critical chance attribute, which that line already shows.
     */
    public static void addAttributeTooltips(PortAddAttributeTooltipsEvent event) {
        ItemStack stack = event.getStack();
        if (stack.m_41720_() instanceof BaseGun gun) {
            List<Component> lines = new ArrayList<>();
            double critical = gun.getTooltipCriticalChance(stack, BASE_CRITICAL_PERCENT);
            if (critical > 0.0D) {
                lines.add(Component.m_237110_("tooltip.confluence.critical_chance",
                        new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(critical)));
            }
            WeaponTooltip.setMainHandAttributes(stack, lines, Set.of(LibAttributes.getCriticalChance().m_203334_().m_22087_()));
            event.addTooltipLines(lines.toArray(Component[]::new));
        }
    }
}
