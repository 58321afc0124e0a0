// Stand-in for Dungeons Perspective's DungeonsPerspectiveApi (com.cleannrooster.dungeons_iso.api.DungeonsPerspectiveApi):
// whether the isometric camera is switched on.
package com.cleannrooster.dungeons_iso.api;

public final class DungeonsPerspectiveApi {
    private static volatile boolean enabled;

    private DungeonsPerspectiveApi() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Switches the perspective on or off (the player's toggle key). */
    public static void setEnabled(boolean enabled) {
        DungeonsPerspectiveApi.enabled = enabled;
    }
}
