// Stand-in for Terra Curio's BaseCurioItem (org.confluence.terra_curio.common.item.curio.BaseCurioItem): only the members this mod calls or targets.
package org.confluence.terra_curio.common.item.curio;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;
import org.confluence.terra_curio.common.component.PrimitiveValueComponent;
import org.confluence.terra_curio.common.init.TCDataMaps;
import org.confluence.terra_curio.common.init.TCItems;
import org.mesdag.portlib.diff.datamap.PortDataMapLoader;

/**
 * An accessory. Its attribute modifiers are the ones its builder collected, or, when it collected
 * none, the ones the terra_curio:accessories data map gives the item.
 */
public class BaseCurioItem extends Item {
    /** The Builder the item was made with; declared as Object, the type the builder accessor reads it as. */
    private final Object builder;

    public BaseCurioItem(Builder builder) {
        super(new Item.Properties().stacksTo(1));
        this.builder = builder;
    }

    /** The modifiers the accessory grants while worn; empty when it grants none. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(ItemStack stack) {
        Multimap<Attribute, AttributeModifier> own = ((Builder) builder).attributes;
        if (!own.isEmpty()) {
            return own;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        PrimitiveValueComponent component = id == null ? null : PortDataMapLoader.getInstance()
                .getDataMap(Registries.f_256913_, TCDataMaps.ACCESSORIES).get(ResourceKey.create(Registries.f_256913_, id));
        AttributeModifiersValue value = component == null ? null : component.get(TCItems.ATTRIBUTES);
        return value == null ? ImmutableListMultimap.of() : value.get();
    }

    /** Collects what an accessory is made with: its attribute modifiers. */
    public static class Builder {
        private final Multimap<Attribute, AttributeModifier> attributes = ArrayListMultimap.create();

        public Builder attribute(Attribute attribute, AttributeModifier modifier) {
            attributes.put(attribute, modifier);
            return this;
        }
    }
}
