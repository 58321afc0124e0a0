// Stand-in for Forge's FMLCommonSetupEvent (net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent): mod-bus common setup.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    /** Runs the work on the host's main thread (the thread posting this event). */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
