/*
 * Reports whether a mod with id "confluence" is loaded, using Forge's ModList.
 */
package com.telteto.core.compat;

import net.minecraftforge.fml.ModList;

/**
 * Confluence 兼容辅助类。
 */
public final class ConfluenceCompat
{
    private static final String MOD_ID = "confluence";

    private ConfluenceCompat()
    {
    }

    public static boolean isLoaded()
    {
        return ModList.get().isLoaded(MOD_ID);
    }
}
