// Stand-in for Forge's FMLLoader (net.minecraftforge.fml.loading.FMLLoader): only getDist.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLLoader {
    public static Dist getDist() {
        return FMLEnvironment.dist;
    }
}
