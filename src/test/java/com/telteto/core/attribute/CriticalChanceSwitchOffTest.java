/*
 * Writes a TOML that turns confluenceCriticalChanceReplacement off, registers a gun and a charm,
 * gives the charm +0.03 on Magic Lib's crit chance and starts the host. One test then checks each
 * crit source at its original attribute and amount. These are Magic Lib's getter, Celestial
 * Shell's night bonus, the critical boost effect, the charm's PortLib entry and a stored keen
 * prefix. It also checks the gun's tooltip. All amounts stay fractional, against the x100 figures
 * of CriticalChanceReplacementTest.
 */
package com.telteto.core.attribute;

import static com.telteto.core.attribute.CriticalChanceFixtures.boostEffect;
import static com.telteto.core.attribute.CriticalChanceFixtures.confluenceCrit;
import static com.telteto.core.attribute.CriticalChanceFixtures.gunCriticalLine;
import static com.telteto.core.attribute.CriticalChanceFixtures.id;
import static com.telteto.core.attribute.CriticalChanceFixtures.magicLibCrit;
import static com.telteto.core.attribute.CriticalChanceFixtures.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.confluence.lib.common.LibAttributes;
import org.confluence.mod.common.item.gun.BaseGun;
import org.confluence.mod.common.item.gun.definition.GunDefinition;
import org.confluence.mod.util.PrefixUtils;
import org.confluence.terra_curio.common.item.curio.BaseCurioItem;
import org.confluence.terra_curio.common.item.curio.combat.CelestialShell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mesdag.portlib.wrapper.common.extensions.IPortItemStackExtension;
import org.mesdag.portlib.wrapper.world.item.component.PortItemAttributeModifiers;

/** confluenceCriticalChanceReplacement.enabled = false: Confluence keeps its own critical chance everywhere. */
class CriticalChanceSwitchOffTest {
    /**
     * Crit chance 0.05, which Confluence's own tooltip line adds to its 4% base.
     */
    static final BaseGun GUN = new BaseGun(new GunDefinition(0.05F));
    /**
     * A plain item whose only crit comes from the fixture's modifier.
     */
    static final Item CHARM = new Item(new Item.Properties());

    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        BuiltInRegistries.ITEM.register(id("test", "gun"), GUN);
        BuiltInRegistries.ITEM.register(id("test", "charm"), CHARM);
        // Granted before the start, so the charm's modifier exists when the host starts; with the
        // switch off it must stay untouched.
        CriticalChanceFixtures.grantMagicLibCrit(CHARM);
        Files.createDirectories(gameDir.resolve("config"));
        // Only the switch is written; every other group keeps its default, so the target still
        // exists and only the switch prevents the move.
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [confluenceCriticalChanceReplacement]
                enabled = false
                """);
        // Started after the TOML is written, so the start reads the switch.
        host = Host.start(gameDir);
    }

    @Test
    void everythingStaysOnConfluencesCriticalChance() {
        // The getter still returns Magic Lib's own attribute.
        assertEquals(magicLibCrit(), LibAttributes.getCriticalChance().m_203334_());
        // Celestial Shell's night bonus stays at 0.02 on Magic Lib's attribute, not 2.0 on a
        // target.
        assertEquals(0.02D, new CelestialShell(new BaseCurioItem.Builder()).getAttributeModifiers(ItemStack.f_41583_, true)
                .get(magicLibCrit()).iterator().next().m_22218_(), 1e-9);
        // Critical boost's only key is still Confluence's crit_chance.
        assertEquals(List.of(confluenceCrit()), List.copyOf(boostEffect().getAttributeModifiers().keySet()));

        // The charm's first PortLib entry is read, as in the replacement test, for a direct
        // comparison.
        PortItemAttributeModifiers.Entry held = IPortItemStackExtension.of(new ItemStack(CHARM)).getPortAttributeModifiers().modifiers().get(0);
        assertEquals(magicLibCrit(), held.attribute().m_203334_());
        // 0.03, not 3.0: no scaling.
        assertEquals(0.03D, held.modifier().amount(), 1e-9);
        // The stored keen prefix reads 0.03, still keyed by Magic Lib's crit chance.
        assertEquals(0.03D, PrefixUtils.getPrefix(CriticalChanceFixtures.withStoredKeen(new ItemStack(GUN)))
                .modifiers().get().get(magicLibCrit()).get(0).m_22218_(), 1e-9);

        // Confluence's own line at 9, the 4% base plus the gun's 5.
        assertEquals(List.of(gunCriticalLine("9")), tooltip(new ItemStack(GUN)));
    }
}
