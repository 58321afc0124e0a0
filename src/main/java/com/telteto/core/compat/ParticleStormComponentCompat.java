/*
 * Registers the Three Dimension Particle appearance component with ParticleStorm by reflection,
 * and provides helpers for ParticleStorm components that have no registered codec. The restore
 * method runs only when the config flag is on and both mods are loaded. It reads the appearance's
 * static ID and CODEC fields and registers them through the component API, unless the API's
 * COMPONENTS map already holds that ID. The skipped codec fails every decode and encode, and
 * warnUnknownComponent logs each distinct key at most once for the whole process.
 */
package com.telteto.core.compat;

import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

public final class ParticleStormComponentCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String COMPONENT_API = "org.mesdag.particlestorm.api.IComponent";
    private static final String THREE_DIMENSION_APPEARANCE =
            "org.mesdag.thr_dim_particle.client.impl.TDParticleAppearance";

    /**
     * Every decode and encode returns an error DataResult, so a lookup that falls back to this
     * codec gets a failure result instead of a value; skippedCodec always returns this one shared
     * instance.
     */
    private static final Codec<Object> SKIPPED_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Object, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.error(() -> "component codec is not registered");
        }

        @Override
        public <T> DataResult<T> encode(Object input, DynamicOps<T> ops, T prefix) {
            return DataResult.error(() -> "component codec is not registered");
        }
    };
    /**
     * Holds String.valueOf(key), not the key itself, so two keys that print the same share one
     * warning, and a null key is stored as "null".
     */
    private static final Set<Object> WARNED_KEYS = ConcurrentHashMap.newKeySet();

    private ParticleStormComponentCompat() {
    }

    public static void restoreThreeDimensionParticleComponent() {
        if (!LastOneCoreConfig.isParticleStormComponentFixEnabled()) {
            return;
        }
        if (!ModList.get().isLoaded("particlestorm") || !ModList.get().isLoaded("thr_dim_particle")) {
            return;
        }
        try {
            // Passing true initializes the class, so its static ID, CODEC and COMPONENTS fields
            // are set before they are read; both classes load through this class's own loader.
            Class<?> componentApi = Class.forName(COMPONENT_API, true, ParticleStormComponentCompat.class.getClassLoader());
            Class<?> appearance = Class.forName(THREE_DIMENSION_APPEARANCE, true, ParticleStormComponentCompat.class.getClassLoader());

            Object id = appearance.getField("ID").get(null);
            Object codec = appearance.getField("CODEC").get(null);
            // If either field holds a value of an unexpected type, the method returns without
            // logging anything.
            if (!(id instanceof ResourceLocation location) || !(codec instanceof Codec<?> componentCodec)) {
                return;
            }

            Object components = componentApi.getField("COMPONENTS").get(null);
            // An ID that is already present is left alone, so a second call never registers it
            // twice; if COMPONENTS is not a Map, registration still goes ahead.
            if (components instanceof Map<?, ?> registered && registered.containsKey(location)) {
                return;
            }

            // A missing register method, or an exception thrown inside it, reaches the warning
            // branch, not the silent one, because only missing classes and fields are ignored.
            Method register = componentApi.getMethod("register", ResourceLocation.class, Codec.class);
            register.invoke(null, location, componentCodec);
            LOGGER.info("Registered ParticleStorm component {} that Three Dimension Particle left unregistered", location);
        } catch (ClassNotFoundException | NoSuchFieldException ignored) {
            // Expected classes or fields are absent; nothing to restore.
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("Unable to restore Three Dimension Particle's ParticleStorm component", exception);
        }
    }

    public static Codec<Object> skippedCodec() {
        return SKIPPED_CODEC;
    }

    public static void warnUnknownComponent(Object key) {
        // Set.add returns false for a key it already holds, so each key logs only on its first
        // sighting, even when several threads call this at once.
        if (WARNED_KEYS.add(String.valueOf(key))) {
            LOGGER.warn(
                    "ParticleStorm particle definition uses unregistered component '{}'; skipping it instead of " +
                            "crashing. A mod that owns this component did not register it during RegisterCustomComponentEvent.",
                    key
            );
        }
    }
}
