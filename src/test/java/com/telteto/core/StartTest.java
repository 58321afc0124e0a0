/*
 * Starts the host on an empty temporary game directory and checks what a first start produces. The
 * status command answers with non-zero counts, a digest and default flags. The common TOML carries
 * every config group header, and prefixes.json is generated with every pool filled. The mixin
 * check reports no failures. All three tests share one host, and the second test reads the files
 * that start() left behind.
 */
package com.telteto.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;
import host.mixin.MixinAgent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stand-in host loads the mod in an empty game directory, as the README's start does. */
class StartTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(gameDir);
    }

    @Test
    void startsAndAnswersStatus() throws Exception {
        // Sent without a leading slash. The first line is the summary, the second names the
        // player.
        List<String> lines = host.runCommand("lastone status");
        assertEquals(2, lines.size(), lines.toString());
        // The counts must begin with a digit 1-9, so a zero count fails. The digest must be
        // exactly 64 lowercase hex characters, and each flag must show its default.
        assertTrue(lines.get(0).matches("rules=[1-9]\\d* prefixes=[1-9]\\d* digest=[0-9a-f]{64} definitions=local file"
                + " prefixSupport.enabled=true serverAuthoritativeDefinitions=true reforgeDiagnostics=true"
                + " syncChannel=ready"), lines.get(0));
        // The player's name, taken from the host's own player, must appear somewhere in the second
        // line.
        assertTrue(lines.get(1).contains(host.player().m_36316_().getName()), lines.get(1));

        Path config = gameDir.resolve("config");
        String toml = Files.readString(config.resolve("last_one_core-common.toml"));
        // Group names are listed without brackets; the loop adds them, so each entry must match a
        // header name exactly.
        for (String group : List.of("rarityRemapping", "itemBordersRarityPriority", "prefixSupport",
                "summonerInfoSyncFix", "prefixOnDrop", "prefixAttributeReplacement",
                "confluenceCriticalChanceReplacement", "confluenceIronMana", "confluenceManaHud", "debug",
                "movementCompatibility", "dungeonsPerspectiveTesCompatibility", "particleRenderingCompatibility",
                "emiConfluenceCompat", "accessoryAttributeSync", "portLibDamageBridge")) {
            // The group name is passed as the failure message, so a failure shows which header is
            // missing.
            assertTrue(toml.contains("[" + group + "]"), group);
        }
        // Checks that the template's non-ASCII comment text is written into the file intact.
        assertTrue(toml.contains("#前缀稀有度重映射"));
        // Written with its '#', the same form ConfigFilesTest expects after it corrects a bad
        // color.
        assertTrue(toml.contains("legendaryColor = \"#FFD700\""));
        // Only its existence is checked; its contents are not read here.
        assertTrue(Files.exists(config.resolve("last_one_core/prefix_attribute_replacements.json")));
    }

    /** Template generation: every empty pool of the template is filled, native pools from Confluence. */
    @Test
    void generatedPrefixFileFillsEveryPool() throws Exception {
        // getAsJsonObject throws if the root is not an object, which fails the test before any
        // pool is checked.
        JsonObject root = JsonParser.parseString(
                Files.readString(gameDir.resolve("config/last_one_core/prefixes.json"))).getAsJsonObject();
        assertEquals(6, root.get("version").getAsInt());
        for (JsonElement element : root.getAsJsonArray("pools")) {
            JsonObject pool = element.getAsJsonObject();
            JsonArray prefixes = pool.getAsJsonArray("prefixes");
            assertFalse(prefixes.isEmpty(), pool.get("id").getAsString());
            JsonObject first = prefixes.get(0).getAsJsonObject();
            String id = pool.get("id").getAsString();
            // "armor" is the one pool whose first entry is the custom armor_sharp. Every other
            // pool must open with a key shaped native_<pool id>_ and sourced from Confluence.
            if (id.equals("armor")) {
                assertEquals("armor_sharp", first.get("key").getAsString());
                assertEquals("custom", first.get("source").getAsString());
            } else {
                assertTrue(first.get("key").getAsString().startsWith("native_" + id + "_"), first.toString());
                assertEquals("confluence", first.get("source").getAsString());
            }
        }
    }

    /** Every mixin of last_one_core.mixins.json applied to its target, none failed. */
    @Test
    void everyMixinApplies() {
        // check() returns the failures; comparing against an empty list puts any failure's text in
        // the assertion message.
        assertEquals(List.of(), MixinAgent.check());
    }
}
