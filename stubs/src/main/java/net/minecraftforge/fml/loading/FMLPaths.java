// Stand-in for Forge's FMLPaths (net.minecraftforge.fml.loading.FMLPaths): the game directory and config/ below it.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private static Path gameDir = Path.of("run").toAbsolutePath();

    /** Set by the host launcher before the mod is constructed. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }

    public Path get() {
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }
}
