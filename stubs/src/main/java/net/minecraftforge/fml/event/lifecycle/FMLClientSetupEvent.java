// Stand-in for Forge's FMLClientSetupEvent (net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent): mod-bus client setup.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
}
