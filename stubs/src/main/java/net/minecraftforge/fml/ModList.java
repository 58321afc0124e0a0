// Stand-in for Forge's ModList (net.minecraftforge.fml.ModList): answers which mods are present. Present are
// Minecraft, Forge and the mods that have stand-ins here (listed below; the host also adds every @Mod it finds),
// minus the ids listed in the system property host.absentMods (comma separated), so the absent-mod branches can
// be run.
package net.minecraftforge.fml;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> mods = ConcurrentHashMap.newKeySet();

    private ModList() {
        mods.addAll(Set.of("minecraft", "forge", "last_one_core", "confluence", "confluence_magic_lib", "terra_curio",
                "portlib", "irons_spellbooks", "particlestorm", "thr_dim_particle", "dungeons_iso"));
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Called by the host for every @Mod class it finds. */
    public void addMod(String modId) {
        mods.add(modId);
    }

    public boolean isLoaded(String modId) {
        String absent = System.getProperty("host.absentMods", "");
        return mods.contains(modId) && Arrays.stream(absent.split(",")).map(String::trim).noneMatch(modId::equals);
    }
}
