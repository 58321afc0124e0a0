// Stand-in for ParticleStorm's DFUCompat (org.mesdag.particlestorm.data.DFUCompat): the codec of a particle
// definition's "components" JSON object, which reads each entry with the codec registered for its key.
package org.mesdag.particlestorm.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import org.mesdag.particlestorm.api.IComponent;

public final class DFUCompat {
    /** Component id -> its registered codec; null for an id nobody registered. */
    private static final Function<ResourceLocation, Codec<? extends IComponent>> CODEC_BY_ID = IComponent.COMPONENTS::get;

    /**
     * Reads {"&lt;component id&gt;": &lt;value&gt;, ...} (the serialized form is a Gson JsonObject) into components by
     * id, in file order. Each value is parsed by the codec registered under its key; a value that fails to parse
     * is left out. A key with no registered codec has no codec to parse with and fails with a
     * NullPointerException. Must stay the first anonymous class here (DFUCompat$1).
     */
    public static final Codec<Map<ResourceLocation, IComponent>> COMPONENTS = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<Pair<Map<ResourceLocation, IComponent>, T>> decode(DynamicOps<T> ops, T input) {
            if (input instanceof JsonObject object) {
                Map<ResourceLocation, IComponent> components = new LinkedHashMap<>();
                // lambda$decode$0 (the first lambda of this class; the error lambda below comes after it)
                object.entrySet().forEach(entry -> {
                    ResourceLocation id = ResourceLocation.m_135820_(entry.getKey());
                    if (id == null) {
                        return;
                    }
                    Codec<? extends IComponent> codec = CODEC_BY_ID.apply(id);
                    DataResult<? extends IComponent> component = codec.parse(ops, (T) entry.getValue());
                    if (component.result().isPresent()) {
                        components.put(id, component.result().get());
                    }
                });
                return DataResult.success(Pair.of(components, input));
            }
            return DataResult.error(() -> "Particle components must be a JSON object: " + input);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(Map<ResourceLocation, IComponent> input, DynamicOps<T> ops, T prefix) {
            JsonObject object = new JsonObject();
            for (Map.Entry<ResourceLocation, IComponent> entry : input.entrySet()) {
                Codec<IComponent> codec = (Codec<IComponent>) CODEC_BY_ID.apply(entry.getKey());
                if (codec == null) {
                    return DataResult.error(() -> "Component " + entry.getKey() + " is not registered");
                }
                DataResult<T> value = codec.encode(entry.getValue(), ops, prefix);
                if (value.result().isEmpty()) {
                    return value;
                }
                object.add(entry.getKey().toString(), (JsonElement) value.result().get());
            }
            return DataResult.success((T) object);
        }
    };

    private DFUCompat() {
    }
}
