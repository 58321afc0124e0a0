// Stand-in for Forge's Dist (net.minecraftforge.api.distmarker.Dist): the physical side the game runs as.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
