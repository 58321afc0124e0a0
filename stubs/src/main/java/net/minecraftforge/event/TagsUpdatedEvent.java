// Stand-in for Forge's TagsUpdatedEvent (net.minecraftforge.event.TagsUpdatedEvent): tags were (re)bound.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
}
