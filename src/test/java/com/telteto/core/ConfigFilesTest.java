/*
 * Writes a one-prefix file and a hand-edited common TOML into a temporary game directory, starts
 * the host on it, then reads the results back through LastOneCoreConfig, the status command and
 * the files themselves. Accepted edits come through unchanged, while rejected ones read back, and
 * are written back, as the values the asserts expect. The start also adds the portLibDamageBridge
 * group that the user's TOML lacks. The prefix JSON, in contrast, is left exactly as written. Both
 * tests share the one host started in start() and only read its state, so their order does not
 * matter.
 */
package com.telteto.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telteto.core.config.LastOneCoreConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A game directory whose files a user edited before the start: edits are kept, invalid values reset. */
class ConfigFilesTest {
    /**
     * One pool, "blades", holds one tier-2 prefix that multiplies attack damage by 0.1, and one
     * equipment type links that pool to the prefix_melee_only tag. The status test expects these
     * counts as rules=1 prefixes=1, and the second test compares the file against this exact text.
     */
    private static final String PREFIXES = """
            {"version": 6,
             "pools": [{"id": "blades", "prefixType": "melee", "prefixes": [
               {"name": "lastone_keen", "tier": 2, "modifiers": [
                 {"attribute": "minecraft:generic.attack_damage", "amount": 0.1, "operation": "multiply_total"}]}]}],
             "equipmentTypes": [{"id": "swords", "tags": ["confluence:prefix_melee_only"], "pools": ["blades"]}]}
            """;

    /**
     * Static, so JUnit makes one directory for the whole class, and both tests read what the
     * single start wrote there.
     */
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // createDirectories also makes the parent config folder, which the TOML written just below
        // needs.
        Path config = Files.createDirectories(gameDir.resolve("config/last_one_core"));
        Files.writeString(config.resolve("prefixes.json"), PREFIXES);
        // Each group holds one edit. "#12345" has five hex digits, mythicalColor lacks the '#',
        // 99999 numbers per tick, 0 texts per tick, a bare "crit_chance" and a bar scale of 0.5.
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [rarityRemapping]
                legendaryColor = "#12345"
                mythicalColor = "aa00ff"
                [prefixSupport]
                enabled = false
                [summonerInfoSyncFix]
                maxNumbersPerTick = 99999
                maxTextsPerTick = 0
                [confluenceCriticalChanceReplacement]
                replacementAttribute = "crit_chance"
                [dungeonsPerspectiveTesCompatibility]
                maxBarScale = 0.5
                """);
        // Runs only after both files exist, because the start reads them and rewrites the TOML.
        host = Host.start(gameDir);
    }

    @Test
    void editedValuesShowAndInvalidOnesGoBackToTheirDefaults() throws Exception {
        // Kept: prefix support off, "aa00ff" read as 0xAA00FF without its '#', and 0 texts per
        // tick.
        assertFalse(LastOneCoreConfig.isPrefixSupportEnabled());
        // The five-digit color reads as 0xFFD700, 99999 as 512 and 0.5 as 2.0, while "crit_chance"
        // reads as last_one:crit_chance.
        assertEquals(0xFFD700, LastOneCoreConfig.legendaryColor());
        assertEquals(0xAA00FF, LastOneCoreConfig.mythicalColor());
        assertEquals(512, LastOneCoreConfig.summonerInfoMaxNumbersPerTick());
        assertEquals(0, LastOneCoreConfig.summonerInfoMaxTextsPerTick());
        assertEquals("last_one:crit_chance", LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
        assertEquals(2.0, LastOneCoreConfig.dungeonsPerspectiveTesMaxBarScale());

        // Read after the start, the file holds the corrected color and count, the user's enabled =
        // false, and a group header it never had.
        String toml = Files.readString(gameDir.resolve("config/last_one_core-common.toml"));
        assertTrue(toml.contains("legendaryColor = \"#FFD700\""), toml);
        assertTrue(toml.contains("enabled = false"));
        assertTrue(toml.contains("maxNumbersPerTick = 512"));
        assertTrue(toml.contains("[portLibDamageBridge]"));
    }

    @Test
    void existingPrefixFileIsKeptAndLoaded() throws Exception {
        // Sent with a leading slash; StartTest sends the same command without one.
        List<String> lines = host.runCommand("/lastone status");
        assertTrue(lines.get(0).startsWith("rules=1 prefixes=1 "), lines.get(0));
        assertTrue(lines.get(0).contains(" prefixSupport.enabled=false "), lines.get(0));
        // A whole-string comparison, so any reformatting or regeneration of the file by the start
        // fails here.
        assertEquals(PREFIXES, Files.readString(gameDir.resolve("config/last_one_core/prefixes.json")));
    }
}
