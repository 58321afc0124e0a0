/*
 * Registers five test items under the testmod namespace when the class is first used, and binds
 * item tags to them as a datapack would. This gives the prefix tests melee, magic, armour and
 * no-prefix items to work with. The static fields are registered in declaration order before the
 * static block binds the tags, and prefixName reads a stack's prefix through PrefixUtils.
 */
package com.telteto.core.prefix;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.util.PrefixUtils;

/** Items another mod registers, and the item tags a datapack gives them. */
final class TestItems {
    static final Item BLADE = register("blade", new Item(new Item.Properties()));
    static final Item WAND = register("wand", new Item(new Item.Properties()));
    static final Item HELMET = register("helmet", new ArmorItem(new ArmorMaterial() {
        public int getDefenseForType(ArmorItem.Type type) {
            return 2;
        }

        public float getToughness() {
            return 0;
        }
    }, ArmorItem.Type.HELMET, new Item.Properties()));
    static final Item ROCK = register("rock", new Item(new Item.Properties()));
    static final Item STICK = register("stick", new Item(new Item.Properties()));

    static {
        // ROCK is both melee-only and in unable_to_apply_prefix, so it is a melee item that must
        // take no prefix; STICK gets no tag at all.
        Map<String, List<Item>> tags = Map.of("confluence:prefix_melee_only", List.of(BLADE, ROCK),
                "confluence:prefix_magic_only", List.of(WAND), "forge:armors", List.of(HELMET),
                "confluence:unable_to_apply_prefix", List.of(ROCK));
        // Each string key becomes an item TagKey; the four keys are distinct, so toMap never meets
        // a duplicate.
        BuiltInRegistries.ITEM.bindTags(tags.entrySet().stream().collect(Collectors.toMap(
                e -> TagKey.m_203882_(Registries.f_256913_, ResourceLocation.m_135820_(e.getKey())), Map.Entry::getValue)));
    }

    private TestItems() {
    }

    private static Item register(String path, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("testmod", path), item);
        return item;
    }

    /** The name of the stack's prefix, null without one. */
    static String prefixName(ItemStack stack) {
        PrefixComponent prefix = PrefixUtils.getPrefix(stack);
        return prefix == null ? null : prefix.name();
    }
}
