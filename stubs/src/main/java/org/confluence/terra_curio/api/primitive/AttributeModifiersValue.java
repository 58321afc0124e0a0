// Stand-in for Terra Curio's AttributeModifiersValue (org.confluence.terra_curio.api.primitive.AttributeModifiersValue): only the members this mod calls.
package org.confluence.terra_curio.api.primitive;

import com.google.common.collect.ImmutableListMultimap;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

/** Attribute modifiers, by attribute, that an accessory or a prefix grants. */
public record AttributeModifiersValue(ImmutableListMultimap<Attribute, AttributeModifier> modifiers)
        implements PrimitiveValue<ImmutableListMultimap<Attribute, AttributeModifier>> {
    /**
     * Reads and writes the modifiers as an NBT list of compounds
     * {attribute: id, uuid, name, amount, operation}; an unregistered attribute is an error.
     */
    public static final Codec<AttributeModifiersValue> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<AttributeModifiersValue, T>> decode(DynamicOps<T> ops, T input) {
            // Decode ignores ops and accepts only an NBT ListTag, so it fails on JSON or any other
            // format, unlike a codec built through DynamicOps, which reads any format.
            if (!(input instanceof ListTag list)) {
                return DataResult.error(() -> "Not a list of attribute modifiers: " + input);
            }
            ImmutableListMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableListMultimap.builder();
            for (Tag element : list) {
                if (!(element instanceof CompoundTag entry)) {
                    return DataResult.error(() -> "Not an attribute modifier: " + element);
                }
                ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("attribute"));
                Attribute attribute = id == null ? null : ForgeRegistries.ATTRIBUTES.getValue(id);
                if (attribute == null) {
                    return DataResult.error(() -> "Unknown attribute " + entry.m_128461_("attribute"));
                }
                try {
                    builder.put(attribute, new AttributeModifier(
                            UUID.fromString(entry.m_128461_("uuid")),
                            entry.m_128461_("name"),
                            entry.getDouble("amount"),
                            AttributeModifier.Operation.valueOf(entry.m_128461_("operation"))));
                } catch (IllegalArgumentException exception) {
                    return DataResult.error(() -> "Bad attribute modifier " + entry + ": " + exception.getMessage());
                }
            }
            return DataResult.success(Pair.of(new AttributeModifiersValue(builder.build()), input));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(AttributeModifiersValue value, DynamicOps<T> ops, T prefix) {
            // Encode ignores ops and prefix and always returns an NBT ListTag cast to T, where a
            // DynamicOps-based codec builds the output with ops and merges it into prefix.
            ListTag list = new ListTag();
            for (var entry : value.modifiers().entries()) {
                ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(entry.getKey());
                if (id == null) {
                    return DataResult.error(() -> "Unregistered attribute " + entry.getKey().m_22087_());
                }
                AttributeModifier modifier = entry.getValue();
                CompoundTag tag = new CompoundTag();
                tag.putString("attribute", id.toString());
                tag.putString("uuid", modifier.m_22209_().toString());
                tag.putString("name", modifier.m_22214_());
                tag.putDouble("amount", modifier.m_22218_());
                tag.putString("operation", modifier.m_22217_().name());
                list.add(tag);
            }
            return DataResult.success((T) list);
        }
    };

    @Override
    public ImmutableListMultimap<Attribute, AttributeModifier> get() {
        return modifiers;
    }

    /** Whether no modifier is granted. */
    public boolean isEmpty() {
        return modifiers.isEmpty();
    }
}
