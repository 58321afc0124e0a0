/*
 * Loads the configurable prefix file from the game config folder and turns it into equipment
 * rules, each mapping items to a weighted pool of prefixes. It also registers every configured
 * prefix in Confluence's shared menu-ID map so the prefix can be selected and stored.
 * loadAndRegister creates the file from the bundled template when it is absent, migrates older
 * layouts, and parses them through parseDefinitions. activate then swaps the static categories and
 * prefixesByName snapshots and records in ownedMenuIds the IDs it put into ModPrefix.ID_MAP. A
 * client can replace those snapshots with a server's definitions and ID map through
 * applyServerDefinitions and return to its own through restoreLocalDefinitions. All matching,
 * rolling and name-lookup methods read whichever snapshots are current.
 */
package com.telteto.core.prefix;

import com.google.common.collect.ImmutableListMultimap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.telteto.core.attribute.ConfluenceCriticalChanceReplacementRegistry;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.common.item.summon.SummonerWeaponItem;
import org.slf4j.Logger;

public final class PrefixDefinitionRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing keeps the written prefixes.json readable for hand editing, and with HTML
     * escaping disabled, strings are written as they are rather than with unicode escapes for
     * HTML-sensitive characters.
     */
    private static final Gson CONFIG_GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();
    /**
     * Together with PREFIX_ID_SPAN this fixes the configured menu-ID range to 1000 through 30999;
     * getMenuId and firstFreeLocalId never produce a value outside it.
     */
    private static final int PREFIX_ID_BASE = 1000;
    private static final int PREFIX_ID_SPAN = 30000;
    /**
     * Items carrying this tag never match any rule, because PrefixCategory.matches rejects them
     * before any other selector is checked; isInUnableToApplyPrefixTag exposes the same test.
     */
    private static final TagKey<Item> UNABLE_TO_APPLY_PREFIX_TAG = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.m_135820_("confluence:unable_to_apply_prefix"));
    /**
     * The six single-type tags are tested by findNativePrefixType in declaration order, so an item
     * in several of them reports the first: universal, then melee, ranged, magic, summon and
     * accessory.
     */
    private static final TagKey<Item> PREFIX_UNIVERSAL_ONLY_TAG = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.m_135820_("confluence:prefix_universal_only"));
    private static final TagKey<Item> PREFIX_MELEE_ONLY_TAG = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.m_135820_("confluence:prefix_melee_only"));
    private static final TagKey<Item> PREFIX_RANGED_ONLY_TAG = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.m_135820_("confluence:prefix_ranged_only"));
    private static final TagKey<Item> PREFIX_MAGIC_ONLY_TAG = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.m_135820_("confluence:prefix_magic_only"));
    private static final TagKey<Item> PREFIX_SUMMON_ONLY_TAG = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.m_135820_("confluence:prefix_summon_only"));
    private static final TagKey<Item> PREFIX_ACCESSORY_ONLY_TAG = TagKey.m_203882_(
            Registries.f_256913_,
            ResourceLocation.m_135820_("confluence:prefix_accessory_only"));

    /**
     * Both snapshots are always replaced whole with immutable copies and never edited in place, so
     * a reader holding the old list or map keeps a consistent view of it.
     */
    private static volatile List<PrefixCategory> categories = List.of();
    private static volatile Map<String, ConfiguredPrefix> prefixesByName = Map.of();
    /**
     * Holds exactly the IDs this class put into ModPrefix.ID_MAP: registerMenuIds adds each ID it
     * registers, and unregisterOwnedMenuIds removes those IDs and then empties the set.
     */
    private static final Set<Integer> ownedMenuIds = new HashSet<>();

    // The definitions last loaded from this JVM's own config (kept so they can be restored after
    // server definitions were applied), with their raw bytes and digests.
    private static volatile LoadedDefinitions localDefinitions;
    private static volatile byte[] localConfigBytes = new byte[0];
    private static volatile String localDigest = "";
    /**
     * The digest of whatever is active: the local file's digest after load or restore, the
     * caller-supplied server digest after a successful sync, and the empty string when the local
     * load failed.
     */
    private static volatile String appliedDigest = "";
    /**
     * Set only by a successful applyServerDefinitions; cleared by loadAndRegister, by a failed
     * sync and by restoreLocalDefinitions.
     */
    private static volatile boolean usingServerDefinitions;
    // The menu IDs this JVM assigned to the active configurable prefixes (their name → ID).
    private static volatile Map<String, Integer> resolvedMenuIds = Map.of();

    private PrefixDefinitionRegistry() {
    }

    /**
     * Reads, migrates, parses and activates the local file. On any parse or I/O failure it leaves
     * no configured rules at all rather than a partial set, so every query falls back to native
     * behaviour.
     */
    public static void loadAndRegister() {
        Path configFile = getConfigFile();
        try {
            // On first run the file is generated from the bundled template before it is read, so
            // the read below finds a file unless creation threw.
            createConfigFromTemplateIfMissing(configFile);
            byte[] rawConfig = Files.readAllBytes(configFile);
            JsonElement root = JsonParser.parseString(new String(rawConfig, StandardCharsets.UTF_8));
            // Migration edits the parsed tree in place, so parseDefinitions on the next line
            // already sees the migrated layout and version.
            boolean migrated = migrateSummonPrefixDefaults(root);
            LoadedDefinitions loaded = parseDefinitions(root);
            // The file is rewritten only after parseDefinitions has accepted the migrated tree, so
            // a config that fails to parse is left on disk exactly as the user wrote it.
            if (migrated) {
                // Reserialising replaces the raw bytes as well, so the stored bytes, the digest
                // and what getServerDefinitions sends to clients all describe the migrated file
                // rather than the original text.
                rawConfig = CONFIG_GSON.toJson(root).getBytes(StandardCharsets.UTF_8);
                Files.write(configFile, rawConfig);
                LOGGER.info("Saved summon-prefix configuration migration to {}", configFile);
            }
            // activate runs before any local field is updated; if it throws, the catch below
            // resets everything instead of leaving the fields describing definitions that were
            // never activated.
            activate(loaded);
            localDefinitions = loaded;
            localConfigBytes = rawConfig;
            localDigest = sha256Hex(rawConfig);
            appliedDigest = localDigest;
            usingServerDefinitions = false;
            LOGGER.info("Loaded {} configurable Confluence equipment rules and {} prefixes from {} (digest {})",
                    categories.size(), prefixesByName.size(), configFile, localDigest);
        } catch (IOException | JsonParseException | IllegalArgumentException | IllegalStateException exception) {
            // Owned IDs are removed first so configured prefixes from an earlier successful load
            // do not stay in the shared ID map once the snapshots are emptied.
            clearActiveDefinitions();
            localDefinitions = null;
            localConfigBytes = new byte[0];
            localDigest = "";
            appliedDigest = "";
            usingServerDefinitions = false;
            LOGGER.error("Unable to load configurable Confluence prefixes from {}; falling back to native selection",
                    configFile, exception);
        }
    }

    // Apply loaded definitions: rebuild the prefix-name index and (re)register their Confluence
    // menu IDs. registerMenuIds() rejects definitions that would collide in the shared registry.
    private static void activate(LoadedDefinitions loaded) {
        activate(loaded, Map.of());
    }

    // Apply loaded definitions, registering the given server-assigned menu IDs (name → id)
    // instead of locally computed ones where present. A prefix that cannot be registered is
    // dropped, and an equipment rule whose prefixes were all dropped is dropped too.
    private static void activate(LoadedDefinitions loaded, Map<String, Integer> serverIds) {
        // Unregistering first is required: the previous ConfiguredPrefix objects share names with
        // the new ones, and registerMenuIds rejects any prefix whose name is still held by a
        // different object in ModPrefix.ID_MAP.
        unregisterOwnedMenuIds();
        // As a side effect registerMenuIds also replaces resolvedMenuIds with the IDs that were
        // actually registered.
        Set<String> rejected = registerMenuIds(loaded.prefixesByName(), serverIds);
        // With nothing rejected, the loaded rules and prefixes are published unchanged.
        if (rejected.isEmpty()) {
            categories = List.copyOf(loaded.categories());
            prefixesByName = Map.copyOf(loaded.prefixesByName());
            return;
        }
        Map<String, ConfiguredPrefix> keptPrefixes = new LinkedHashMap<>(loaded.prefixesByName());
        // Names are the map keys, so removing the rejected names from the key set drops exactly
        // those prefixes.
        keptPrefixes.keySet().removeAll(rejected);
        List<PrefixCategory> keptCategories = new ArrayList<>();
        for (PrefixCategory category : loaded.categories()) {
            List<ConfiguredPrefix> kept = category.prefixes().stream()
                    .filter(prefix -> !rejected.contains(prefix.name()))
                    .toList();
            // Example: a rule holding prefixes a, b and c where only b was rejected is rebuilt
            // with a and c and the same selectors, pool ID and priority; if all three were
            // rejected the rule is left out entirely.
            if (kept.size() == category.prefixes().size()) {
                keptCategories.add(category);
            } else if (!kept.isEmpty()) {
                LOGGER.warn("Equipment rule '{}' (pool {}) lost {} prefix(es) that could not be registered; "
                        + "the remaining {} stay active", category.name(), category.poolId(),
                        category.prefixes().size() - kept.size(), kept.size());
                keptCategories.add(new PrefixCategory(category.name(), category.prefixType(), category.itemIds(),
                        category.tags(), category.excludedTags(), category.namespaces(), kept,
                        category.poolId(), category.priority()));
            } else {
                LOGGER.warn("Equipment rule '{}' (pool {}) is dropped because none of its prefixes could be "
                        + "registered; items matching only that rule keep Confluence's own reforgable check",
                        category.name(), category.poolId());
            }
        }
        categories = List.copyOf(keptCategories);
        prefixesByName = Map.copyOf(keptPrefixes);
    }

    /** Leaves no configured rules, prefixes or menu ids active. */
    private static void clearActiveDefinitions() {
        unregisterOwnedMenuIds();
        categories = List.of();
        prefixesByName = Map.of();
        resolvedMenuIds = Map.of();
    }

    // Remove only this registry's previously registered configurable prefixes; never touch the
    // IDs of natively registered Confluence prefixes.
    private static void unregisterOwnedMenuIds() {
        // The instanceof check leaves an ID alone when something other than a ConfiguredPrefix
        // occupies it now, so native entries are never removed even if their ID was once recorded
        // here.
        for (Integer menuId : ownedMenuIds) {
            if (ModPrefix.ID_MAP.get(menuId) instanceof ConfiguredPrefix) {
                ModPrefix.ID_MAP.remove(menuId);
            }
        }
        ownedMenuIds.clear();
    }

    /**
     * Apply the definitions the connected server sent and its assigned menu IDs. On failure the
     * previous activation is restored.
     */
    public static synchronized boolean applyServerDefinitions(JsonElement root, String digest) {
        // An empty ID map means every prefix gets a locally probed ID, exactly as for the local
        // config.
        return applyServerDefinitions(root, digest, Map.of());
    }

    /**
     * Synchronized together with restoreLocalDefinitions and saveServerDefinitions so a sync, a
     * restore and a save never interleave. Parsing or registration failures return false after
     * restoring the previous activation.
     */
    public static synchronized boolean applyServerDefinitions(JsonElement root, String digest,
            Map<String, Integer> serverIds) {
        // Snapshot of the active rules and their IDs, taken before anything changes, so the catch
        // block can re-register precisely what was active.
        LoadedDefinitions previous = new LoadedDefinitions(categories, prefixesByName);
        Map<String, Integer> previousIds = resolvedMenuIds;
        String previousDigest = appliedDigest;
        boolean previousServer = usingServerDefinitions;
        try {
            LoadedDefinitions loaded = parseDefinitions(root);
            // If parseDefinitions throws, activate is never reached; the rollback below then
            // unregisters and re-registers the same previous set.
            activate(loaded, serverIds);
            // The digest is taken from the caller as given and is not recomputed from root here.
            appliedDigest = digest;
            usingServerDefinitions = true;
            LOGGER.info("Using this server's Confluence prefix definitions: {} equipment rules and {} prefixes with "
                            + "{} menu ids taken from the server (digest {}, local file digest {}, id digest {})",
                    categories.size(), prefixesByName.size(), resolvedMenuIds.size(), digest, localDigest,
                    getResolvedIdsDigest());
            return true;
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException exception) {
            LOGGER.error("Unable to apply the Confluence prefix definitions sent by the server; "
                    + "the client keeps its own config/last_one_core/prefixes.json", exception);
            try {
                // Passing the previous IDs as server IDs gives every restored prefix back the same
                // menu ID it had before the failed sync.
                activate(previous, previousIds);
            } catch (RuntimeException rollbackException) {
                // When even the rollback fails, all configured prefixes are removed, leaving
                // native selection rather than a mixture of old and new entries.
                clearActiveDefinitions();
                previousDigest = localDigest;
                previousServer = false;
                LOGGER.error("Unable to restore the previous Confluence prefix definitions after a failed sync",
                        rollbackException);
            }
            // The digest and source go back to those of the restored definitions; a failed
            // rollback leaves the local file's digest even though no rules are active.
            appliedDigest = previousDigest;
            usingServerDefinitions = previousServer;
            return false;
        }
    }

    /** Switch back to the definitions loaded from this client's own config (e.g. on leaving a server). */
    public static synchronized void restoreLocalDefinitions() {
        // A null value means the local load failed; the flags are still reset below and the
        // server's definitions are cleared, as there is nothing to reactivate.
        LoadedDefinitions local = localDefinitions;
        // Calling this while already on local definitions does nothing, so it can be called
        // unconditionally whenever the connection ends.
        if (!usingServerDefinitions) {
            return;
        }
        usingServerDefinitions = false;
        appliedDigest = localDigest;
        if (local == null) {
            clearActiveDefinitions();
            return;
        }
        try {
            // activate without server IDs recomputes IDs by local probing, matching what
            // loadAndRegister assigned.
            activate(local);
            LOGGER.info("Restored the local Confluence prefix definitions: {} equipment rules and {} prefixes "
                    + "(digest {})", categories.size(), prefixesByName.size(), localDigest);
        } catch (RuntimeException exception) {
            // A failed restore clears all configured prefixes and rules so nothing from the server
            // definitions stays registered.
            clearActiveDefinitions();
            LOGGER.error("Unable to restore the local Confluence prefix definitions after leaving the server",
                    exception);
        }
    }

    /** The raw prefixes.json bytes to send to clients (server side after loadAndRegister). */
    public static byte[] getServerDefinitions() {
        // Cloned so callers cannot alter the stored bytes; the array is empty when the local load
        // failed.
        return localConfigBytes.clone();
    }

    public static String getLocalDigest() {
        return localDigest;
    }

    public static String getAppliedDigest() {
        return appliedDigest;
    }

    public static boolean isUsingServerDefinitions() {
        return usingServerDefinitions;
    }

    /** Name → menu ID for the active configurable prefixes, as assigned by this JVM. */
    public static Map<String, Integer> getResolvedMenuIds() {
        return resolvedMenuIds;
    }

    /** The menu-ID range configurable prefixes hash into. */
    public static String getConfiguredIdRange() {
        // With base 1000 and span 30000 this yields "1000..30999", the inclusive bounds of
        // getMenuId's output.
        return PREFIX_ID_BASE + ".." + (PREFIX_ID_BASE + PREFIX_ID_SPAN - 1);
    }

    /** Digest of the active name→ID map: equal digests mean the IDs agree. */
    public static String getResolvedIdsDigest() {
        Map<String, Integer> ids = resolvedMenuIds;
        // No active IDs gives an empty digest rather than the hash of an empty string.
        if (ids.isEmpty()) {
            return "";
        }
        StringBuilder canonical = new StringBuilder();
        // Keys are walked in sorted order through a TreeSet, so the text and its digest do not
        // depend on map iteration order: {b=1001, a=1000} always becomes "a=1000;b=1001;".
        for (String key : new TreeSet<>(ids.keySet())) {
            canonical.append(key).append('=').append(ids.get(key)).append(';');
        }
        return sha256Hex(canonical.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Persist the server's definitions to this JVM's prefixes.json. */
    public static synchronized void saveServerDefinitions(byte[] rawConfig) {
        // The bytes are written without parsing, and localDefinitions and localDigest stay as they
        // were; the saved file takes effect only when loadAndRegister next reads this path.
        Path configFile = getConfigFile();
        try {
            Files.createDirectories(configFile.getParent());
            Files.write(configFile, rawConfig);
            LOGGER.info("Saved the server's Confluence prefix definitions to {} (digest {})",
                    configFile, sha256Hex(rawConfig));
        } catch (IOException exception) {
            LOGGER.error("Unable to save the server's Confluence prefix definitions to {}", configFile, exception);
        }
    }

    public static String sha256Hex(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder hex = new StringBuilder(64);
            // SHA-256 always yields 32 bytes, so the result is 64 lowercase hex characters; "%02x"
            // prints a negative byte as its unsigned value, e.g. -1 becomes "ff".
            for (byte part : digest.digest(bytes)) {
                hex.append(String.format("%02x", part));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException exception) {
            // Rethrown unchecked so callers such as loadAndRegister handle it through their
            // IllegalStateException catch.
            throw new IllegalStateException("SHA-256 is unavailable", exception);
        }
    }

    public static boolean hasConfiguredPrefixes(ItemStack stack) {
        // True when the highest-priority matching rules hold at least one prefix; a matching rule
        // with an empty pool does not count here, unlike in isConfiguredItem.
        return !matchingPrefixes(stack).isEmpty();
    }

    public static boolean isConfiguredItem(ItemStack stack) {
        return !matchingCategories(stack).isEmpty();
    }

    /**
     * Gathers five facts about the stack and leaves the decision to
     * EquipmentTypeSelection.usesConfiguredSelection, so the policy itself lives there and only
     * the inputs are computed here.
     */
    public static boolean usesConfiguredSelection(ItemStack stack) {
        // The stack counts as a native summon weapon if its item is a SummonerWeaponItem or it
        // carries the summon-only tag.
        boolean nativeSummonWeapon = stack != null && !stack.m_41619_()
                && (stack.m_41720_() instanceof SummonerWeaponItem || stack.m_204117_(PREFIX_SUMMON_ONLY_TAG));
        List<PrefixPoolEntry> pool = matchingPrefixes(stack);
        boolean hasPool = !pool.isEmpty();
        // True only for a non-empty pool in which every entry is a ConfiguredPrefix with source
        // "confluence", meaning all were generated from Confluence's own prefixes rather than
        // written as custom ones.
        boolean allConfluenceSources = hasPool && pool.stream()
                .allMatch(entry -> entry.prefix() instanceof ConfiguredPrefix configuredPrefix
                        && configuredPrefix.source().equals("confluence"));
        // findConfiguredType is null when no rule matches, while findNativePrefixType never
        // returns null, so the final equality argument is false for unmatched stacks.
        PrefixType configuredType = findConfiguredType(stack);
        PrefixType nativeType = findNativePrefixType(stack);
        return EquipmentTypeSelection.usesConfiguredSelection(nativeSummonWeapon, hasPool, allConfluenceSources,
                nativeType != PrefixType.UNKNOWN, nativeType == configuredType);
    }

    private static PrefixType findNativePrefixType(ItemStack stack) {
        // Tags are tested in a fixed order, so the first single-type tag found decides the result
        // and UNKNOWN means none of the six is present.
        if (stack == null || stack.m_41619_()) {
            return PrefixType.UNKNOWN;
        }
        if (stack.m_204117_(PREFIX_UNIVERSAL_ONLY_TAG)) {
            return PrefixType.UNIVERSAL;
        }
        if (stack.m_204117_(PREFIX_MELEE_ONLY_TAG)) {
            return PrefixType.MELEE;
        }
        if (stack.m_204117_(PREFIX_RANGED_ONLY_TAG)) {
            return PrefixType.RANGED;
        }
        if (stack.m_204117_(PREFIX_MAGIC_ONLY_TAG)) {
            return PrefixType.MAGIC;
        }
        if (stack.m_204117_(PREFIX_SUMMON_ONLY_TAG)) {
            return PrefixType.SUMMON;
        }
        if (stack.m_204117_(PREFIX_ACCESSORY_ONLY_TAG)) {
            return PrefixType.ACCESSORY;
        }
        return PrefixType.UNKNOWN;
    }

    public static PrefixType findConfiguredType(ItemStack stack) {
        List<PrefixCategory> matchedCategories = matchingCategories(stack);
        // Only the first of the highest-priority matching rules decides the type; null signals
        // that no rule matches.
        return matchedCategories.isEmpty() ? null : matchedCategories.get(0).prefixType();
    }

    /** Returns true when a rolled prefix is one of the highest-tier prefixes of the stack's pool. */
    public static boolean isBestConfiguredPrefix(ItemStack stack, ModPrefix rolled) {
        if (rolled == null || stack == null || stack.m_41619_()) {
            return false;
        }
        // A CategoryBoundPrefix produced by PrefixSelection.forRequestedType is unwrapped so it
        // can be compared with the pool entries it was drawn from.
        ModPrefix target = rolled instanceof CategoryBoundPrefix bound ? bound.delegate() : rolled;
        List<PrefixPoolEntry> pool = matchingPrefixes(stack);
        if (pool.isEmpty()) {
            return false;
        }
        // Example: tiers 1, 3, 3 and 2 give highestTier 3, so either tier-3 prefix counts as best;
        // a pool whose highest tier is 0 or below has no best prefix at all.
        int highestTier = pool.stream().mapToInt(PrefixPoolEntry::tier).max().orElse(Integer.MIN_VALUE);
        if (highestTier <= 0) {
            return false;
        }
        String targetName = target.name();
        // Matching by identity or by name lets an equally named prefix object, such as one rebuilt
        // by a later activation, still count as best.
        return pool.stream().anyMatch(entry -> entry.tier() == highestTier
                && (entry.prefix() == target || targetName.equals(entry.prefix().name())));
    }

    public static String describeNativePrefixType(ItemStack stack) {
        // Returns the enum constant's name, "UNKNOWN" for empty or untagged stacks, for
        // diagnostics.
        return findNativePrefixType(stack).name();
    }

    public static boolean isInUnableToApplyPrefixTag(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_204117_(UNABLE_TO_APPLY_PREFIX_TAG);
    }

    public static List<String> describeMatchedEquipmentTypes(ItemStack stack) {
        // One text entry per highest-priority matching rule, e.g.
        // "melee(pool=legacy_0,priority=0,type=MELEE,prefixes=12)".
        List<String> described = new ArrayList<>();
        for (PrefixCategory category : matchingCategories(stack)) {
            described.add(category.name()
                    + "(pool=" + category.poolId()
                    + ",priority=" + category.priority()
                    + ",type=" + category.prefixType().name()
                    + ",prefixes=" + category.prefixes().size()
                    + ")");
        }
        return described;
    }

    public static int ruleCount() {
        return categories.size();
    }

    public static int configuredPrefixCount() {
        return prefixesByName.size();
    }

    /** True when a category with the given name matches the stack. */
    public static boolean hasMatchingCategory(ItemStack stack, String categoryName) {
        if (categoryName == null) {
            return false;
        }
        // Rule names are lower-cased when parsed, so the argument is lower-cased too and "Melee"
        // finds rule "melee".
        String normalizedName = categoryName.toLowerCase(Locale.ROOT);
        // Every rule is checked here, not only the highest-priority ones that matchingCategories
        // keeps.
        for (PrefixCategory category : categories) {
            if (category.name().equals(normalizedName) && category.matches(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads PrefixType's "available" field reflectively to get its complete list, keeping only
     * ModPrefix entries. If the field is missing, inaccessible or not a list, it falls back to
     * getRollablePrefixes with ItemStack.f_41583_.
     */
    private static List<ModPrefix> availablePrefixes(PrefixType type) {
        try {
            var field = PrefixType.class.getDeclaredField("available");
            field.setAccessible(true);
            if (field.get(type) instanceof List<?> list) {
                List<ModPrefix> prefixes = new ArrayList<>(list.size());
                for (Object entry : list) {
                    if (entry instanceof ModPrefix prefix) {
                        prefixes.add(prefix);
                    }
                }
                return prefixes;
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        return type.getRollablePrefixes(ItemStack.f_41583_);
    }

    public static List<ModPrefix> rollableConfiguredPrefixes(ItemStack stack, PrefixType type) {
        List<PrefixPoolEntry> pool = matchingPrefixes(stack);
        if (pool.isEmpty()) {
            return List.of();
        }
        List<ModPrefix> prefixes = new ArrayList<>(pool.size());
        for (PrefixPoolEntry entry : pool) {
            // A null or UNKNOWN type disables filtering; otherwise only entries whose rule type
            // equals the requested type are returned.
            if (type == null || type == PrefixType.UNKNOWN || entry.type() == type) {
                prefixes.add(entry.prefix());
            }
        }
        return prefixes;
    }

    /**
     * Returns null when no rule matches so the caller can use its own selection. With best set, it
     * limits the choice to the highest tier, except for an all-Confluence summon pool, which
     * defers to Confluence's own best roll.
     */
    public static PrefixSelection randomPrefix(ItemStack stack, RandomSource random, boolean best) {
        List<PrefixPoolEntry> pool = matchingPrefixes(stack);
        if (pool.isEmpty()) {
            return null;
        }
        if (best) {
            // True only when every entry is a summon-type ConfiguredPrefix sourced from
            // Confluence, i.e. the generated native summon pool.
            boolean nativeSummonPool = pool.stream().allMatch(entry -> entry.type() == PrefixType.SUMMON
                    && entry.prefix() instanceof ConfiguredPrefix configuredPrefix
                    && configuredPrefix.source().equals("confluence"));
            if (nativeSummonPool) {
                ModPrefix nativeBest = PrefixType.SUMMON.bestPrefix(random, stack);
                // If Confluence offers no best summon prefix, the normal highest-tier filter below
                // is used instead.
                if (nativeBest != null) {
                    return new PrefixSelection(nativeBest, PrefixType.SUMMON);
                }
            }
            // The pool is non-empty here, so the orElse fallback is never used.
            int highestTier = pool.stream().mapToInt(PrefixPoolEntry::tier).max().orElse(0);
            // Weights still apply among the remaining highest-tier entries.
            pool = pool.stream()
                    .filter(poolEntry -> poolEntry.tier() == highestTier)
                    .toList();
        }

        int totalWeight = 0;
        for (PrefixPoolEntry prefix : pool) {
            // Every weight is at least 1, so the total is positive; addExact throws
            // ArithmeticException instead of wrapping to a negative total.
            totalWeight = Math.addExact(totalWeight, prefix.weight());
        }
        // Weighted pick: with weights 3 and 1 the total is 4; a roll of 2 becomes 2 - 3 = -1 on
        // the first entry and picks it, while a roll of 3 becomes 0 and then -1, picking the
        // second.
        int roll = random.m_188503_(totalWeight);
        for (PrefixPoolEntry prefix : pool) {
            roll -= prefix.weight();
            if (roll < 0) {
                return new PrefixSelection(prefix.prefix(), prefix.type());
            }
        }
        // Reached only if the roll was not smaller than the sum of the weights.
        throw new IllegalStateException("Configurable prefix weight table is inconsistent");
    }

    public static ConfiguredPrefix findByName(String name) {
        // The exact name is the key of prefixesByName, so this lookup covers every active prefix
        // in one step.
        ConfiguredPrefix prefix = prefixesByName.get(name);
        if (prefix != null) {
            return prefix;
        }
        // Fall back to matching the component name of any configured prefix.
        for (PrefixCategory category : categories) {
            // The fallback returns the first prefix in rule order whose componentName equals the
            // argument, whatever its type.
            for (ConfiguredPrefix candidate : category.prefixes()) {
                if (candidate.componentName().equals(name)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    public static ConfiguredPrefix findByComponentName(String name, PrefixType type, ItemStack stack) {
        // Restricts the search to the highest-priority rules that match the stack.
        return findByComponentName(name, type, stack, true);
    }

    public static ConfiguredPrefix findByComponentName(String name, PrefixType type) {
        // Searches all active rules regardless of item.
        return findByComponentName(name, type, null, false);
    }

    private static ConfiguredPrefix findByComponentName(
            String name, PrefixType type, ItemStack stack, boolean requireItemMatch) {
        // With requireItemMatch only the highest-priority rules matching the stack are searched;
        // otherwise every rule is. In both cases only rules of the given type count and the first
        // hit in rule order wins.
        List<PrefixCategory> categoriesToSearch = requireItemMatch ? matchingCategories(stack) : categories;
        for (PrefixCategory category : categoriesToSearch) {
            if (category.prefixType() != type) {
                continue;
            }
            for (ConfiguredPrefix prefix : category.prefixes()) {
                if (prefix.componentName().equals(name)) {
                    return prefix;
                }
            }
        }
        return null;
    }

    public static void registerMenuIds() {
        // Re-registers the active prefixes with locally probed IDs and replaces resolvedMenuIds;
        // the rejected names are discarded here, so unlike activate nothing is dropped from the
        // snapshots.
        registerMenuIds(prefixesByName);
    }

    /**
     * Flattens the prefixes of every rule chosen by matchingCategories into entries carrying that
     * rule's type, weight and tier; a prefix held by two chosen rules appears twice and so weighs
     * twice in randomPrefix.
     */
    private static List<PrefixPoolEntry> matchingPrefixes(ItemStack stack) {
        List<PrefixCategory> matchedCategories = matchingCategories(stack);
        if (matchedCategories.isEmpty()) {
            return List.of();
        }
        List<PrefixPoolEntry> result = new ArrayList<>();
        for (PrefixCategory category : matchedCategories) {
            for (ConfiguredPrefix configuredPrefix : category.prefixes()) {
                result.add(new PrefixPoolEntry(
                        configuredPrefix,
                        category.prefixType(),
                        configuredPrefix.weight(),
                        configuredPrefix.tier()));
            }
        }
        return result;
    }

    /**
     * Collects every rule matching the stack, then EquipmentTypeSelection.selectHighestPriority
     * narrows them by priority and pool ID; the order of its result decides findConfiguredType.
     */
    private static List<PrefixCategory> matchingCategories(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return List.of();
        }
        List<PrefixCategory> matching = new ArrayList<>();
        for (PrefixCategory category : categories) {
            if (category.matches(stack)) {
                matching.add(category);
            }
        }
        if (matching.isEmpty()) {
            return List.of();
        }
        return EquipmentTypeSelection.selectHighestPriority(matching, PrefixCategory::priority, PrefixCategory::poolId);
    }

    private static Path getConfigFile() {
        // Resolves to the Forge config directory's last_one_core/prefixes.json, the same path for
        // load and save.
        return FMLPaths.CONFIGDIR.get()
                .resolve("last_one_core")
                .resolve("prefixes.json");
    }

    /**
     * Writes the bundled template to disk, filling in prefix lists generated from Confluence so
     * the first file already lists every native prefix. Any failure is rethrown as
     * IllegalStateException.
     */
    private static void createConfigFromTemplateIfMissing(Path configFile) {
        if (Files.exists(configFile)) {
            return;
        }
        try {
            Files.createDirectories(configFile.getParent());
            // The template may use either layout: pools mark the named layout, otherwise a
            // categories array is required.
            try (InputStream template = PrefixDefinitionRegistry.class.getResourceAsStream("/prefixes.json")) {
                if (template == null) {
                    throw new IllegalStateException("Built-in prefixes.json template is missing from the mod JAR");
                }
                JsonElement parsed = JsonParser.parseReader(
                        new InputStreamReader(template, StandardCharsets.UTF_8));
                JsonObject root = requiredObject(parsed, "root");
                if (root.has("pools")) {
                    JsonArray poolArray = requiredArray(root, "pools", "root");
                    for (int i = 0; i < poolArray.size(); i++) {
                        String context = "pools[" + i + "]";
                        JsonObject pool = requiredObject(poolArray.get(i), context);
                        String poolId = requiredString(pool, "id", context).toLowerCase(Locale.ROOT);
                        PrefixType prefixType = parsePrefixType(
                                requiredString(pool, "prefixType", context),
                                context + ".prefixType");
                        JsonArray prefixes = optionalArray(pool, "prefixes", context);
                        // Only empty pools are filled; pools the template already lists prefixes
                        // for are kept as they are.
                        if (prefixes.isEmpty()) {
                            pool.add("prefixes", createNativePrefixEntries(poolId, prefixType));
                        }
                    }
                    // The version written tells parseDefinitions which layout to read: 6 for named
                    // pools, 4 for categories, which also skips the legacy armor migration.
                    root.addProperty("version", 6);
                } else {
                    JsonArray categoryArray = requiredArray(root, "categories", "root");
                    for (int i = 0; i < categoryArray.size(); i++) {
                        String context = "categories[" + i + "]";
                        JsonObject category = requiredObject(categoryArray.get(i), context);
                        String categoryName = requiredString(category, "type", context)
                                .toLowerCase(Locale.ROOT);
                        PrefixType prefixType = parseCategoryPrefixType(category, categoryName, context);
                        // In the category layout every category's prefix list is replaced
                        // unconditionally with generated entries.
                        category.add("prefixes", createNativePrefixEntries(categoryName, prefixType));
                    }
                    root.addProperty("version", 4);
                }
                try (Writer writer = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
                    CONFIG_GSON.toJson(root, writer);
                }
            }
            LOGGER.info("Created {} with Confluence's native prefix pools", configFile);
        } catch (IOException | JsonParseException | IllegalArgumentException exception) {
            throw new IllegalStateException("Unable to create configurable prefix file " + configFile, exception);
        }
    }

    private static JsonArray createNativePrefixEntries(String categoryName, PrefixType type) {
        // The "armor" name gets this mod's armor defaults; any other name is generated from
        // Confluence's prefixes of the given type.
        return categoryName.equals("armor")
                ? createArmorPrefixEntries()
                : createConfluencePrefixEntries(categoryName, type);
    }

    private static JsonArray createConfluencePrefixEntries(String categoryName, PrefixType type) {
        JsonArray entries = new JsonArray();
        // Confluence's list may repeat a name; only the first occurrence is written so generated
        // names and keys stay unique.
        Set<String> names = new HashSet<>();
        // Built once per call and used below to write the replacement attribute instead of the one
        // the Confluence component uses.
        Map<Attribute, Attribute> criticalChanceReplacements =
                ConfluenceCriticalChanceReplacementRegistry.mergeCriticalChanceReplacements(Map.of());
        for (ModPrefix prefix : availablePrefixes(type)) {
            if (!names.add(prefix.name())) {
                continue;
            }
            // The component is built for the category's type with ItemStack.f_41583_ and is the
            // source of the modifiers and of the tier, value and mana fields read reflectively
            // below.
            PrefixComponent component = prefix.createComponent(type, ItemStack.f_41583_);
            JsonObject entry = new JsonObject();
            // Example: category "melee" and prefix "x" give key "native_melee_x", which
            // isLegacyArmorAccessoryCopy relies on when recognising generated lists.
            entry.addProperty("key", "native_" + categoryName + "_" + prefix.name());
            entry.addProperty("name", prefix.name());
            entry.addProperty("source", "confluence");
            // Tier is read from the component first, then from the prefix, and 0 when neither
            // exposes one.
            entry.addProperty("tier", getIntProperty(component, "tier", getIntProperty(prefix, "tier", 0)));
            entry.addProperty("weight", 1);
            // The stored value is 1 plus the Confluence value, so a value of 0.15 is written as
            // 1.15.
            entry.addProperty("value", 1.0F + getFloatProperty(component, "value",
                    getFloatProperty(prefix, "value", 0.0F)));
            entry.addProperty("canBeMercy", prefix.canBeMercy());
            entry.addProperty("manaCost", getFloatProperty(component, "manaCost", 0.0F));
            entry.addProperty("additionalMana", getIntProperty(component, "additionalMana", 0));

            JsonArray modifiers = new JsonArray();
            for (Map.Entry<Attribute, AttributeModifier> modifierEntry : component.modifiers().get().entries()) {
                Attribute configuredAttribute = criticalChanceReplacements.getOrDefault(
                        modifierEntry.getKey(), modifierEntry.getKey());
                ResourceLocation attributeId = ForgeRegistries.ATTRIBUTES.getKey(configuredAttribute);
                // A modifier whose attribute has no registry key cannot be written as text, so
                // generation aborts and createConfigFromTemplateIfMissing reports the failure.
                if (attributeId == null) {
                    throw new IllegalStateException("Confluence prefix '" + prefix.name()
                            + "' uses an attribute without a registry ID");
                }
                JsonObject modifier = new JsonObject();
                modifier.addProperty("attribute", attributeId.toString());
                modifier.addProperty("amount", modifierEntry.getValue().m_22218_());
                modifier.addProperty("operation", operationName(modifierEntry.getValue().m_22217_()));
                modifiers.add(modifier);
            }
            entry.add("modifiers", modifiers);
            entries.add(entry);
        }
        return entries;
    }

    private static JsonArray createArmorPrefixEntries() {
        JsonArray entries = new JsonArray();
        for (ArmorPrefix prefix : ArmorPrefixRegistry.defaultPrefixes()) {
            String name = prefix.name();
            // Strips the 8-character "lastone_" start of the name, so "lastone_x" becomes key
            // "armor_x".
            String suffix = name.substring("lastone_".length());
            JsonObject entry = new JsonObject();
            entry.addProperty("key", "armor_" + suffix);
            entry.addProperty("name", name);
            entry.addProperty("source", "custom");
            entry.addProperty("tier", prefix.tier());
            // Weight comes from ArmorPrefixRegistry.defaultWeight for the tier, unlike the fixed
            // weight 1 of generated Confluence entries.
            entry.addProperty("weight", ArmorPrefixRegistry.defaultWeight(prefix.tier()));
            // Written as the native entries are, 1 plus the bonus.
            entry.addProperty("value", 1.0F + prefix.value());
            entry.addProperty("canBeMercy", false);
            entry.addProperty("manaCost", 0.0F);
            entry.addProperty("additionalMana", prefix.additionalMana());

            JsonArray modifiers = new JsonArray();
            // Armor, toughness and health bonuses are flat additions; addJsonModifier drops any
            // that are zero.
            addJsonModifier(modifiers, "minecraft:generic.armor", prefix.armor(), "addition");
            addJsonModifier(modifiers, "minecraft:generic.armor_toughness", prefix.armorToughness(), "addition");
            addJsonModifier(modifiers, "minecraft:generic.max_health", prefix.maxHealth(), "addition");
            // A non-zero attack bonus is written as four multiply_total modifiers of the same
            // amount, one for each damage attribute listed below.
            if (prefix.attackDamage() != 0.0F) {
                addJsonModifier(modifiers, "minecraft:generic.attack_damage",
                        prefix.attackDamage(), "multiply_total");
                addJsonModifier(modifiers, "confluence_magic_lib:generic.ranged_damage",
                        prefix.attackDamage(), "multiply_total");
                addJsonModifier(modifiers, "confluence_magic_lib:generic.magic_damage",
                        prefix.attackDamage(), "multiply_total");
                addJsonModifier(modifiers, "confluence_magic_lib:player.summon_damage",
                        prefix.attackDamage(), "multiply_total");
            }
            addJsonModifier(modifiers, "confluence_magic_lib:generic.critical_chance",
                    prefix.criticalChance(), "addition");
            entry.add("modifiers", modifiers);
            entries.add(entry);
        }
        return entries;
    }

    private static void addJsonModifier(
            JsonArray modifiers, String attribute, double amount, String operation) {
        // Zero amounts are left out, so an armor prefix without, say, toughness produces no
        // toughness modifier.
        if (amount == 0.0D) {
            return;
        }
        JsonObject modifier = new JsonObject();
        modifier.addProperty("attribute", attribute);
        modifier.addProperty("amount", amount);
        modifier.addProperty("operation", operation);
        modifiers.add(modifier);
    }

    /**
     * Reads a numeric property by calling a public no-argument method of that name; a missing
     * method, an exception from it or a non-number all yield the fallback.
     */
    private static int getIntProperty(Object target, String methodName, int fallback) {
        Object value = invokeProperty(target, methodName);
        return value instanceof Number number ? number.intValue() : fallback;
    }

    private static float getFloatProperty(Object target, String methodName, float fallback) {
        Object value = invokeProperty(target, methodName);
        return value instanceof Number number ? number.floatValue() : fallback;
    }

    private static Object invokeProperty(Object target, String methodName) {
        try {
            // Only public methods are found by getMethod, so a property exposed through a
            // non-public method also yields null here.
            var method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static String operationName(AttributeModifier.Operation operation) {
        // Covers all three operations, and each name written here is accepted back by
        // parseOperation.
        return switch (operation) {
            case ADDITION -> "addition";
            case MULTIPLY_BASE -> "multiply_base";
            case MULTIPLY_TOTAL -> "multiply_total";
        };
    }

    /**
     * When both an "accessory" and an "armor" category exist and the armor list is a key-renamed
     * copy of the accessory list, the armor prefixes are replaced with this mod's armor defaults.
     * If a name occurs twice, the later category wins.
     */
    private static void migrateLegacyArmorPool(JsonArray categories) {
        JsonObject accessoryCategory = null;
        JsonObject armorCategory = null;
        for (int i = 0; i < categories.size(); i++) {
            String context = "categories[" + i + "]";
            JsonObject category = requiredObject(categories.get(i), context);
            String categoryName = requiredString(category, "type", context).toLowerCase(Locale.ROOT);
            if (categoryName.equals("accessory")) {
                accessoryCategory = category;
            } else if (categoryName.equals("armor")) {
                armorCategory = category;
            }
        }
        if (accessoryCategory == null || armorCategory == null) {
            return;
        }
        JsonArray accessoryPrefixes = optionalArray(accessoryCategory, "prefixes", "categories.accessory");
        JsonArray armorPrefixes = optionalArray(armorCategory, "prefixes", "categories.armor");
        if (isLegacyArmorAccessoryCopy(armorPrefixes, accessoryPrefixes)) {
            armorCategory.add("prefixes", createArmorPrefixEntries());
            LOGGER.info("Migrated the generated armor accessory pool to the dedicated armor prefix defaults");
        }
    }

    private static boolean isLegacyArmorAccessoryCopy(
            JsonArray armorPrefixes, JsonArray accessoryPrefixes) {
        // An empty armor list or lists of different length are never treated as a copy.
        if (armorPrefixes.isEmpty() || armorPrefixes.size() != accessoryPrefixes.size()) {
            return false;
        }
        for (int i = 0; i < armorPrefixes.size(); i++) {
            if (!armorPrefixes.get(i).isJsonObject() || !accessoryPrefixes.get(i).isJsonObject()) {
                return false;
            }
            JsonObject armorPrefix = armorPrefixes.get(i).getAsJsonObject();
            JsonObject accessoryPrefix = accessoryPrefixes.get(i).getAsJsonObject();
            String armorKey = optionalString(armorPrefix, "key", "", "categories.armor.prefixes[" + i + "]");
            String accessoryKey = optionalString(accessoryPrefix, "key", "", "categories.accessory.prefixes[" + i + "]");
            // Keys must pair index by index: armor key "native_armor_x" needs accessory key
            // "native_accessory_x".
            if (!armorKey.startsWith("native_armor_")
                    || !accessoryKey.equals("native_accessory_" + armorKey.substring("native_armor_".length()))) {
                return false;
            }
            // After the armor entry's key is replaced with the accessory key on a copy, every
            // other field must be equal, so any hand edit in the armor list stops the migration.
            JsonObject normalizedArmorPrefix = armorPrefix.deepCopy();
            normalizedArmorPrefix.addProperty("key", accessoryKey);
            if (!normalizedArmorPrefix.equals(accessoryPrefix)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the named layout in two passes: first pools of prefixes keyed by pool ID, then
     * equipment types that reference those pools. An invalid pool, prefix or type is skipped with
     * a warning instead of failing the whole load.
     */
    private static LoadedDefinitions parseNamedPoolDefinitions(JsonObject rootObject) {
        JsonArray poolArray = requiredArray(rootObject, "pools", "root");
        JsonArray equipmentTypeArray = requiredArray(rootObject, "equipmentTypes", "root");
        Map<String, PrefixPool> pools = new LinkedHashMap<>();
        Map<String, ConfiguredPrefix> loadedPrefixes = new LinkedHashMap<>();
        Set<Integer> menuIds = new HashSet<>();
        long totalWeight = 0L;
        for (int poolIndex = 0; poolIndex < poolArray.size(); poolIndex++) {
            String context = "pools[" + poolIndex + "]";
            try {
                JsonObject poolObject = requiredObject(poolArray.get(poolIndex), context);
                String poolId = requiredString(poolObject, "id", context).toLowerCase(Locale.ROOT);
                // IDs are lower-cased before the check, so only characters outside a-z, 0-9, '_',
                // '.' and '-' are rejected.
                if (!poolId.matches("[a-z0-9_.-]+")) {
                    throw new IllegalArgumentException(context + ".id contains invalid characters: " + poolId);
                }
                // The first pool with a given ID wins; later duplicates are skipped entirely.
                if (pools.containsKey(poolId)) {
                    LOGGER.warn("Skipping duplicate prefix pool '{}' at {}", poolId, context);
                    continue;
                }
                PrefixType prefixType = parsePrefixType(
                        requiredString(poolObject, "prefixType", context),
                        context + ".prefixType");
                JsonArray prefixArray = optionalArray(poolObject, "prefixes", context);
                List<ConfiguredPrefix> poolPrefixes = new ArrayList<>();
                for (int prefixIndex = 0; prefixIndex < prefixArray.size(); prefixIndex++) {
                    String prefixContext = context + ".prefixes[" + prefixIndex + "]";
                    try {
                        ConfiguredPrefix prefix = parsePrefix(
                                requiredObject(prefixArray.get(prefixIndex), prefixContext),
                                prefixType, poolId, prefixContext);
                        // Prefix names are global across all pools, so a name reused in another
                        // pool is skipped there.
                        if (loadedPrefixes.containsKey(prefix.name())) {
                            LOGGER.warn("Skipping duplicate configured prefix key '{}' at {}",
                                    prefix.name(), prefixContext);
                            continue;
                        }
                        // Only the hashed slot is checked here: two names whose hashes land on the
                        // same ID keep just the first, although registerMenuIds could probe for
                        // another slot.
                        int menuId = getMenuId(prefix.name());
                        if (!menuIds.add(menuId)) {
                            LOGGER.warn("Skipping configured prefix '{}' because its menu ID collides at {}",
                                    prefix.name(), prefixContext);
                            continue;
                        }
                        // The running total is a long summed over all pools, which keeps the total
                        // weight of all loaded prefixes within int range.
                        if (totalWeight + prefix.weight() > Integer.MAX_VALUE) {
                            // The slot reserved just above is released so a later prefix hashing
                            // to it can still be loaded.
                            menuIds.remove(menuId);
                            LOGGER.warn("Skipping configured prefix '{}' because the total pool weight exceeds {}",
                                    prefix.name(), Integer.MAX_VALUE);
                            continue;
                        }
                        loadedPrefixes.put(prefix.name(), prefix);
                        totalWeight += prefix.weight();
                        poolPrefixes.add(prefix);
                    } catch (IllegalArgumentException exception) {
                        LOGGER.warn("Skipping invalid configured prefix at {}: {}", prefixContext, exception.getMessage());
                    }
                }
                // A pool whose prefixes were all invalid is still stored, with an empty list.
                pools.put(poolId, new PrefixPool(prefixType, List.copyOf(poolPrefixes)));
            } catch (IllegalArgumentException exception) {
                LOGGER.warn("Skipping invalid prefix pool at {}: {}", context, exception.getMessage());
            }
        }

        List<PrefixCategory> loadedCategories = new ArrayList<>();
        Set<String> equipmentTypeIds = new HashSet<>();
        for (int typeIndex = 0; typeIndex < equipmentTypeArray.size(); typeIndex++) {
            String context = "equipmentTypes[" + typeIndex + "]";
            try {
                JsonObject typeObject = requiredObject(equipmentTypeArray.get(typeIndex), context);
                String typeId = requiredString(typeObject, "id", context).toLowerCase(Locale.ROOT);
                if (!typeId.matches("[a-z0-9_.-]+")) {
                    throw new IllegalArgumentException(context + ".id contains invalid characters: " + typeId);
                }
                if (!equipmentTypeIds.add(typeId)) {
                    LOGGER.warn("Skipping duplicate equipment type '{}' at {}", typeId, context);
                    continue;
                }
                // Types without a priority get 0; createSummonEquipmentType writes 75.
                int priority = optionalInt(typeObject, "priority", 0, context);
                List<ResourceLocation> itemIds = parseLocations(typeObject, "items", context);
                List<TagKey<Item>> tags = parseTagList(typeObject, "tags", context);
                List<TagKey<Item>> excludedTags = parseTagList(typeObject, "excludeTags", context);
                Set<String> namespaces = parseNamespaces(typeObject, context);
                JsonArray poolRefs = optionalArray(typeObject, "pools", context);
                Set<String> referencedPools = new HashSet<>();
                List<PrefixCategory> typeCategories = new ArrayList<>();
                // Each distinct referenced pool becomes its own PrefixCategory sharing the type's
                // ID, selectors and priority, so a type naming two pools yields two rules with the
                // same name.
                for (int poolIndex = 0; poolIndex < poolRefs.size(); poolIndex++) {
                    String poolId = asString(poolRefs.get(poolIndex), context + ".pools[" + poolIndex + "]")
                            .toLowerCase(Locale.ROOT);
                    // A pool listed twice in one type is used once.
                    if (!referencedPools.add(poolId)) {
                        continue;
                    }
                    PrefixPool pool = pools.get(poolId);
                    if (pool == null) {
                        LOGGER.warn("Equipment type '{}' references unknown prefix pool '{}'", typeId, poolId);
                        continue;
                    }
                    typeCategories.add(new PrefixCategory(
                            typeId, pool.prefixType(), itemIds, tags, excludedTags, namespaces,
                            pool.prefixes(), poolId, priority));
                }
                // A type whose references all failed is not added, so it matches no stack.
                if (typeCategories.isEmpty()) {
                    LOGGER.warn("Skipping equipment type '{}' because it references no valid prefix pools", typeId);
                } else {
                    loadedCategories.addAll(typeCategories);
                }
            } catch (IllegalArgumentException exception) {
                LOGGER.warn("Skipping invalid equipment type at {}: {}", context, exception.getMessage());
            }
        }
        return new LoadedDefinitions(loadedCategories, loadedPrefixes);
    }


    /**
     * Adds native Confluence tags to a legacy rule that has prefixes but no item, tag or namespace
     * selectors. It appends to tags and excludedTags in place, so those lists must be mutable;
     * parseDefinitions passes ArrayLists for them.
     */
    private static void applyLegacyDefaultSelectors(
            String categoryName, List<ResourceLocation> itemIds, List<TagKey<Item>> tags,
            Set<String> namespaces, List<TagKey<Item>> excludedTags, List<ConfiguredPrefix> prefixes) {
        // Any explicit selector, or an empty prefix list, leaves the rule untouched.
        if (!itemIds.isEmpty() || !tags.isEmpty() || !namespaces.isEmpty() || prefixes.isEmpty()) {
            return;
        }
        List<String> defaultTags = switch (categoryName) {
            case "melee" -> List.of("confluence:prefix_melee_only");
            case "ranged" -> List.of("confluence:prefix_ranged_only", "confluence:gun");
            case "magic" -> List.of("confluence:prefix_magic_only", "confluence:mana_weapon");
            case "summon" -> List.of("confluence:prefix_summon_only");
            case "universal" -> List.of("confluence:prefix_universal_only");
            case "accessory" -> List.of("confluence:prefix_accessory_only", "curios:accessory");
            case "armor" -> List.of("forge:armors");
            case "gun" -> List.of("confluence:gun");
            case "mana_weapon" -> List.of("confluence:mana_weapon");
            case "summoner_weapon" -> List.of("confluence:summoner_weapon");
            case "soul" -> List.of("confluence:prefix_soul_only");
            default -> List.of();
        };
        // Names without a known default get no tags, and also no unable_to_apply exclusion.
        if (defaultTags.isEmpty()) {
            return;
        }
        for (String tagId : defaultTags) {
            TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_,
                    parseLocation(tagId, "legacy default tag"));
            // Tags already listed are not added again, so repeated application does not grow the
            // lists.
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
        TagKey<Item> unableToApply = TagKey.m_203882_(Registries.f_256913_,
                parseLocation("confluence:unable_to_apply_prefix", "legacy default exclusion"));
        if (!excludedTags.contains(unableToApply)) {
            excludedTags.add(unableToApply);
        }
        // Summon-type names additionally exclude whips.
        if (categoryName.equals("summon") || categoryName.equals("summoner_weapon")) {
            TagKey<Item> whip = TagKey.m_203882_(Registries.f_256913_,
                    parseLocation("confluence:whip", "legacy default exclusion"));
            if (!excludedTags.contains(whip)) {
                excludedTags.add(whip);
            }
        }
        LOGGER.info("Applied native Confluence selectors to legacy prefix category '{}'", categoryName);
    }

    // Existing configs without a summon category receive one with Confluence's native summon pool.
    static boolean migrateSummonPrefixDefaults(JsonElement root) {
        if (root == null || !root.isJsonObject()) {
            return false;
        }
        JsonObject rootObject = root.getAsJsonObject();
        // A missing version counts as 1.
        int version = optionalInt(rootObject, "version", 1, "root");
        // Version 5 is always passed to the named migration, which always returns true and raises
        // the version to 6, so the file is rewritten once.
        if (version == 5) {
            return migrateNamedSummonPrefixDefaults(rootObject);
        }
        // Version 6 and above, versions below 1, and category-layout files without categories are
        // left unchanged.
        if (version < 1 || version >= 5 || !rootObject.has("categories")) {
            return false;
        }
        JsonArray categories = requiredArray(rootObject, "categories", "root");
        for (int i = 0; i < categories.size(); i++) {
            String context = "categories[" + i + "]";
            JsonObject category = requiredObject(categories.get(i), context);
            String categoryName = requiredString(category, "type", context).toLowerCase(Locale.ROOT);
            // A category whose type resolves to SUMMON, explicitly or by name, means the file
            // already has summon support.
            if (parseCategoryPrefixType(category, categoryName, context) == PrefixType.SUMMON) {
                return false;
            }
        }
        // The added category uses the same selectors as createSummonEquipmentType: the summon-only
        // tag, minus unable_to_apply and whip items.
        JsonObject category = new JsonObject();
        category.addProperty("type", "summon");
        category.addProperty("prefixType", "summon");
        category.add("items", new JsonArray());
        JsonArray tags = new JsonArray();
        tags.add("confluence:prefix_summon_only");
        category.add("tags", tags);
        JsonArray excludedTags = new JsonArray();
        excludedTags.add("confluence:unable_to_apply_prefix");
        excludedTags.add("confluence:whip");
        category.add("excludeTags", excludedTags);
        category.add("namespaces", new JsonArray());
        category.add("prefixes", createConfluencePrefixEntries("summon", PrefixType.SUMMON));
        categories.add(category);
        LOGGER.info("Migrated legacy prefixes.json to include the summon prefix category");
        return true;
    }

    /**
     * Ensures at least one summon pool exists and at least one equipment type references a summon
     * pool, adding each when missing; the version is raised to 6 in every case.
     */
    private static boolean migrateNamedSummonPrefixDefaults(JsonObject rootObject) {
        JsonArray pools = requiredArray(rootObject, "pools", "root");
        JsonArray equipmentTypes = requiredArray(rootObject, "equipmentTypes", "root");
        Set<String> poolIds = new HashSet<>();
        List<String> summonPoolIds = new ArrayList<>();
        for (int i = 0; i < pools.size(); i++) {
            String context = "pools[" + i + "]";
            JsonObject pool = requiredObject(pools.get(i), context);
            String poolId = requiredString(pool, "id", context).toLowerCase(Locale.ROOT);
            poolIds.add(poolId);
            // The prefixType comparison ignores case, as parsePrefixType does.
            if (requiredString(pool, "prefixType", context).equalsIgnoreCase("summon")) {
                summonPoolIds.add(poolId);
            }
        }
        if (summonPoolIds.isEmpty()) {
            // If a non-summon pool already uses "summon", the new pool gets "summon_2" and so on.
            String poolId = uniqueId("summon", poolIds);
            JsonObject pool = new JsonObject();
            pool.addProperty("id", poolId);
            pool.addProperty("prefixType", "summon");
            pool.add("prefixes", createConfluencePrefixEntries(poolId, PrefixType.SUMMON));
            pools.add(pool);
            summonPoolIds.add(poolId);
        }

        Set<String> equipmentTypeIds = new HashSet<>();
        boolean hasSummonSelection = false;
        for (int i = 0; i < equipmentTypes.size(); i++) {
            String context = "equipmentTypes[" + i + "]";
            JsonObject equipmentType = requiredObject(equipmentTypes.get(i), context);
            equipmentTypeIds.add(requiredString(equipmentType, "id", context).toLowerCase(Locale.ROOT));
            JsonArray referencedPools = optionalArray(equipmentType, "pools", context);
            for (int poolIndex = 0; poolIndex < referencedPools.size(); poolIndex++) {
                String poolId = asString(referencedPools.get(poolIndex),
                        context + ".pools[" + poolIndex + "]").toLowerCase(Locale.ROOT);
                // Any equipment type referencing any summon pool is enough, and the first such
                // reference ends that type's scan.
                if (summonPoolIds.contains(poolId)) {
                    hasSummonSelection = true;
                    break;
                }
            }
        }
        if (!hasSummonSelection) {
            String equipmentTypeId = uniqueId("summon", equipmentTypeIds);
            // Prefers a summon pool literally named "summon", otherwise the first summon pool in
            // file order.
            String poolId = summonPoolIds.contains("summon") ? "summon" : summonPoolIds.get(0);
            equipmentTypes.add(createSummonEquipmentType(equipmentTypeId, poolId));
        }
        // The version is raised even when nothing was added, so the next load sees 6 and does not
        // run this migration again.
        rootObject.addProperty("version", 6);
        LOGGER.info("Migrated named prefixes.json configuration to version 6 with summon prefix support");
        return true;
    }

    private static JsonObject createSummonEquipmentType(String typeId, String poolId) {
        JsonObject equipmentType = new JsonObject();
        equipmentType.addProperty("id", typeId);
        // 75 is higher than the default priority 0 that parseNamedPoolDefinitions gives types
        // without one.
        equipmentType.addProperty("priority", 75);
        equipmentType.add("items", new JsonArray());
        JsonArray tags = new JsonArray();
        tags.add("confluence:prefix_summon_only");
        equipmentType.add("tags", tags);
        JsonArray excludedTags = new JsonArray();
        excludedTags.add("confluence:unable_to_apply_prefix");
        excludedTags.add("confluence:whip");
        equipmentType.add("excludeTags", excludedTags);
        equipmentType.add("namespaces", new JsonArray());
        JsonArray pools = new JsonArray();
        pools.add(poolId);
        equipmentType.add("pools", pools);
        return equipmentType;
    }

    private static String uniqueId(String base, Set<String> usedIds) {
        String candidate = base;
        int suffix = 2;
        // Example: with "summon" and "summon_2" taken the loop tries "summon_3" and returns it.
        while (usedIds.contains(candidate)) {
            candidate = base + "_" + suffix++;
        }
        return candidate;
    }

    /**
     * Parses either layout into rules and a name index without touching any registry; only
     * activate registers the result. Root shape and version problems throw, while single bad
     * prefixes or modifiers are skipped.
     */
    private static LoadedDefinitions parseDefinitions(JsonElement root) {
        if (root == null || !root.isJsonObject()) {
            throw new IllegalArgumentException("The root must be a JSON object");
        }
        JsonObject rootObject = root.getAsJsonObject();
        // A missing version counts as 1, the oldest category layout.
        int version = optionalInt(rootObject, "version", 1, "root");
        if (version == 5 || version == 6) {
            return parseNamedPoolDefinitions(rootObject);
        }
        // Together with the check above, this leaves versions 1 to 4 for the category layout.
        if (version < 1 || version > 6) {
            throw new IllegalArgumentException("Unsupported prefixes.json version: " + version);
        }
        JsonArray categoryArray = requiredArray(rootObject, "categories", "root");
        // Only versions 1 to 3 can contain the generated armor copy that migrateLegacyArmorPool
        // replaces.
        if (version < 4) {
            migrateLegacyArmorPool(categoryArray);
        }

        List<PrefixCategory> loadedCategories = new ArrayList<>();
        // The map's iteration order is the order in which registerMenuIds hands out probed IDs;
        // being a HashMap, it follows hashing rather than file order.
        Map<String, ConfiguredPrefix> loadedPrefixes = new HashMap<>();
        Set<Integer> menuIds = new HashSet<>();
        long totalWeight = 0L;

        for (int categoryIndex = 0; categoryIndex < categoryArray.size(); categoryIndex++) {
            String context = "categories[" + categoryIndex + "]";
            JsonObject categoryObject = requiredObject(categoryArray.get(categoryIndex), context);
            String categoryName = requiredString(categoryObject, "type", context).toLowerCase(Locale.ROOT);
            // There is no try block around a category, so an invalid category aborts the whole
            // parse, unlike an invalid pool in the named layout.
            if (!categoryName.matches("[a-z0-9_.-]+")) {
                throw new IllegalArgumentException(
                        context + ".type must contain only lowercase letters, digits, '.', '_' or '-'");
            }
            PrefixType prefixType = parseCategoryPrefixType(categoryObject, categoryName, context);

            List<ResourceLocation> itemIds = parseLocations(categoryObject, "items", context);
            // Wrapped in ArrayLists because applyLegacyDefaultSelectors may append to them.
            List<TagKey<Item>> tags = new ArrayList<>(parseTags(categoryObject, context));
            List<TagKey<Item>> excludedTags = new ArrayList<>(parseTagList(categoryObject, "excludeTags", context));
            Set<String> namespaces = parseNamespaces(categoryObject, context);
            JsonArray prefixArray = optionalArray(categoryObject, "prefixes", context);
            List<ConfiguredPrefix> categoryPrefixes = new ArrayList<>();

            for (int prefixIndex = 0; prefixIndex < prefixArray.size(); prefixIndex++) {
                String prefixContext = context + ".prefixes[" + prefixIndex + "]";
                try {
                    ConfiguredPrefix prefix = parsePrefix(requiredObject(prefixArray.get(prefixIndex), prefixContext),
                            prefixType, categoryName, prefixContext);
                    if (loadedPrefixes.containsKey(prefix.name())) {
                        LOGGER.warn("Skipping duplicate configured prefix key '{}' at {}", prefix.name(), prefixContext);
                        continue;
                    }
                    int menuId = getMenuId(prefix.name());
                    if (!menuIds.add(menuId)) {
                        LOGGER.warn("Skipping configured prefix '{}' because its menu ID collides at {}",
                                prefix.name(), prefixContext);
                        continue;
                    }
                    if (totalWeight + prefix.weight() > Integer.MAX_VALUE) {
                        menuIds.remove(menuId);
                        LOGGER.warn("Skipping configured prefix '{}' because the total pool weight exceeds {}",
                                prefix.name(), Integer.MAX_VALUE);
                        continue;
                    }
                    loadedPrefixes.put(prefix.name(), prefix);
                    totalWeight += prefix.weight();
                    categoryPrefixes.add(prefix);
                } catch (IllegalArgumentException exception) {
                    LOGGER.warn("Skipping invalid configured prefix at {}: {}", prefixContext, exception.getMessage());
                }
            }

            applyLegacyDefaultSelectors(categoryName, itemIds, tags, namespaces, excludedTags, categoryPrefixes);
            // Legacy rules get synthetic pool IDs "legacy_0", "legacy_1" and so on from their
            // index, and priority 0.
            loadedCategories.add(new PrefixCategory(categoryName, prefixType, itemIds, tags, excludedTags,
                    namespaces, categoryPrefixes, "legacy_" + categoryIndex, 0));
        }
        return new LoadedDefinitions(loadedCategories, loadedPrefixes);
    }

    /**
     * Builds one ConfiguredPrefix. The name is the global identity used for menu IDs and lookups,
     * while the key seeds the modifier UUIDs and modifier names; individual bad modifiers are
     * skipped.
     */
    private static ConfiguredPrefix parsePrefix(
            JsonObject object, PrefixType type, String categoryName, String context) {
        String name = requiredString(object, "name", context);
        if (!name.matches("[a-z0-9_.-]+")) {
            throw new IllegalArgumentException("Prefix name at " + context
                    + " must contain only lowercase letters, digits, '.', '_' or '-': " + name);
        }
        // Without an explicit key, category "melee" and name "x" give key "melee_x".
        String key = optionalString(object, "key", categoryName + "_" + name, context);
        if (!key.matches("[a-z0-9_.-]+")) {
            throw new IllegalArgumentException("Prefix key at " + context
                    + " must contain only lowercase letters, digits, '.', '_' or '-': " + key);
        }
        String source = optionalString(object, "source", "custom", context).toLowerCase(Locale.ROOT);
        if (!source.equals("custom") && !source.equals("confluence")) {
            throw new IllegalArgumentException("Prefix source at " + context
                    + " must be 'confluence' or 'custom'");
        }
        // Defaults: tier 1, weight 1, no extra mana, value 1.0, no mana cost and not
        // mercy-capable.
        int tier = optionalInt(object, "tier", 1, context);
        int weight = optionalInt(object, "weight", 1, context);
        int additionalMana = optionalInt(object, "additionalMana", 0, context);
        float value = optionalFloat(object, "value", 1.0F, context);
        float manaCost = optionalFloat(object, "manaCost", 0.0F, context);
        boolean canBeMercy = optionalBoolean(object, "canBeMercy", false, context);
        // A positive weight is required so every loaded prefix can be rolled and weight totals
        // stay positive.
        if (weight <= 0) {
            throw new IllegalArgumentException("Prefix weight at " + context + " must be greater than zero");
        }
        Map<String, String> displayNames = parseDisplayNames(object, context);

        ImmutableListMultimap.Builder<Attribute, AttributeModifier> modifiers = ImmutableListMultimap.builder();
        Map<Attribute, Attribute> criticalChanceReplacements =
                ConfluenceCriticalChanceReplacementRegistry.mergeCriticalChanceReplacements(Map.of());
        JsonArray modifierArray = optionalArray(object, "modifiers", context);
        for (int i = 0; i < modifierArray.size(); i++) {
            String modifierContext = context + ".modifiers[" + i + "]";
            try {
                JsonObject modifierObject = requiredObject(modifierArray.get(i), modifierContext);
                ResourceLocation attributeId = parseLocation(
                        requiredString(modifierObject, "attribute", modifierContext), modifierContext + ".attribute");
                // An unregistered attribute only drops that modifier, so a config naming
                // attributes from an absent mod still loads.
                Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(attributeId);
                if (attribute == null) {
                    LOGGER.warn("Skipping prefix modifier at {} because attribute '{}' is not registered",
                            modifierContext, attributeId);
                    continue;
                }
                // The replacement happens before scaling, so scaleConfiguredPrefixModifierAmount
                // sees the attribute that is actually used.
                attribute = criticalChanceReplacements.getOrDefault(attribute, attribute);
                double amount = requiredDouble(modifierObject, "amount", modifierContext);
                amount = ConfluenceCriticalChanceReplacementRegistry
                        .scaleConfiguredPrefixModifierAmount(attribute, amount);
                String operationName = optionalString(modifierObject, "operation", "addition", modifierContext)
                        .toLowerCase(Locale.ROOT);
                AttributeModifier.Operation operation = parseOperation(operationName, modifierContext);
                ResourceLocation registeredId = ForgeRegistries.ATTRIBUTES.getKey(attribute);
                // The seed is fixed per key, attribute and index, so every load on any side
                // produces the same UUID. Example seed:
                // "last_one_core:prefix/melee_x/minecraft:generic.armor/0"; the index counts
                // skipped modifiers too.
                String uuidSeed = "last_one_core:prefix/" + key + "/" + registeredId + "/" + i;
                UUID uuid = UUID.nameUUIDFromBytes(uuidSeed.getBytes(StandardCharsets.UTF_8));
                modifiers.put(attribute, new AttributeModifier(
                        uuid, "last_one_core.prefix." + key, amount, operation));
            } catch (IllegalArgumentException exception) {
                LOGGER.warn("Skipping invalid prefix modifier at {}: {}", modifierContext, exception.getMessage());
            }
        }
        return new ConfiguredPrefix(key, name, source, type, tier, weight, value, manaCost,
                additionalMana, canBeMercy, displayNames, modifiers.build());
    }

    private static Map<String, String> parseDisplayNames(JsonObject object, String context) {
        // A missing or null displayName gives an empty map.
        if (!object.has("displayName") || object.get("displayName").isJsonNull()) {
            return Map.of();
        }
        JsonElement value = object.get("displayName");
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            // A plain string is taken as the en_us name.
            return Map.of("en_us", value.getAsString());
        }
        if (!value.isJsonObject()) {
            throw new IllegalArgumentException("displayName at " + context
                    + " must be a string or language map");
        }
        Map<String, String> names = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
            if (!entry.getValue().isJsonPrimitive() || !entry.getValue().getAsJsonPrimitive().isString()) {
                throw new IllegalArgumentException("displayName values at " + context + " must be strings");
            }
            // Language codes are lower-cased, so "EN_US" and "en_us" land on the same key, the
            // later one winning.
            names.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue().getAsString());
        }
        return Map.copyOf(names);
    }

    private static List<ResourceLocation> parseLocations(
            JsonObject object, String field, String context) {
        JsonArray values = optionalArray(object, field, context);
        List<ResourceLocation> result = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            result.add(parseLocation(asString(values.get(i), context + "." + field + "[" + i + "]"),
                    context + "." + field + "[" + i + "]"));
        }
        // Each entry must be a string and a valid resource location; one bad entry fails the whole
        // list.
        return List.copyOf(result);
    }

    private static List<TagKey<Item>> parseTags(JsonObject object, String context) {
        return parseTagList(object, "tags", context);
    }

    private static List<TagKey<Item>> parseTagList(JsonObject object, String field, String context) {
        JsonArray values = optionalArray(object, field, context);
        List<TagKey<Item>> result = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            String raw = asString(values.get(i), context + "." + field + "[" + i + "]");
            // A leading '#' is optional, so "#forge:armors" and "forge:armors" give the same tag.
            if (raw.startsWith("#")) {
                raw = raw.substring(1);
            }
            ResourceLocation id = parseLocation(raw, context + "." + field + "[" + i + "]");
            result.add(TagKey.m_203882_(Registries.f_256913_, id));
        }
        return List.copyOf(result);
    }

    private static Set<String> parseNamespaces(JsonObject object, String context) {
        JsonArray values = optionalArray(object, "namespaces", context);
        Set<String> result = new HashSet<>();
        for (int i = 0; i < values.size(); i++) {
            String namespace = asString(values.get(i), context + ".namespaces[" + i + "]").toLowerCase(Locale.ROOT);
            // Namespaces are lower-cased before validation.
            if (!namespace.matches("[a-z0-9_.-]+")) {
                throw new IllegalArgumentException("Invalid namespace '" + namespace + "' at " + context);
            }
            result.add(namespace);
        }
        return Set.copyOf(result);
    }

    private static PrefixType parseCategoryPrefixType(
            JsonObject categoryObject, String categoryName, String context) {
        // An explicit prefixType wins; otherwise the type follows from the category name, and
        // unknown names default to UNIVERSAL rather than failing.
        if (categoryObject.has("prefixType")) {
            return parsePrefixType(requiredString(categoryObject, "prefixType", context),
                    context + ".prefixType");
        }
        return switch (categoryName) {
            case "melee" -> PrefixType.MELEE;
            case "ranged", "gun" -> PrefixType.RANGED;
            case "magic", "mana_weapon" -> PrefixType.MAGIC;
            case "summon", "summoner_weapon" -> PrefixType.SUMMON;
            case "universal", "prefix_universal_only" -> PrefixType.UNIVERSAL;
            case "accessory", "armor" -> PrefixType.ACCESSORY;
            case "soul", "soul_weapon" -> prefixTypeByConstant("SOUL", categoryName);
            default -> PrefixType.UNIVERSAL;
        };
    }

    private static PrefixType parsePrefixType(String rawType, String context) {
        // Matching ignores case, so "Melee" and "melee" are equal.
        return switch (rawType.toLowerCase(Locale.ROOT)) {
            case "melee" -> PrefixType.MELEE;
            case "ranged" -> PrefixType.RANGED;
            case "magic" -> PrefixType.MAGIC;
            case "summon" -> PrefixType.SUMMON;
            case "universal" -> PrefixType.UNIVERSAL;
            case "accessory" -> PrefixType.ACCESSORY;
            // Looked up by name because older Confluence releases have no SOUL constant.
            case "soul" -> prefixTypeByConstant("SOUL", rawType);
            default -> throw new IllegalArgumentException(
                    "Unknown Confluence prefixType '" + rawType
                            + "' at " + context
                            + "; expected melee, ranged, magic, summon, universal, accessory or soul");
        };
    }

    private static PrefixType prefixTypeByConstant(String constant, String context) {
        try {
            // Throws IllegalArgumentException when the constant is absent; it is rewrapped with a
            // message naming the requesting context.
            return PrefixType.valueOf(constant);
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException(
                    "Confluence has no PrefixType." + constant + " (requested by '"
                            + context + "'); update Confluence to 1.2.12 or newer", exception);
        }
    }

    private static AttributeModifier.Operation parseOperation(String name, String context) {
        // Both the short and the long spelling of each operation are accepted; the name arrives
        // already lower-cased.
        return switch (name) {
            case "addition", "add" -> AttributeModifier.Operation.ADDITION;
            case "multiply_base", "multiply_base_value" -> AttributeModifier.Operation.MULTIPLY_BASE;
            case "multiply_total", "multiply_total_value" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
            default -> throw new IllegalArgumentException(
                    "Unknown attribute operation '" + name + "' at " + context
                            + "; expected addition, multiply_base or multiply_total");
        };
    }

    private static Set<String> registerMenuIds(Map<String, ConfiguredPrefix> prefixes) {
        return registerMenuIds(prefixes, Map.of());
    }

    // Register every configured prefix under its assigned Confluence menu ID and return the names
    // that could not be registered. A prefix's ID comes from serverIds when present, else from the
    // first free slot of the local hash probe sequence.
    private static Set<String> registerMenuIds(
            Map<String, ConfiguredPrefix> prefixes, Map<String, Integer> serverIds) {
        Set<String> rejected = new LinkedHashSet<>();
        Map<Integer, ConfiguredPrefix> assigned = new HashMap<>();
        Map<String, Integer> registered = new LinkedHashMap<>();
        for (ConfiguredPrefix prefix : prefixes.values()) {
            String reason = null;
            // Keep names unique across native and configured prefixes.
            for (ModPrefix existingPrefix : ModPrefix.ID_MAP.values()) {
                // The name must be unique among all entries of the shared map, native or
                // configured, other than this exact object.
                if (existingPrefix != prefix && prefix.name().equals(existingPrefix.name())) {
                    reason = "its key is already used by a Confluence prefix name";
                    break;
                }
            }
            // A server-provided ID is used as given; only names absent from serverIds are probed
            // locally.
            Integer published = serverIds.get(prefix.name());
            int id = published != null ? published : firstFreeLocalId(prefix.name(), assigned);
            if (reason == null) {
                // A clash with another configured prefix claimed earlier in this call rejects the
                // current one.
                ConfiguredPrefix collision = assigned.putIfAbsent(id, prefix);
                if (collision != null && !collision.name().equals(prefix.name())) {
                    reason = "its Confluence menu ID " + id + " collides with configured prefix "
                            + collision.name();
                }
            }
            if (reason == null) {
                ModPrefix existing = ModPrefix.ID_MAP.get(id);
                // The slot may be held by a native prefix or by any other object; only this same
                // prefix object may reuse it.
                if (existing != null && existing != prefix) {
                    reason = "Confluence menu ID " + id + " is already in use by " + existing.name();
                }
            }
            if (reason == null) {
                // A prefix already registered under another ID is rejected rather than re-registered.
                Integer existingId = ModPrefix.ID_MAP.inverse().get(prefix);
                // New objects are put directly; an object already present under the same ID is
                // left in place and still counts as registered.
                if (existingId == null) {
                    ModPrefix.ID_MAP.put(id, prefix);
                } else if (existingId != id) {
                    reason = "it is already registered with an unexpected ID " + existingId;
                }
            }
            if (reason != null) {
                assigned.remove(id);
                // Rejected names go back to activate, which drops them and any rule they leave
                // empty.
                rejected.add(prefix.name());
                LOGGER.warn("Skipping configured prefix '{}' because {}; rename its \"key\" in prefixes.json",
                        prefix.name(), reason);
                continue;
            }
            // Only successfully registered IDs are owned, so a later unregisterOwnedMenuIds never
            // removes a slot held by someone else.
            ownedMenuIds.add(id);
            registered.put(prefix.name(), id);
        }
        // resolvedMenuIds ends up holding only the successfully registered names.
        resolvedMenuIds = Map.copyOf(registered);
        return rejected;
    }

    // Local hash of the name, always within [1000, 31000).
    private static int getMenuId(String name) {
        // floorMod keeps negative hash codes in range: a hash of -5 gives 29995 and ID 30995.
        return PREFIX_ID_BASE + Math.floorMod(name.hashCode(), PREFIX_ID_SPAN);
    }

    // First ID of the collision-probing sequence (stride 7919, coprime to the span, so all 30000
    // slots are visited) that is neither taken by another configured prefix nor held by a prefix
    // of a different name.
    private static int firstFreeLocalId(String name, Map<Integer, ConfiguredPrefix> assigned) {
        int base = getMenuId(name);
        for (int step = 0; step < PREFIX_ID_SPAN; step++) {
            // Example: base 1005 at step 1 gives 1000 + floorMod(5 + 7919, 30000) = 8924; step 0
            // is always the base itself.
            int candidate = PREFIX_ID_BASE + Math.floorMod(base - PREFIX_ID_BASE + step * 7919, PREFIX_ID_SPAN);
            if (assigned.containsKey(candidate)) {
                continue;
            }
            ModPrefix existing = ModPrefix.ID_MAP.get(candidate);
            if (existing == null || name.equals(existing.name())) {
                return candidate;
            }
        }
        // With every slot taken the hashed ID is returned, and the collision checks in
        // registerMenuIds then decide whether it is usable.
        return base;
    }

    private static ResourceLocation parseLocation(String raw, String context) {
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        // A null result is reported with the context path so the warning names the failing entry.
        if (id == null) {
            throw new IllegalArgumentException("Invalid resource location '" + raw + "' at " + context);
        }
        return id;
    }

    private static JsonObject requiredObject(JsonElement element, String context) {
        if (element == null || !element.isJsonObject()) {
            throw new IllegalArgumentException(context + " must be a JSON object");
        }
        return element.getAsJsonObject();
    }

    private static JsonArray requiredArray(JsonObject object, String key, String context) {
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            throw new IllegalArgumentException(context + "." + key + " must be a JSON array");
        }
        return object.getAsJsonArray(key);
    }

    private static JsonArray optionalArray(JsonObject object, String key, String context) {
        // A missing key and an explicit JSON null both mean an empty list; any other non-array
        // value throws.
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return new JsonArray();
        }
        if (!object.get(key).isJsonArray()) {
            throw new IllegalArgumentException(context + "." + key + " must be a JSON array");
        }
        return object.getAsJsonArray(key);
    }

    private static String requiredString(JsonObject object, String key, String context) {
        if (!object.has(key) || !object.get(key).isJsonPrimitive()
                || !object.get(key).getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException(context + "." + key + " must be a string");
        }
        return object.get(key).getAsString();
    }

    private static String optionalString(JsonObject object, String key, String fallback, String context) {
        // Only a missing key yields the fallback; a key present with the wrong type still throws.
        return object.has(key) ? requiredString(object, key, context) : fallback;
    }

    private static String asString(JsonElement element, String context) {
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException(context + " must be a string");
        }
        return element.getAsString();
    }

    private static int optionalInt(JsonObject object, String key, int fallback, String context) {
        return object.has(key) ? requiredInt(object, key, context) : fallback;
    }

    private static int requiredInt(JsonObject object, String key, String context) {
        double number = requiredDouble(object, key, context);
        // Whole numbers only: 3.0 gives 3, while 2.5 and 3e9 are rejected.
        if (number < Integer.MIN_VALUE || number > Integer.MAX_VALUE || number != Math.rint(number)) {
            throw new IllegalArgumentException(context + "." + key + " must be a 32-bit integer");
        }
        return (int) number;
    }

    private static double requiredDouble(JsonObject object, String key, String context) {
        try {
            if (!object.has(key) || !object.get(key).isJsonPrimitive()
                    || !object.get(key).getAsJsonPrimitive().isNumber()) {
                throw new IllegalArgumentException(context + "." + key + " must be a number");
            }
            double number = object.get(key).getAsDouble();
            // Rejects NaN and infinities, which a lenient JSON reader can produce.
            if (!Double.isFinite(number)) {
                throw new IllegalArgumentException(context + "." + key + " must be finite");
            }
            return number;
        } catch (NumberFormatException exception) {
            // A numeric primitive whose text cannot be converted is reported as not a number.
            throw new IllegalArgumentException(context + "." + key + " must be a number", exception);
        }
    }

    private static float optionalFloat(JsonObject object, String key, float fallback, String context) {
        if (!object.has(key)) {
            return fallback;
        }
        double number = requiredDouble(object, key, context);
        // Finite doubles beyond the float range are rejected rather than becoming infinite floats.
        if (number < -Float.MAX_VALUE || number > Float.MAX_VALUE) {
            throw new IllegalArgumentException(context + "." + key + " is outside the float range");
        }
        return (float) number;
    }

    private static boolean optionalBoolean(JsonObject object, String key, boolean fallback, String context) {
        if (!object.has(key)) {
            return fallback;
        }
        JsonElement value = object.get(key);
        // Only real JSON booleans are accepted; strings such as "true" throw.
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException(context + "." + key + " must be a boolean");
        }
        return value.getAsBoolean();
    }

    /**
     * One rule: an equipment type's selectors bound to a single pool, with the type of that pool,
     * the pool ID and the type's priority.
     */
    private record PrefixCategory(
            String name,
            PrefixType prefixType,
            List<ResourceLocation> itemIds,
            List<TagKey<Item>> tags,
            List<TagKey<Item>> excludedTags,
            Set<String> namespaces,
            List<ConfiguredPrefix> prefixes,
            String poolId,
            int priority) {
        /**
         * Converts the selectors to strings and lets EquipmentTypeSelection.matches decide, so the
         * matching policy lives there. Stacks in the unable-to-apply tag and items without a
         * registry key never match.
         */
        private boolean matches(ItemStack stack) {
            if (stack == null || stack.m_41619_()
                    || stack.m_204117_(UNABLE_TO_APPLY_PREFIX_TAG)) {
                return false;
            }
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (itemId == null) {
                return false;
            }
            // Item IDs are compared as text, so they are stringified on every call.
            Set<String> configuredItemIds = new HashSet<>();
            for (ResourceLocation configuredItemId : itemIds) {
                configuredItemIds.add(configuredItemId.toString());
            }
            Set<String> includedTagIds = new HashSet<>();
            Set<String> excludedTagIds = new HashSet<>();
            // Holds only listed tags, included or excluded, that the stack actually carries; other
            // tags of the stack are never collected.
            Set<String> stackTagIds = new HashSet<>();
            for (TagKey<Item> tag : tags) {
                String tagId = tag.f_203868_().toString();
                includedTagIds.add(tagId);
                if (stack.m_204117_(tag)) {
                    stackTagIds.add(tagId);
                }
            }
            for (TagKey<Item> excludedTag : excludedTags) {
                String tagId = excludedTag.f_203868_().toString();
                excludedTagIds.add(tagId);
                if (stack.m_204117_(excludedTag)) {
                    stackTagIds.add(tagId);
                }
            }
            return EquipmentTypeSelection.matches(
                    itemId.toString(), itemId.m_135827_(), configuredItemIds, namespaces,
                    includedTagIds, excludedTagIds, stackTagIds);
        }
    }

    /**
     * A parsed pool before equipment types bind it; the prefix list is already an immutable copy.
     */
    private record PrefixPool(PrefixType prefixType, List<ConfiguredPrefix> prefixes) {
    }

    /**
     * Entry of a flattened pool, with weight and tier copied from the prefix and the type taken
     * from its rule.
     */
    private record PrefixPoolEntry(ModPrefix prefix, PrefixType type, int weight, int tier) {
    }

    /**
     * The prefix chosen by randomPrefix together with the type of the rule it came from.
     */
    public record PrefixSelection(ModPrefix prefix, PrefixType type) {
        /**
         * A ConfiguredPrefix is returned as it is whatever the requested type. A native prefix
         * from a rule of another type is wrapped, e.g. a SUMMON-rule prefix requested as MELEE
         * still builds SUMMON components.
         */
        public ModPrefix forRequestedType(PrefixType requestedType) {
            return prefix instanceof ConfiguredPrefix || type == requestedType
                    ? prefix
                    : new CategoryBoundPrefix(prefix, type);
        }
    }

    /**
     * Delegates everything to the wrapped prefix except createComponent, which always uses the
     * rule's type.
     */
    private record CategoryBoundPrefix(ModPrefix delegate, PrefixType categoryType) implements ModPrefix {
        @Override
        public String name() {
            return this.delegate.name();
        }

        @Override
        public boolean canBeMercy() {
            return this.delegate.canBeMercy();
        }

        @Override
        public ResourceLocation getModifierId() {
            return this.delegate.getModifierId();
        }

        @Override
        public int tier() {
            return this.delegate.tier();
        }

        @Override
        public float value() {
            return this.delegate.value();
        }

        @Override
        public PrefixComponent createComponent(PrefixType ignoredType, ItemStack stack) {
            return this.delegate.createComponent(this.categoryType, stack);
        }
    }

    /**
     * A parse result not yet registered; activate publishes it, and loadAndRegister keeps it as
     * localDefinitions for restoring.
     */
    private record LoadedDefinitions(
            List<PrefixCategory> categories,
            Map<String, ConfiguredPrefix> prefixesByName) {
    }
}
