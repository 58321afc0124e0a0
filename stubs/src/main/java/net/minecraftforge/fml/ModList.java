// Stand-in for Forge's ModList (net.minecraftforge.fml.ModList): answers which mods are present. Present are
// this mod, Minecraft, Forge and the mods that have stand-ins here, minus the ids listed in the system
// property host.absentMods (comma separated), so the absent-mod branches can be run.
package net.minecraftforge.fml;

import java.util.Arrays;
import java.util.Set;

public class ModList {
    private static final Set<String> STAND_IN_MODS = Set.of(
            "minecraft", "forge", "last_one_core",
            "confluence", "terra_curio", "portlib", "irons_spellbooks",
            "particlestorm", "thr_dim_particle", "dungeons_iso");
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        String absent = System.getProperty("host.absentMods", "");
        return STAND_IN_MODS.contains(modId) && Arrays.stream(absent.split(",")).map(String::trim).noneMatch(modId::equals);
    }
}
