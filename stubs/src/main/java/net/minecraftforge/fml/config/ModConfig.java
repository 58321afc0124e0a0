// Stand-in for Forge's ModConfig (net.minecraftforge.fml.config.ModConfig): one registered config of a mod,
// stored as config/<modid>-<type>.toml.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /** The host's part: loads (and corrects) the file below the config directory. */
    public void load(Path configDir) {
        spec.load(configDir.resolve(getFileName()));
    }
}
