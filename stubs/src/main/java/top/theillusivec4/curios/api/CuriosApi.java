// Stand-in for Curios' CuriosApi (top.theillusivec4.curios.api.CuriosApi): which items are curios, for which
// slot types, and the attribute modifiers each gives in a slot type.
package top.theillusivec4.curios.api;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.util.ICuriosHelper;

public final class CuriosApi {
    /** Per curio item: its slot types, each with the modifiers the item gives there. */
    private static final Map<Item, Map<String, Function<ItemStack, Multimap<Attribute, AttributeModifier>>>> CURIOS = new ConcurrentHashMap<>();

    private static final ICuriosHelper HELPER = new ICuriosHelper() {
        @Override
        public Set<String> getCurioTags(Item item) {
            Map<String, ?> slots = CURIOS.get(item);
            return slots == null ? Set.of() : Set.copyOf(slots.keySet());
        }

        @Override
        public Multimap<Attribute, AttributeModifier> getAttributeModifiers(String identifier, ItemStack stack) {
            Map<String, Function<ItemStack, Multimap<Attribute, AttributeModifier>>> slots = CURIOS.get(stack.m_41720_());
            Function<ItemStack, Multimap<Attribute, AttributeModifier>> modifiers = slots == null ? null : slots.get(identifier);
            return modifiers == null ? ArrayListMultimap.create() : ArrayListMultimap.create(modifiers.apply(stack));
        }
    };

    private CuriosApi() {
    }

    public static ICuriosHelper getCuriosHelper() {
        return HELPER;
    }

    /**
     * The modifiers the stack gives in the slot the context names. The uuid is the slot's modifier id; the
     * registered modifiers keep their own ids.
     */
    public static Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        return HELPER.getAttributeModifiers(slotContext.identifier(), stack);
    }

    /** Makes the item wearable in slots of the given type, giving the modifiers there (Curios reads this from slot tags and the item's curio data). */
    public static void registerCurio(Item item, String identifier, Multimap<Attribute, AttributeModifier> modifiers) {
        Multimap<Attribute, AttributeModifier> copy = ArrayListMultimap.create(modifiers);
        registerCurio(item, identifier, stack -> copy);
    }

    /** Makes the item wearable in slots of the given type, asking the item for each stack's modifiers there (as Curios asks a curio item). */
    public static void registerCurio(Item item, String identifier, Function<ItemStack, Multimap<Attribute, AttributeModifier>> modifiers) {
        CURIOS.computeIfAbsent(item, ignored -> new ConcurrentHashMap<>()).put(identifier, modifiers);
    }
}
