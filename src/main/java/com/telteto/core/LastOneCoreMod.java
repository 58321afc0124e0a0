/*
 * Bootstraps the mod by registering the common config, rarity and prefix sync, the optional
 * accessory-sync and PortLib integrations, and the command handlers in the constructor, before any
 * setup event fires. Each optional integration is reached by loading a class by name only after
 * ModList confirms the other mod is present, so that class is only loaded and initialized when its
 * dependency exists. Any reflective failure is rethrown as IllegalStateException and stops
 * loading. Common setup runs the Confluence-dependent registries in a fixed sequence, and
 * attribute modification reapplies item attribute replacements.
 */
package com.telteto.core;

import com.telteto.core.attribute.ConfluenceCriticalChanceReplacementRegistry;
import com.telteto.core.attribute.IntrinsicAttributeReplacementOptionalHooks;
import com.telteto.core.attribute.IntrinsicAttributeReplacementRegistry;
import com.telteto.core.attribute.PrefixAttributeReplacementRegistry;
import com.telteto.core.command.LastOneCoreCommands;
import com.telteto.core.compat.ConfluenceCompat;
import com.telteto.core.compat.IronsSpellsCompat;
import com.telteto.core.compat.ParticleStormComponentCompat;
import com.telteto.core.config.LastOneCoreConfig;
import com.telteto.core.network.PrefixDefinitionSync;
import com.telteto.core.prefix.PrefixDefinitionRegistry;
import com.telteto.core.rarity.CustomRarityRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(LastOneCoreMod.MOD_ID)
@Mod.EventBusSubscriber(modid = LastOneCoreMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LastOneCoreMod {
	public static final String MOD_ID = "last_one_core";

	public LastOneCoreMod() {
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, LastOneCoreConfig.SPEC);
		CustomRarityRegistry.register();
		PrefixDefinitionSync.register();
		registerAccessoryAttributeSync();
		registerPortLibDamageBridge();
		MinecraftForge.EVENT_BUS.register(LastOneCoreCommands.class);
	}

	private static void registerAccessoryAttributeSync() {
		// Both Confluence and terra_curio must be loaded. If either is missing, the sync class is
		// never touched.
		if (!ConfluenceCompat.isLoaded() || !ModList.get().isLoaded("terra_curio")) {
			return;
		}

		try {
			// Passing true runs the class's static initializers here. getMethod("register") needs
			// a public static no-argument method, which is invoked with a null receiver.
			Class<?> syncClass = Class.forName(
					"com.telteto.core.network.AccessoryAttributeSync",
					true,
					LastOneCoreMod.class.getClassLoader());
			syncClass.getMethod("register").invoke(null);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Unable to register accessory attribute synchronization", exception);
		}
	}

	private static void registerPortLibDamageBridge() {
		// Without portlib this returns early, so the bridge class is never loaded.
		if (!ModList.get().isLoaded("portlib")) {
			return;
		}

		try {
			Class<?> bridgeClass = Class.forName(
					"com.telteto.core.compat.PortLibDamageBridge",
					true,
					LastOneCoreMod.class.getClassLoader());
			bridgeClass.getMethod("register").invoke(null);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Unable to register the PortLib damage bridge", exception);
		}
	}

	@SubscribeEvent
	public static void onCommonSetup(FMLCommonSetupEvent event) {
		// enqueueWork runs the lambda on the main thread instead of the parallel setup thread,
		// which keeps these registry changes serialized.
		event.enqueueWork(() -> {
			if (ConfluenceCompat.isLoaded()) {
				// Prefix attribute replacements load first in this sequence, ahead of prefix
				// definitions and item attribute replacements. Keep this order when adding steps.
				PrefixAttributeReplacementRegistry.load();
				if (ModList.get().isLoaded("terra_curio")) {
					registerCurioAttributeDataMapEvents();
				}
				PrefixDefinitionRegistry.loadAndRegister();
				ConfluenceCriticalChanceReplacementRegistry.remapMobEffectCriticalChance();
				applyRegisteredItemAttributeReplacements();
				registerPrefixDropEvents();
				// Iron's Spells mana handling is registered only when both Confluence and Iron's
				// Spells are present.
				if (IronsSpellsCompat.isLoaded()) {
					registerConfluenceIronManaEvents();
				}
			}
		});
	}

	@SubscribeEvent
	public static void onClientSetup(FMLClientSetupEvent event) {
		// This is a second guard on the distribution, so the particle component code runs only on
		// a client.
		if (FMLEnvironment.dist != Dist.CLIENT) {
			return;
		}

		ParticleStormComponentCompat.restoreThreeDimensionParticleComponent();
	}

	/**
	 * HIGHEST priority makes these changes run before normal-priority listeners of the same event.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
		if (ConfluenceCompat.isLoaded()) {
			ConfluenceCriticalChanceReplacementRegistry.applyForPlayerAttributes(event);
			// Item replacements are applied here as well as in common setup, so they run at both
			// points.
			applyRegisteredItemAttributeReplacements();
		}
	}

	private static void applyRegisteredItemAttributeReplacements() {
		IntrinsicAttributeReplacementRegistry.applyToRegisteredItems();
		IntrinsicAttributeReplacementOptionalHooks.applyPortLibItemAttributes();
	}

	private static void registerPrefixDropEvents() {
		try {
			Class<?> listenerClass = Class.forName(
					"com.telteto.core.prefix.PrefixDropEvents",
					true,
					LastOneCoreMod.class.getClassLoader());
			listenerClass.getMethod("register").invoke(null);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Unable to register Confluence prefix item initialization", exception);
		}
	}

	private static void registerConfluenceIronManaEvents() {
		try {
			Class<?> listenerClass = Class.forName(
					"com.telteto.core.compat.ConfluenceIronManaEvents",
					true,
					LastOneCoreMod.class.getClassLoader());
			listenerClass.getMethod("register").invoke(null);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Unable to register Confluence Iron's Spells mana handling",
					exception);
		}
	}

	private static void registerCurioAttributeDataMapEvents() {
		try {
			Class<?> listenerClass = Class.forName(
					"com.telteto.core.attribute.CurioAttributeDataMapEvents",
					true,
					LastOneCoreMod.class.getClassLoader());
			// Unlike the other integrations, this listener is registered as an instance on the
			// Forge bus. It therefore needs a no-argument constructor and non-static subscriber
			// methods.
			MinecraftForge.EVENT_BUS.register(listenerClass.getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Unable to register Terra Curio attribute data map handling",
					exception);
		}
	}
}
