// Stand-in for ParticleStorm's IComponent (org.mesdag.particlestorm.api.IComponent): a component of a
// particle definition, plus the table of component codecs by id that definitions are read with.
package org.mesdag.particlestorm.api;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public interface IComponent {
    /** The codec of every registered component type, by the id definitions name it with. */
    Map<ResourceLocation, Codec<? extends IComponent>> COMPONENTS = new ConcurrentHashMap<>();

    /** Registers a component type (mods do this during RegisterCustomComponentEvent); an id is taken once. */
    static void register(ResourceLocation id, Codec<? extends IComponent> codec) {
        if (COMPONENTS.putIfAbsent(id, codec) != null) {
            throw new IllegalStateException("Component " + id + " is already registered");
        }
    }
}
