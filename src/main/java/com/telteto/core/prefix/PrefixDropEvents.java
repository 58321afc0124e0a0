/*
 * Gives Confluence prefixes to item stacks on two server-side paths: when an item entity joins a
 * level fresh rather than from disk, and every 20 player ticks for each stack in the player's
 * inventory lists f_35974_ and f_35976_. Both paths end in initializeEligibleStack, which draws
 * from the configured prefix pool for configured items and otherwise uses Confluence's own
 * initialization. Nothing runs until register() adds the two listeners to the Forge event bus.
 * Stacks of tacz:modern_kinetic_gun carrying a last_one_core_acceptance_token tag get extra info
 * logging at each step.
 */
package com.telteto.core.prefix;

import com.telteto.core.compat.ConfluenceCompat;
import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.util.PrefixUtils;
import org.slf4j.Logger;

/**
 * Initializes Confluence prefixes on newly spawned dropped items and,
 * periodically, on stacks in a player's main inventory and offhand.
 */
public final class PrefixDropEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Written into the item entity's persistent data so that each entity gets at most one
     * initialization attempt, even if its join event fires again.
     */
    private static final String ATTEMPTED_TAG = "last_one_core_prefix_drop_attempted";

    /**
     * Guards register() so the listeners are added only once; it is read and written only inside
     * the synchronized method.
     */
    private static boolean registered;
    /**
     * Counts how many server tick log lines have been written, capped at 3. It is shared across
     * all players and never reset, so the cap holds for the whole process.
     */
    private static int loggedInventoryTicks;
    /**
     * Caps the TACZ inventory scan log lines at 5 for the whole process, across all players.
     */
    private static int loggedTaczInventoryScans;

    private PrefixDropEvents() {
    }

    /**
     * The flag is set only after both listeners are added, and the method is synchronized, so
     * concurrent callers cannot register the handlers twice.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }

        MinecraftForge.EVENT_BUS.addListener(PrefixDropEvents::onItemEntityJoin);
        MinecraftForge.EVENT_BUS.addListener(PrefixDropEvents::onPlayerTick);
        registered = true;
        LOGGER.info("Registered Confluence dropped-item and inventory prefix initialization");
    }

    public static void onItemEntityJoin(EntityJoinLevelEvent event) {
        boolean confluenceLoaded = ConfluenceCompat.isLoaded();
        boolean dropEnabled = LastOneCoreConfig.isPrefixOnDropEnabled();
        boolean clientSide = event.getLevel().m_5776_();
        boolean loadedFromDisk = event.loadedFromDisk();
        // A non-item entity gives null here, which makes taczGun and acceptanceStack false and is
        // rejected by the guard below.
        ItemEntity itemEntity = event.getEntity() instanceof ItemEntity item ? item : null;
        boolean taczGun = itemEntity != null
                && "tacz:modern_kinetic_gun".equals(String.valueOf(
                ForgeRegistries.ITEMS.getKey(itemEntity.m_32055_().m_41720_())));
        CompoundTag stackTag = itemEntity == null ? null : itemEntity.m_32055_().m_41783_();
        boolean acceptanceStack = stackTag != null
                && stackTag.m_128441_("last_one_core_acceptance_token");

        if (taczGun && acceptanceStack) {
            LOGGER.info(
                    "Observed acceptance TACZ EntityJoinLevelEvent: uuid={}, confluenceLoaded={}, dropEnabled={}, clientSide={}, loadedFromDisk={}, marker={}",
                    itemEntity.m_20148_(),
                    confluenceLoaded,
                    dropEnabled,
                    clientSide,
                    loadedFromDisk,
                    itemEntity.getPersistentData().m_128471_(ATTEMPTED_TAG)
            );
        }
        // Entities loaded from disk are skipped, so items already saved in a chunk are not given a
        // prefix again on reload.
        if (!confluenceLoaded || !dropEnabled || clientSide || loadedFromDisk || itemEntity == null) {
            return;
        }

        // Only try once per item entity
        if (itemEntity.getPersistentData().m_128471_(ATTEMPTED_TAG)) {
            return;
        }
        // The marker is set before initialization runs, so if initialization fails or leaves no
        // prefix, this entity is not retried on a later join.
        itemEntity.getPersistentData().m_128379_(ATTEMPTED_TAG, true);
        if (taczGun && acceptanceStack) {
            LOGGER.info(
                    "Marked acceptance TACZ entity uuid={} marker={}",
                    itemEntity.m_20148_(),
                    itemEntity.getPersistentData().m_128471_(ATTEMPTED_TAG)
            );
        }
        initializeEligibleStack(event.getLevel().m_213780_(), itemEntity.m_32055_());
        if (taczGun && acceptanceStack) {
            PrefixComponent prefix = PrefixUtils.getPrefix(itemEntity.m_32055_());
            LOGGER.info(
                    "Acceptance TACZ initialization result uuid={} prefix={}",
                    itemEntity.m_20148_(),
                    prefix == null ? null : prefix.name()
            );
        }
    }

    /**
     * The log counter below advances before the config checks, so the first 3 server ticks are
     * logged even when prefix support is off.
     */
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        boolean confluenceLoaded = ConfluenceCompat.isLoaded();
        boolean supportEnabled = LastOneCoreConfig.isPrefixSupportEnabled();
        boolean clientSide = player.m_9236_().m_5776_();

        if (!clientSide && loggedInventoryTicks < 3) {
            loggedInventoryTicks++;
            LOGGER.info(
                    "Observed server player tick for inventory prefixing: tick={}, confluenceLoaded={}, supportEnabled={}",
                    player.f_19797_,
                    confluenceLoaded,
                    supportEnabled
            );
        }
        // Scan the inventory once per second
        if (!confluenceLoaded || !supportEnabled || clientSide || player.f_19797_ % 20 != 0) {
            return;
        }

        for (ItemStack stack : player.m_150109_().f_35974_) {
            initializeInventoryStack(player, stack);
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            initializeInventoryStack(player, stack);
        }
    }

    /**
     * Unlike the drop path, this path also requires the stack to be a configured prefix item.
     * Inventory stacks without configured support are never initialized here.
     */
    private static void initializeInventoryStack(Player player, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        boolean taczGun = itemId != null && itemId.toString().equals(
                "tacz:modern_kinetic_gun"
        );
        boolean configuredItem = PrefixSupportRules.isConfiguredPrefixItem(stack);
        CompoundTag tag = stack.m_41783_();
        boolean acceptanceFixture = tag != null
                && tag.m_128441_("last_one_core_acceptance_token");
        // Short-circuits, so canInit is not consulted for unconfigured items.
        boolean canInitialize = configuredItem && PrefixUtils.canInit(stack);
        if (taczGun && acceptanceFixture && loggedTaczInventoryScans < 5) {
            loggedTaczInventoryScans++;
            LOGGER.info(
                    "Scanned acceptance TACZ inventory stack: tick={}, configuredItem={}, canInitialize={}, prefix={}",
                    player.f_19797_,
                    configuredItem,
                    canInitialize,
                    PrefixUtils.getPrefix(stack) == null ? null : PrefixUtils.getPrefix(stack).name()
            );
        }
        if (!canInitialize) {
            return;
        }
        initializeEligibleStack(player.m_9236_().m_213780_(), stack);
    }

    /**
     * Rechecks canInit itself because the drop path calls it without any prior check.
     */
    private static void initializeEligibleStack(RandomSource random, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        boolean acceptanceTacz = "tacz:modern_kinetic_gun".equals(String.valueOf(itemId))
                && stack.m_41783_() != null
                && stack.m_41783_().m_128441_("last_one_core_acceptance_token");
        boolean canInitialize = PrefixUtils.canInit(stack);
        if (acceptanceTacz) {
            LOGGER.info(
                    "Acceptance TACZ initialization eligibility: canInit={}, prefixBefore={}",
                    canInitialize,
                    PrefixUtils.getPrefix(stack) == null ? null : PrefixUtils.getPrefix(stack).name()
            );
        }
        if (!canInitialize) {
            return;
        }
        // The configured path builds its selection from PrefixDefinitionRegistry. A null selection
        // falls back to Confluence's own random initialization instead of leaving the stack
        // without a prefix.
        if (PrefixSupportRules.isConfiguredPrefixItem(stack)) {
            PrefixDefinitionRegistry.PrefixSelection selection =
                    PrefixDefinitionRegistry.randomPrefix(stack, random, false);
            if (selection == null) {
                LOGGER.warn("Configured prefix pool returned no entry for {}; falling back to Confluence selection", itemId);
                PrefixUtils.initPrefix(random, stack);
            } else {
                PrefixUtils.setAndUpdate(stack, selection.type(), selection.prefix());
            }
        } else {
            PrefixUtils.initPrefix(random, stack);
        }
        // If neither path produced a prefix, the stack is passed to PrefixUtils.unknown as a last
        // step.
        if (PrefixUtils.getPrefix(stack) == null) {
            PrefixUtils.unknown(stack);
        }
        if (acceptanceTacz) {
            PrefixComponent prefix = PrefixUtils.getPrefix(stack);
            LOGGER.info("Acceptance TACZ initialization result: prefix={}", prefix == null ? null : prefix.name());
        }
    }
}
