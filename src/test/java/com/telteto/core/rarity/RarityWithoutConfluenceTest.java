/*
 * Checks that when the host starts with confluence treated as absent, a prefixed stack keeps its
 * item rarity and the tooltip name line is not replaced. The absentMods property is set before
 * Host.start, and the stack is still built with Confluence's prefix helpers.
 */
package com.telteto.core.rarity;

import static com.telteto.core.rarity.RarityRemappingTest.item;
import static com.telteto.core.rarity.RarityRemappingTest.prefixed;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Without Confluence the remapping is skipped: the rarity and the tooltip name stay native. */
class RarityWithoutConfluenceTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() {
        System.setProperty("host.absentMods", "confluence");
        host = Host.start(gameDir);
    }

    @Test
    void withoutConfluenceNothingIsRemapped() {
        ItemStack stack = prefixed(item("rare_sword", Rarity.RARE, "prefix_melee_only"), PrefixType.MELEE,
                ModPrefix.Native.SUPERIOR);
        // With Confluence present, SUPERIOR would lift this RARE sword to Legendary.
        assertSame(Rarity.RARE, stack.m_41791_());
        Component name = Component.m_237113_("Superior Sword");
        List<Component> lines = new ArrayList<>(List.of(name));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, host.player(), lines));
        // The same name object stays first, so the handler left the line alone.
        assertSame(name, lines.get(0));
    }
}
