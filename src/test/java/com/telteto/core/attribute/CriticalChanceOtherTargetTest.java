/*
 * Registers a test attribute test:crit_rating, ranging 0 to 1, and a gun before the start. It
 * writes a TOML that aims replacementAttribute at that attribute and turns remapMobEffect off.
 * After the start, one test checks each crit source in turn. Magic Lib's getter, the player,
 * Celestial Shell's night bonus and a stored keen prefix land on the new attribute at their plain
 * fractional amounts. The gun's tooltip and the critical boost effect read as in
 * CriticalChanceSwitchOffTest.
 */
package com.telteto.core.attribute;

import static com.telteto.core.attribute.CriticalChanceFixtures.boostEffect;
import static com.telteto.core.attribute.CriticalChanceFixtures.confluenceCrit;
import static com.telteto.core.attribute.CriticalChanceFixtures.gunCriticalLine;
import static com.telteto.core.attribute.CriticalChanceFixtures.id;
import static com.telteto.core.attribute.CriticalChanceFixtures.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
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

/**
 * replacementAttribute names another mod's attribute and remapMobEffect = false: amounts move unscaled
 * (x100 is only for last_one:crit_chance), guns keep their own crit chance, effects stay on Confluence's.
 */
class CriticalChanceOtherTargetTest {
    /**
     * Capped at 1.0, so moved amounts such as 0.02 and 0.03 fit only because they are not
     * multiplied by 100.
     */
    static final Attribute OTHER = new RangedAttribute("attribute.name.test.crit_rating", 0.0D, 0.0D, 1.0D);
    /**
     * The gun's definition crit chance is 0.05.
     */
    static final BaseGun GUN = new BaseGun(new GunDefinition(0.05F));

    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // Registered before Host.start, so the name written in the TOML exists when the host
        // starts.
        BuiltInRegistries.f_256951_.register(id("test", "crit_rating"), OTHER);
        BuiltInRegistries.ITEM.register(id("test", "gun"), GUN);
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [confluenceCriticalChanceReplacement]
                replacementAttribute = "test:crit_rating"
                remapMobEffect = false
                """);
        host = Host.start(gameDir);
    }

    @Test
    void criticalChanceMovesUnscaledAndGunsAndEffectsStayNative() {
        // Magic Lib's getter now hands out the test attribute itself.
        assertEquals(OTHER, LibAttributes.getCriticalChance().m_203334_());
        assertNotNull(host.player().m_21051_(OTHER));
        // Celestial Shell's night bonus arrives as 0.02, the same figure SwitchOffTest reads on
        // Magic Lib's attribute, so no x100.
        assertEquals(0.02D, new CelestialShell(new BaseCurioItem.Builder()).getAttributeModifiers(ItemStack.f_41583_, true)
                .get(OTHER).iterator().next().m_22218_(), 1e-9);
        // The keen prefix was stored as 0.03 on Magic Lib's crit chance and reads as 0.03 on the
        // new attribute.
        assertEquals(0.03D, PrefixUtils.getPrefix(CriticalChanceFixtures.withStoredKeen(new ItemStack(GUN)))
                .modifiers().get().get(OTHER).get(0).m_22218_(), 1e-9);

        // The gun shows Confluence's own line at 9, the 4% base plus its 0.05, rather than an
        // attribute modifier line.
        assertEquals(List.of(gunCriticalLine("9")), tooltip(new ItemStack(GUN)));
        // With remapMobEffect off, critical boost keeps its 0.1 modifier on Confluence's
        // crit_chance.
        assertEquals(0.1D, boostEffect().getAttributeModifiers().get(confluenceCrit()).m_22218_(), 1e-9);
    }
}
