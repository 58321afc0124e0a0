// Stand-in for Confluence's NPCReforgeScreen (org.confluence.mod.client.gui.container.npc_screen.NPCReforgeScreen):
// the Goblin Tinkerer's reforge screen; clicking the tinkerer reforges the item and records it in the history.
package org.confluence.mod.client.gui.container.npc_screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.common.menu.NPCReforgeMenu;
import org.confluence.mod.util.PrefixUtils;

/** Client screen of an NPCReforgeMenu; coordinates are screen pixels with the screen's corner at 0, 0. */
public class NPCReforgeScreen {
    /** The tinkerer model's box, which the player clicks to reforge. */
    private static final int TINKERER_X = 8;
    private static final int TINKERER_Y = 8;
    private static final int TINKERER_WIDTH = 32;
    private static final int TINKERER_HEIGHT = 48;
    /** Ticks the screen waits after a reforge gave a best prefix, so the player does not reforge it away. */
    private static final int BEST_PREFIX_PAUSE = 40;
    private static final int HISTORY_SIZE = 5;

    private final NPCReforgeMenu menu;
    /** Prefixes of the last reforges, newest last. */
    private final List<PrefixComponent> history = new ArrayList<>();
    private int bestPrefixPauseTicks;

    public NPCReforgeScreen(NPCReforgeMenu menu) {
        this.menu = menu;
    }

    public List<PrefixComponent> getHistory() {
        return history;
    }

    /** tick: counts down the best-prefix pause */
    public void m_86600_() {
        if (bestPrefixPauseTicks > 0) {
            bestPrefixPauseTicks--;
        }
    }

    private boolean isHoveringTinkerer(double mouseX, double mouseY) {
        return mouseX >= TINKERER_X && mouseX < TINKERER_X + TINKERER_WIDTH
                && mouseY >= TINKERER_Y && mouseY < TINKERER_Y + TINKERER_HEIGHT;
    }

    /** Whether a click on the tinkerer may reforge now. */
    private boolean canReforge() {
        ItemStack stack = menu.getReforgeItem();
        int cost = menu.getCost();
        return menu.m_142621_().m_41619_()
                && !stack.m_41619_()
                && PrefixUtils.couldReforge(stack)
                && menu.getCooldownTicks() <= 0
                && bestPrefixPauseTicks <= 0
                && cost < PrefixUtils.UNREFORGEABLE_COST
                && menu.getAvailableMoney() >= cost;
    }

    /** mouseClicked: a left click on the tinkerer reforges the item and records it in the history */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !isHoveringTinkerer(mouseX, mouseY) || !canReforge()) {
            return false;
        }
        PrefixComponent shown = PrefixUtils.getPrefix(menu.getReforgeItem());
        Player player = Minecraft.m_91087_().f_91074_;
        // Button 0 is the reforge button; on a single-player world the menu handles it at once.
        if (!menu.m_6366_(player, 0)) {
            return false;
        }
        if (shown != null) {
            history.add(shown);
            if (history.size() > HISTORY_SIZE) {
                history.remove(0);
            }
        }
        if (rolledBestPrefix()) {
            bestPrefixPauseTicks = BEST_PREFIX_PAUSE;
        }
        return true;
    }

    /** Whether the item now carries a prefix of the highest tier its type can roll. */
    private boolean rolledBestPrefix() {
        ItemStack stack = menu.getReforgeItem();
        PrefixComponent prefix = PrefixUtils.getPrefix(stack);
        if (prefix == null || prefix.type() == PrefixType.UNKNOWN) {
            return false;
        }
        int bestTier = Integer.MIN_VALUE;
        for (ModPrefix candidate : prefix.type().getRollablePrefixes(stack)) {
            bestTier = Math.max(bestTier, candidate.tier());
        }
        return prefix.tier() >= bestTier;
    }
}
