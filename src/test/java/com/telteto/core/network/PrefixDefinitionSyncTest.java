/*
 * Runs a client that has its own prefixes.json, with saving of server definitions enabled, through
 * a sequence of server publications. SyncSupport delivers each one as a raw prefix_definitions
 * packet. The tests share the host and its definition state, so @Order fixes the sequence:
 * rejected deliveries first, then adoption of a server file with menu ids, then saving a published
 * file to disk, and last stopping the host, which must bring back the local file. State is read
 * from the first line of lastone status, which gives rules, prefixes, a SHA-256 digest and the
 * definitions source.
 */
package com.telteto.core.network;

import static com.telteto.core.network.SyncSupport.serverPublishes;
import static com.telteto.core.network.SyncSupport.sendPart;
import static com.telteto.core.network.SyncSupport.sha256;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import host.Host;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** A client with its own prefixes.json joins servers that publish other definitions (the server's file wins). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PrefixDefinitionSyncTest {
    private static final String OWN = """
            {"version": 6,
             "pools": [{"id": "blades", "prefixType": "melee", "prefixes": [
               {"name": "lastone_keen", "tier": 2, "modifiers": [
                 {"attribute": "minecraft:generic.attack_damage", "amount": 0.1, "operation": "multiply_total"}]}]}],
             "equipmentTypes": [{"id": "swords", "tags": ["confluence:prefix_melee_only"], "pools": ["blades"]}]}
            """;

    @TempDir
    static Path gameDir;
    static Host host;
    static Path file;

    @BeforeAll
    static void start() throws Exception {
        file = Files.createDirectories(gameDir.resolve("config/last_one_core")).resolve("prefixes.json");
        Files.writeString(file, OWN);
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [prefixSupport]
                saveServerDefinitionsLocally = true
                """);
        host = Host.start(gameDir);
    }

    /** The server's file: OWN with a second prefix. */
    private static String serverFile(String second) {
        // Inserts a name-only second prefix right after lastone_keen's closing modifiers. For
        // example, serverFile("lastone_swift") yields a blades pool of two prefixes, hence
        // prefixes=2 in status.
        return OWN.replace("]}]}],", "]}, {\"name\": \"" + second + "\"}]}],");
    }

    private static String status() {
        return host.runCommand("lastone status").get(0);
    }

    @Test
    @Order(1)
    void joiningWithTheSameFileOrBrokenTransfersKeepsOwnDefinitions() throws Exception {
        // One rule and one prefix, with the digest of OWN's exact UTF-8 bytes and the local file
        // as source. The trailing space in the checks makes "local file" match as a whole field.
        String own = "rules=1 prefixes=1 digest=" + sha256(OWN.getBytes(StandardCharsets.UTF_8)) + " definitions=local file";
        assertTrue(status().startsWith(own + " "), status());

        byte[] other = serverFile("lastone_swift").getBytes(StandardCharsets.UTF_8);
        // Three deliveries must change nothing: part index 1 of a one-part transfer, a digest of
        // OWN sent with another file's bytes, and a complete file whose version is 9.
        sendPart(1, 1, sha256(other), other);
        sendPart(1, 0, sha256(OWN.getBytes(StandardCharsets.UTF_8)), other);
        serverPublishes(OWN.replace("\"version\": 6", "\"version\": 9"), Map.of());
        assertTrue(status().startsWith(own + " "), status());
        // saveServerDefinitionsLocally is on, yet the file on disk must still equal OWN exactly.
        assertEquals(OWN, Files.readString(file));
    }

    @Test
    @Order(2)
    void adoptsTheServerDefinitionsAndMenuIds() {
        String server = serverFile("lastone_swift");
        serverPublishes(server, Map.of("blades_lastone_keen", 2001, "blades_lastone_swift", 2002));
        assertTrue(status().startsWith("rules=1 prefixes=2 digest=" + sha256(server.getBytes(StandardCharsets.UTF_8))
                + " definitions=server-published "), status());
        // Menu ids from the envelope map to names built from the pool id, an underscore and the
        // prefix name.
        assertEquals("blades_lastone_keen", ModPrefix.ID_MAP.get(2001).name());
        assertEquals("blades_lastone_swift", ModPrefix.ID_MAP.get(2002).name());
    }

    @Test
    @Order(3)
    void savesTheServerDefinitionsLocally() throws Exception {
        String server = serverFile("lastone_quick");
        serverPublishes(server, Map.of());
        // Compared as parsed JSON trees, so a save that reformats the text still passes.
        assertEquals(JsonParser.parseString(server), JsonParser.parseString(Files.readString(file)));
    }

    /** Leaves the server, so it runs last. */
    @Test
    @Order(4)
    void leavingRestoresOwnDefinitions() {
        serverPublishes(serverFile("lastone_swift"), Map.of("blades_lastone_keen", 2001, "blades_lastone_swift", 2002));
        // After the host stops, status must report the local file again, id 2002 must be gone, and
        // keen must still be registered under some id.
        host.stop();
        assertTrue(status().startsWith("rules=1 prefixes=1 digest=" + sha256(OWN.getBytes(StandardCharsets.UTF_8))
                + " definitions=local file "), status());
        assertNull(ModPrefix.ID_MAP.get(2002));
        assertTrue(ModPrefix.ID_MAP.values().stream().anyMatch(prefix -> prefix.name().equals("blades_lastone_keen")));
    }
}
