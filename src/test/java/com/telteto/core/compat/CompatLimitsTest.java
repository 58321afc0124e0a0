/*
 * Writes the common config into the temporary game directory before the host starts. It sets both
 * summoner per-tick caps to 0 and turns off TES bar scaling with camera distance, then checks each
 * limit at its edge. The client joins only so the client-side TES drawing has a local player.
 */
package com.telteto.core.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cleannrooster.dungeons_iso.api.DungeonsPerspectiveApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Fixes on with their limits at the edge: summoner caps at 0, TES bars not scaled. */
class CompatLimitsTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // The keys sit under their TOML section headers. Other settings in these sections keep
        // their defaults.
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [summonerInfoSyncFix]
                maxNumbersPerTick = 0
                maxTextsPerTick = 0
                [dungeonsPerspectiveTesCompatibility]
                scaleBarsWithCameraDistance = false
                """);
        host = Host.start(gameDir);
        CompatPlay.joinClient(host);
        DungeonsPerspectiveApi.setEnabled(true);
    }

    @Test
    void zeroCapsShowNoSummonerInfo() {
        // A cap of 0 means nothing is shown, not no limit: 600 numbers and 130 texts give an empty
        // list.
        assertEquals(List.of(), CompatPlay.summonerTick(host, 600, 130));
    }

    @Test
    void unscaledTesBarIsStillDrawn() {
        // Half the default -0.05: the bar is still drawn, since it is not {1, 1, 1}, but it is not
        // scaled up for camera distance.
        assertArrayEquals(new float[] {-0.025F, -0.025F, 0.025F}, CompatPlay.drawTesBar(host), 1.0E-6F);
    }
}
