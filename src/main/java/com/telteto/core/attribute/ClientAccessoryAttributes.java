/*
 * Holds the accessory attribute modifiers the client has received, keyed by item registry name and
 * looked up by Item. The whole map is swapped through a volatile reference, so a reader sees
 * either the old snapshot or the new one, never a partial one.
 */
package com.telteto.core.attribute;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class ClientAccessoryAttributes {
	private static volatile Map<ResourceLocation, Multimap<Attribute, AttributeModifier>> attributes = Map.of();

	private ClientAccessoryAttributes() {
	}

	public static void replace(Map<ResourceLocation, Multimap<Attribute, AttributeModifier>> published) {
		// Map.copyOf takes an unmodifiable copy of the outer map and throws on null keys or
		// values. The multimaps inside are shared with the caller, not copied.
		attributes = Map.copyOf(published);
	}

	public static void clear() {
		attributes = Map.of();
	}

	public static int size() {
		return attributes.size();
	}

	public static Multimap<Attribute, AttributeModifier> get(Item item) {
		// The volatile field is read once, so the empty check and the lookup see the same
		// snapshot.
		Map<ResourceLocation, Multimap<Attribute, AttributeModifier>> current = attributes;
		if (current.isEmpty()) {
			return ImmutableListMultimap.of();
		}
		Multimap<Attribute, AttributeModifier> found = current.get(ForgeRegistries.ITEMS.getKey(item));
		// An unknown item yields an empty multimap rather than null.
		return found == null ? ImmutableListMultimap.of() : found;
	}
}
