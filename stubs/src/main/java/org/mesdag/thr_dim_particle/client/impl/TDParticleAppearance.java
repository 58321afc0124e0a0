// Stand-in for Three Dimension Particle's TDParticleAppearance (org.mesdag.thr_dim_particle.client.impl.TDParticleAppearance):
// the ParticleStorm component that draws a particle as a 3D model.
package org.mesdag.thr_dim_particle.client.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.ResourceLocation;
import org.mesdag.particlestorm.api.IComponent;

/**
 * @param model the model the particle is drawn as
 */
public record TDParticleAppearance(ResourceLocation model) implements IComponent {
    /** The component's key in particle definitions. */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("thr_dim_particle", "particle_appearance_3d");

    /** Reads and writes {"model": "&lt;namespace:path&gt;"} (a Gson JsonObject). */
    public static final Codec<TDParticleAppearance> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<TDParticleAppearance, T>> decode(DynamicOps<T> ops, T input) {
            if (input instanceof JsonObject object && object.get("model") instanceof JsonPrimitive model && model.isString()) {
                ResourceLocation id = ResourceLocation.m_135820_(model.getAsString());
                if (id != null) {
                    return DataResult.success(Pair.of(new TDParticleAppearance(id), input));
                }
            }
            return DataResult.error(() -> "Expected {\"model\": \"<id>\"}: " + input);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(TDParticleAppearance input, DynamicOps<T> ops, T prefix) {
            JsonObject object = new JsonObject();
            object.addProperty("model", input.model().toString());
            return DataResult.success((T) (JsonElement) object);
        }
    };
}
