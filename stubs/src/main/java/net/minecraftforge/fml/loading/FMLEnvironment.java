// Stand-in for Forge's FMLEnvironment (net.minecraftforge.fml.loading.FMLEnvironment): the running Dist.
// CLIENT (with an integrated server) unless the system property host.dist=DEDICATED_SERVER says otherwise.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.valueOf(System.getProperty("host.dist", "CLIENT"));
}
