// Stand-in for Confluence's NPCReforgeMenu (org.confluence.mod.common.menu.NPCReforgeMenu): the Goblin Tinkerer's
// reforge menu. It holds the item to reforge, rolls the next prefix in advance, and on the reforge button charges the
// player and applies that prefix.
package org.confluence.mod.common.menu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.util.PrefixUtils;

public class NPCReforgeMenu extends AbstractContainerMenu {
    /** Key, in the player's persistent data, of the coins (in copper) the player can spend. */
    public static final String MONEY_TAG = "confluence:money";
    /** Ticks between two reforges. */
    private static final int COOLDOWN = 10;

    private final Player player;
    private final ReforgeSlot slot = new ReforgeSlot();
    /**
     * Synced to the client: [0] the prefix type id of the item (UNKNOWN when it cannot be
     * reforged), [1] the menu id of the prefix the next reforge applies (-1 for none), [2] the cost.
     */
    private final int[] data = {PrefixType.UNKNOWN.ordinal(), -1, PrefixUtils.UNREFORGEABLE_COST};
    /** The prefix the next reforge applies, rolled when the item changes and after each reforge. */
    private ModPrefix pendingPrefix;
    private int cooldownTicks;

    public NPCReforgeMenu(Player player) {
        this.player = player;
    }

    public ItemStack getReforgeItem() {
        return slot.getItem(0);
    }

    /** Puts the item into the reforge slot. */
    public void setReforgeItem(ItemStack stack) {
        slot.setItem(0, stack);
    }

    public int getCost() {
        return data[2];
    }

    public int getCooldownTicks() {
        return cooldownTicks;
    }

    /** The coins the player owns. */
    public long getAvailableMoney() {
        return player.getPersistentData().getLong(MONEY_TAG);
    }

    /** slotsChanged: reads the new item's prefix type and cost and rolls its next prefix */
    @Override
    public void m_6199_(Container container) {
        ItemStack stack = getReforgeItem();
        PrefixType type = PrefixUtils.couldReforge(stack) ? PrefixUtils.getPrefixType(stack) : PrefixType.UNKNOWN;
        pendingPrefix = type == PrefixType.UNKNOWN ? null : type.randomPrefix(player.m_9236_().m_213780_(), stack);
        data[0] = type.ordinal();
        data[1] = pendingPrefix == null ? -1 : menuId(pendingPrefix);
        data[2] = type == PrefixType.UNKNOWN ? PrefixUtils.UNREFORGEABLE_COST : PrefixUtils.getReforgeCost(player, stack);
    }

    /** The prefix's menu id; a prefix bound to another type is found by its name. */
    private static int menuId(ModPrefix prefix) {
        Integer id = ModPrefix.ID_MAP.inverse().get(prefix);
        if (id != null) {
            return id;
        }
        for (var entry : ModPrefix.ID_MAP.entrySet()) {
            if (entry.getValue().name().equals(prefix.name())) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /** clickMenuButton: button 0 pays the cost and applies the rolled prefix, then rolls the next one */
    @Override
    public boolean m_6366_(Player clicker, int buttonId) {
        ItemStack stack = getReforgeItem();
        int cost = getCost();
        if (buttonId != 0 || stack.m_41619_() || pendingPrefix == null || cooldownTicks > 0
                || cost >= PrefixUtils.UNREFORGEABLE_COST || getAvailableMoney() < cost) {
            return false;
        }
        CompoundTag persistent = player.getPersistentData();
        persistent.putLong(MONEY_TAG, getAvailableMoney() - cost);
        PrefixUtils.setAndUpdate(stack, PrefixType.byId(data[0]), pendingPrefix);
        cooldownTicks = COOLDOWN;
        m_6199_(slot);
        return true;
    }

    /** broadcastChanges: run every server tick while the menu is open; counts down the cooldown */
    public void m_38946_() {
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }
    }

    /** The one-slot container holding the item to reforge; a change tells the menu. */
    private final class ReforgeSlot implements Container {
        private ItemStack stack = ItemStack.f_41583_;

        @Override
        public int getContainerSize() {
            return 1;
        }

        @Override
        public ItemStack getItem(int index) {
            return stack;
        }

        @Override
        public void setItem(int index, ItemStack stack) {
            this.stack = stack;
            m_6199_(this);
        }
    }
}
