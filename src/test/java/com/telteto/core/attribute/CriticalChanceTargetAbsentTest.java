/*
 * Keeps the default config but marks the last_one mod absent, so the default target
 * last_one:crit_chance does not exist. The host still starts, and every checked crit source reads
 * as in CriticalChanceSwitchOffTest. Magic Lib's getter, Celestial Shell's night bonus, the
 * critical boost effect and the gun's tooltip all stay on Confluence's own attributes.
 */
package com.telteto.core.attribute;

import static com.telteto.core.attribute.CriticalChanceFixtures.boostEffect;
import static com.telteto.core.attribute.CriticalChanceFixtures.confluenceCrit;
import static com.telteto.core.attribute.CriticalChanceFixtures.gunCriticalLine;
import static com.telteto.core.attribute.CriticalChanceFixtures.id;
import static com.telteto.core.attribute.CriticalChanceFixtures.magicLibCrit;
import static com.telteto.core.attribute.CriticalChanceFixtures.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.Host;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import org.confluence.lib.common.LibAttributes;
import org.confluence.mod.common.item.gun.BaseGun;
import org.confluence.mod.common.item.gun.definition.GunDefinition;
import org.confluence.terra_curio.common.item.curio.BaseCurioItem;
import org.confluence.terra_curio.common.item.curio.combat.CelestialShell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Default config, but the mod providing last_one:crit_chance is absent: the game starts and Confluence stays native. */
class CriticalChanceTargetAbsentTest {
    /**
     * Crit chance 0.05, shown in Confluence's line as 4 + 5 = 9.
     */
    static final BaseGun GUN = new BaseGun(new GunDefinition(0.05F));

    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() {
        // Set before Host.start, so the start runs without the mod that would register
        // last_one:crit_chance.
        System.setProperty("host.absentMods", "last_one");
        BuiltInRegistries.ITEM.register(id("test", "gun"), GUN);
        // A start that threw here would fail the class before any test ran, so reaching the test
        // proves the game starts without the target.
        host = Host.start(gameDir);
    }

    @Test
    void confluenceKeepsItsCriticalChance() {
        // With no target, the getter stays on Magic Lib's own crit chance.
        assertEquals(magicLibCrit(), LibAttributes.getCriticalChance().m_203334_());
        // Only the key is checked: the night bonus is still keyed by Magic Lib's attribute.
        assertTrue(new CelestialShell(new BaseCurioItem.Builder())
                .getAttributeModifiers(ItemStack.f_41583_, true).containsKey(magicLibCrit()));
        // The effect's single key is still Confluence's crit_chance.
        assertEquals(List.of(confluenceCrit()), List.copyOf(boostEffect().getAttributeModifiers().keySet()));
        // The gun keeps Confluence's own line at 9.
        assertEquals(List.of(gunCriticalLine("9")), tooltip(new ItemStack(GUN)));
    }
}
