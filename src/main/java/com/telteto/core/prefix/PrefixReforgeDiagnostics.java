/*
 * Builds one-line explanations of why a Confluence reforge is refused, from the prefix registry,
 * the support rules and the config. report gathers the item's standing and ends with
 * blockingReason, which checks causes in a fixed order. clientGateFailure also checks gates in a
 * fixed order and returns the first that fails. The explain methods run only while reforge
 * diagnostics are enabled and deduplicate through two shared concurrent key sets, which are
 * emptied once they pass a size cap. The preview id and screen pause are read only when the menu
 * or screen implements ReforgePreviewData or ReforgeScreenGate.
 */
package com.telteto.core.prefix;

import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.common.menu.NPCReforgeMenu;
import org.confluence.mod.util.PrefixUtils;
import org.slf4j.Logger;

/**
 * Answers the questions the player keeps asking ("why can't I reforge this item?", "why does the
 * reforge button do nothing?", "why is this prefix id unknown?").
 */
public final class PrefixReforgeDiagnostics {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Item ids already seen by explainRefusal. A concurrent key set lets add and clear run without
     * outer locking.
     */
    private static final Set<String> REPORTED_ITEMS = ConcurrentHashMap.newKeySet();
    /**
     * Shared by the click, gate and button methods; their keys differ in shape, so one item can
     * hold several entries here.
     */
    private static final Set<String> REPORTED_GATES = ConcurrentHashMap.newKeySet();
    /** Cost reported for an item that may not be reforged. */
    private static final int SENTINEL_COST = 0x3F3F3F3F;
    /** Returned by {@link #previewPrefixId} when the menu carries no preview data. */
    private static final long NO_PREVIEW_DATA = Long.MIN_VALUE;

    /**
     * Static helpers only; no instances.
     */
    private PrefixReforgeDiagnostics() {
    }

    /** Everything we know about the item's standing in one line. */
    public static String report(ItemStack stack) {
        // Null or m_41619_ stacks return before any registry lookup.
        if (stack == null || stack.m_41619_()) {
            return "item=<empty>";
        }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        PrefixType configuredType = PrefixDefinitionRegistry.findConfiguredType(stack);
        boolean takeoverActive = PrefixSupportRules.isConfiguredPrefixItem(stack);
        List<String> matchedRules = PrefixDefinitionRegistry.describeMatchedEquipmentTypes(stack);
        int ruleCount = PrefixDefinitionRegistry.ruleCount();
        int prefixCount = PrefixDefinitionRegistry.configuredPrefixCount();
        boolean usingServerDefinitions = PrefixDefinitionRegistry.isUsingServerDefinitions();

        // The takeover flag, matched rules and rule count computed above are reused by
        // blockingReason, so they are not queried twice.
        return "item=" + itemId
                + " | prefixSupport.enabled=" + LastOneCoreConfig.isPrefixSupportEnabled()
                + " | takeoverActive=" + takeoverActive
                + " | nativeType=" + PrefixDefinitionRegistry.describeNativePrefixType(stack)
                + " | configuredType=" + (configuredType == null ? "<none>" : configuredType.name())
                + " | matchedRules=" + matchedRules
                + " | inUnableToApplyPrefixTag=" + PrefixDefinitionRegistry.isInUnableToApplyPrefixTag(stack)
                + " | rulesLoaded=" + ruleCount
                + " | prefixesLoaded=" + prefixCount
                + " | definitionsFrom=" + (usingServerDefinitions ? "server" : "local file")
                + " | digest=" + PrefixDefinitionRegistry.getAppliedDigest()
                + " | blockingReason=" + blockingReason(takeoverActive, matchedRules, ruleCount);
    }

    /** Records each refused item once. */
    public static void explainRefusal(ItemStack stack) {
        if (!LastOneCoreConfig.isReforgeDiagnosticsEnabled() || stack == null || stack.m_41619_()) {
            return;
        }
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String key = String.valueOf(itemId);
        // Past 512 ids the whole set is dropped rather than trimmed, so memory stays bounded but
        // earlier items can be reported again.
        if (REPORTED_ITEMS.size() > 512) {
            REPORTED_ITEMS.clear();
        }
        // add returns false for an id already present, so a repeat returns here.
        if (!REPORTED_ITEMS.add(key)) {
            return;
        }
        LOGGER.info("Goblin Tinkerer refused to reforge: {}", report(stack));
    }

    /**
     * Returns the <em>first</em> client-side gate that blocks the reforge click, or {@code null}
     * when none of the checked gates fails.
     */
    public static String clientGateFailure(Player player, NPCReforgeMenu reforgeMenu, Object screen) {
        // Gates are checked in order and the first failure is returned, so a non-m_41619_ stack
        // from m_142621_ hides every later cause.
        if (!reforgeMenu.m_142621_().m_41619_()) {
            return "光标上还拿着物品（必须放回背包/快捷栏，空着手再点）";
        }
        ItemStack stack = reforgeMenu.getReforgeItem();
        if (stack.m_41619_()) {
            return "重铸槽为空";
        }
        // Judged by the client's own prefix definitions and config.
        if (!PrefixUtils.couldReforge(stack)) {
            // Appends the full report line so the local definition state can be compared with the
            // server's.
            return "客户端本地判定该物品不可重铸（客户端的 prefixes.json 或 prefixSupport.enabled）"
                    + ": " + report(stack);
        }
        int cooldownTicks = reforgeMenu.getCooldownTicks();
        if (cooldownTicks > 0) {
            return "哥布林工匠冷却中（剩余 " + cooldownTicks + " tick）";
        }
        // A null screen, as passed by explainButtonRefusal, gives 0 here and skips this gate.
        int pauseTicks = screenPauseTicks(screen);
        if (pauseTicks > 0) {
            return "上一次重铸出最高档后的停顿还没走完（剩余 " + pauseTicks + " tick）";
        }
        int cost = reforgeMenu.getCost();
        // The sentinel check comes before the money check, so a refused item is never reported as
        // lacking funds.
        if (cost >= SENTINEL_COST) {
            return "服务端把该物品判为不可重铸（cost 为哨兵值 0x3F3F3F3F），需要在服务端查看判定链";
        }
        long money = reforgeMenu.getAvailableMoney();
        // Compares a long balance with an int cost; for example, cost 500 and money 499 fail here.
        if (money < cost) {
            return "余额不足：需要 " + cost + "，当前 " + money;
        }
        // Null means every checked gate passed.
        return null;
    }

    /**
     * Returns text only for a preview id that is present, non-negative and absent from
     * ModPrefix.ID_MAP; e.g. a configured id of 70000 read back as a 16-bit short would show as
     * 4464.
     */
    private static String idHint(NPCReforgeMenu reforgeMenu) {
        long previewPrefixId = previewPrefixId(reforgeMenu);
        // Both "no accessor" (NO_PREVIEW_DATA) and "data missing or short" (-1) yield no hint.
        if (previewPrefixId == NO_PREVIEW_DATA || previewPrefixId < 0
                || ModPrefix.ID_MAP.get((int) previewPrefixId) != null) {
            return null;
        }
        return "（不是点击失败的原因）预览词条 id " + previewPrefixId
                + " 在本侧没有登记：本侧 configured 前缀 id 共 "
                + PrefixDefinitionRegistry.getResolvedMenuIds().size() + " 条（区段 "
                + PrefixDefinitionRegistry.getConfiguredIdRange() + "），定义来源="
                + (PrefixDefinitionRegistry.isUsingServerDefinitions() ? "服务端下发" : "本地文件")
                + "；若该 id 是把上面某一项按 16 位 short 截断后的值，就是有 mod 在传输菜单数据时把它读短了";
    }

    /** Remaining best-prefix pause of the reforge screen, if it exposes one. */
    private static int screenPauseTicks(Object screen) {
        // Screens that do not implement the gate, and null, give 0; negative values are clamped to
        // 0.
        return screen instanceof ReforgeScreenGate gate ? Math.max(0, gate.lastOneCore$bestPrefixPauseTicks()) : 0;
    }

    /** Records, once per item, failure and hint, why a client-side reforge click was blocked. */
    public static void explainClientClick(Player player, AbstractContainerMenu menu, Object screen) {
        // The pattern binds reforgeMenu only for an NPCReforgeMenu; any other menu returns.
        if (!LastOneCoreConfig.isReforgeDiagnosticsEnabled() || player == null || !(menu instanceof NPCReforgeMenu reforgeMenu)) {
            return;
        }
        String failure = clientGateFailure(player, reforgeMenu, screen);
        // When no reproduced gate fails, a fallback message is used instead, so the dedup key
        // never carries a null failure.
        if (failure == null) {
            failure = "canReforge() 判为不可重铸，但逐条复现没找到失败条件（Confluence 版本细节可能不同）"
                    + "，请把下面这行日志发出来";
        }
        String hint = idHint(reforgeMenu);
        ItemStack target = reforgeMenu.getReforgeItem();
        // When the reforge item's stack reports m_41619_, itemId stays null and concatenates as
        // "null" in the key.
        ResourceLocation itemId = target.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(target.m_41720_());
        // Failure and hint are part of the key, so the same item blocked for a new reason is
        // recorded separately.
        String key = itemId + "|" + failure + "|" + hint;
        if (REPORTED_GATES.size() > 256) {
            REPORTED_GATES.clear();
        }
        if (REPORTED_GATES.add(key)) {
            LOGGER.info("Reforge click blocked on the client: item={} | {} | {}", itemId, failure, hint);
        }
    }

    /** Records whether the click landed on the tinkerer (without it nothing further happens). */
    public static void explainClickOutcome(Player player, NPCReforgeMenu reforgeMenu, boolean overTinkerer) {
        if (!LastOneCoreConfig.isReforgeDiagnosticsEnabled() || player == null) {
            return;
        }
        ItemStack stack = reforgeMenu.getReforgeItem();
        ResourceLocation itemId = stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // The message is chosen by whether the click landed on the tinkerer model.
        String reason = overTinkerer
                ? "左键点中了工匠，客户端闸门通过并已发出重铸请求（若仍无反应，看服务端日志的点击拒绝行）"
                : "左键没有落在界面里的工匠身上（要直接点哥布林模型），Confluence 不会进入重铸判定";
        if (REPORTED_GATES.size() > 256) {
            REPORTED_GATES.clear();
        }
        // One entry per item and outcome, so a hit and a miss on the same item are kept apart.
        if (REPORTED_GATES.add(itemId + "|click|" + overTinkerer)) {
            LOGGER.info("Reforge click: item={} | {}", itemId, reason);
        }
    }

    /** Records a refused reforge button click once per item and side. */
    public static void explainButtonRefusal(Player player, NPCReforgeMenu reforgeMenu) {
        if (!LastOneCoreConfig.isReforgeDiagnosticsEnabled()) {
            return;
        }
        ItemStack stack = reforgeMenu.getReforgeItem();
        ResourceLocation itemId = stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // False whenever player is null; otherwise the result of player.m_9236_().m_5776_().
        boolean clientSide = player != null && player.m_9236_().m_5776_();
        // No accessor maps to -1, the same value as missing or short data.
        int previewId = previewPrefixId(reforgeMenu) == NO_PREVIEW_DATA ? -1 : (int) previewPrefixId(reforgeMenu);
        String failure = clientGateFailure(player, reforgeMenu, null);
        if (REPORTED_GATES.size() > 256) {
            REPORTED_GATES.clear();
        }
        // Deduplicated per item and side, so client and server each record one refusal per item.
        if (!REPORTED_GATES.add(itemId + "|refused|" + clientSide)) {
            return;
        }
        LOGGER.info("Reforge button refused on the {} side: item={} | previewPrefixId={} | gate={}",
                clientSide ? "client" : "server", itemId, previewId, failure);
    }

    /**
     * The second entry of the menu's preview data, -1 if that data is missing or too short, and
     * {@link Long#MIN_VALUE} if the menu carries no preview data at all.
     */
    private static long previewPrefixId(NPCReforgeMenu menu) {
        // For data {a, 42} this returns 42; for null or a one-element array it returns -1.
        if (menu instanceof ReforgePreviewData accessor) {
            int[] data = accessor.lastOneCore$getReforgePreviewData();
            return data == null || data.length <= 1 ? -1L : data[1];
        }
        // Equal to NO_PREVIEW_DATA, since 1L << 63 overflows to Long.MIN_VALUE and negating that
        // gives it back.
        return Long.MIN_VALUE;
    }

    /**
     * Causes are checked from most basic to most specific and the first hit wins; with ruleCount 0
     * and support disabled, the missing definitions are reported.
     */
    private static String blockingReason(boolean takeoverActive, List<String> matchedRules, int ruleCount) {
        if (ruleCount == 0) {
            return "no prefixes.json definition is loaded on this side (missing file, load failure, "
                    + "or an older last_one_core jar)";
        }
        if (!LastOneCoreConfig.isPrefixSupportEnabled()) {
            return "prefixSupport.enabled is false in last_one_core-common.toml";
        }
        if (matchedRules.isEmpty()) {
            return "no equipment rule matched this item (check items/tags/namespaces selectors, "
                    + "and whether a datapack put the item into confluence:unable_to_apply_prefix)";
        }
        if (!takeoverActive) {
            return "a rule matched but its usable prefix pool is empty or Confluence's own selection won";
        }
        return "none (this mod allows the reforge; Confluence or the menu data is the next thing to check)";
    }
}
