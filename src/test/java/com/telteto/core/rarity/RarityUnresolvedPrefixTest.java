/*
 * Checks that once a stack carries a prefix component whose name neither Confluence nor
 * prefixes.json knows, rarity remapping is switched off for the rest of the session. This also
 * covers stacks that were remapped before. A default Host is started, and the single test depends
 * on the order of its steps.
 */
package com.telteto.core.rarity;

import static com.telteto.core.rarity.RarityRemappingTest.item;
import static com.telteto.core.rarity.RarityRemappingTest.prefixed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.common.collect.ImmutableListMultimap;

import java.nio.file.Path;

import host.Host;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.common.init.ModDataComponentTypes;
import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mesdag.portlib.diff.IPortItemStack;

/**
 * A stack loaded with a prefix neither Confluence nor prefixes.json knows: the mod takes Confluence's prefix
 * API as incompatible and turns the remapping off for the session (it warns once).
 */
class RarityUnresolvedPrefixTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        Host.start(gameDir);
    }

    @Test
    void unresolvedPrefixTurnsTheRemappingOff() {
        Item sword = item("rare_sword", Rarity.RARE, "prefix_melee_only");
        ItemStack known = prefixed(sword, PrefixType.MELEE, ModPrefix.Native.SUPERIOR);
        // Read before the stale stack is touched, to show that remapping was on at first.
        assertEquals("LAST_ONE_CORE_LEGENDARY", known.m_41791_().name());

        ItemStack stale = new ItemStack(sword);
        // The component names an unknown prefix, lastone_removed, and is set directly rather than
        // through PrefixUtils, as on a stack loaded with it.
        IPortItemStack.of(stale).set(ModDataComponentTypes.PREFIX, new PrefixComponent(PrefixType.MELEE,
                "lastone_removed", new AttributeModifiersValue(ImmutableListMultimap.of()), 0.0F, 0, 3, 0.0F));
        assertSame(Rarity.RARE, stale.m_41791_());
        // Reading the stale stack's rarity turned remapping off, so the known stack, Legendary
        // before, now also reports its item's RARE.
        assertSame(Rarity.RARE, known.m_41791_());
    }
}
