// Stand-in for Curios' ICuriosHelper (top.theillusivec4.curios.api.type.util.ICuriosHelper): item-side
// lookups of the curio slots an item fits and the modifiers it gives there.
package top.theillusivec4.curios.api.type.util;

import com.google.common.collect.Multimap;

import java.util.Set;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface ICuriosHelper {
    /** The slot types (e.g. "ring") the item can be worn in; empty for a non-curio. */
    Set<String> getCurioTags(Item item);

    /** The attribute modifiers the stack gives while worn in a slot of the given type. */
    Multimap<Attribute, AttributeModifier> getAttributeModifiers(String identifier, ItemStack stack);
}
