// Stand-in for Forge's ModLoadingContext (net.minecraftforge.fml.ModLoadingContext): the mod being constructed
// and the configs it registers; the host loads those configs after construction.
package net.minecraftforge.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    private volatile String activeModId = "minecraft";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Set by the host while it constructs a mod. */
    public void setActiveModId(String modId) {
        activeModId = modId;
    }

    /** Every config registered so far, for the host to load. */
    public List<ModConfig> getConfigs() {
        return configs;
    }
}
