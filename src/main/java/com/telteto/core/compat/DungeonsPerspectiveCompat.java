/*
 * Reports true only when the dungeons_iso mod is loaded and the static isEnabled() of its API
 * class returns Boolean.TRUE, reaching that class by name through reflection rather than a direct
 * import.
 */
package com.telteto.core.compat;

import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

/**
 * DungeonsPerspective 兼容辅助类。
 */
public final class DungeonsPerspectiveCompat
{
    private static final String MOD_ID = "dungeons_iso";
    private static final String API_CLASS = "com.cleannrooster.dungeons_iso.api.DungeonsPerspectiveApi";

    private DungeonsPerspectiveCompat()
    {
    }

    public static boolean isEnabled()
    {
        if (!ModList.get().isLoaded(MOD_ID))
        {
            return false;
        }

        try
        {
            ClassLoader classLoader = DungeonsPerspectiveCompat.class.getClassLoader();
            // Passing false loads the class without initialising it; static initialisers run only
            // when invoke is called.
            Class<?> apiClass = Class.forName(API_CLASS, false, classLoader);
            Method isEnabled = apiClass.getMethod("isEnabled");

            // Boolean.TRUE.equals turns a null or non-Boolean result into false.
            return Boolean.TRUE.equals(isEnabled.invoke(null));
        }
        catch (ReflectiveOperationException | LinkageError ignored)
        {
            // A missing class or method, a failed invocation or a linkage error all report the mod
            // as disabled.
            return false;
        }
    }
}
