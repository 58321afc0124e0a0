/*
 * Checks that with every prefix switch in last_one_core-common.toml set to false, reforging, the
 * reforge history, drops and wand prefix attributes behave as Confluence does on its own. The
 * start method first writes the prefixes.json and attribute-replacement rules that PrefixJobsTest
 * uses, so the rule data exists and only the switches differ. It then starts one Host shared by
 * both tests. The first test drives the reforge menu and the reforge-check command on the server
 * player; the second uses a client player and screen, a drop event and a wand roll.
 */
package com.telteto.core.prefix;

import static com.telteto.core.prefix.TestItems.prefixName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import host.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.confluence.mod.client.gui.container.npc_screen.NPCReforgeScreen;
import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.common.menu.NPCReforgeMenu;
import org.confluence.mod.util.PrefixUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every prefix switch turned off in the TOML: Confluence's own behaviour comes back. */
class PrefixSwitchesOffTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Path config = Files.createDirectories(gameDir.resolve("config/last_one_core"));
        Files.writeString(config.resolve("prefixes.json"), PrefixJobsTest.PREFIXES);
        Files.writeString(config.resolve("prefix_attribute_replacements.json"), PrefixJobsTest.REPLACEMENTS);
        // clearUpgradedOnReforge and showNewPrefixInHistory are also false, so none of the mod's
        // reforge extras can hide the native result.
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [prefixSupport]
                enabled = false
                clearUpgradedOnReforge = false
                showNewPrefixInHistory = false
                [prefixOnDrop]
                enabled = false
                [prefixAttributeReplacement]
                enabled = false
                """);
        host = Host.start(gameDir);
    }

    @Test
    void prefixSupportOffReforgesNatively() {
        Player player = host.player();
        PrefixJobsTest.setMoney(player, 1000);
        NPCReforgeMenu menu = new NPCReforgeMenu(player);
        ItemStack blade = new ItemStack(TestItems.BLADE);
        // Marks the blade as upgraded, so the check after the reforge can show that the native
        // reforge keeps the flag.
        blade.m_41784_().m_128379_("upgraded", true);
        menu.setReforgeItem(blade);
        assertTrue(menu.m_6366_(player, 0));
        // The rolled prefix must be one of Confluence's own rollable MELEE prefixes for the blade;
        // the failure message is the name that was rolled.
        assertTrue(PrefixType.MELEE.getRollablePrefixes(blade).stream().map(ModPrefix::name).toList()
                .contains(prefixName(blade)), prefixName(blade));
        assertTrue(blade.m_41783_().m_128441_("upgraded"));

        // With prefix support off, the helmet gets Confluence's unreforgeable cost.
        menu.setReforgeItem(new ItemStack(TestItems.HELMET));
        assertEquals(PrefixUtils.UNREFORGEABLE_COST, menu.getCost());
        player.setItemSlot(EquipmentSlot.MAINHAND, blade);
        // The command reports on the main-hand item, so the blade is equipped first; its output
        // lines are joined into one string before matching.
        String report = String.join("", host.runCommand("lastone reforge-check"));
        assertTrue(report.contains(" | takeoverActive=false | ")
                && report.endsWith(" | blockingReason=prefixSupport.enabled is false in last_one_core-common.toml"), report);
    }

    @Test
    void historyDropAndAttributeSwitchesOffKeepConfluenceBehaviour() {
        // A client player is made, set as the client's player and given the menu as its open menu
        // before the screen is built.
        LocalPlayer local = new LocalPlayer(new Level(Level.OVERWORLD, true), new GameProfile(UUID.randomUUID(), "Client"));
        Minecraft.m_91087_().f_91074_ = local;
        PrefixJobsTest.setMoney(local, 1000);
        NPCReforgeMenu menu = new NPCReforgeMenu(local);
        local.f_36096_ = menu;
        menu.setReforgeItem(new ItemStack(TestItems.BLADE));
        NPCReforgeScreen screen = new NPCReforgeScreen(menu);
        // The click at (20, 20) must be handled, yet with showNewPrefixInHistory false the history
        // stays empty.
        assertTrue(screen.m_6375_(20, 20, 0));
        assertTrue(screen.getHistory().isEmpty());

        ItemStack dropped = new ItemStack(TestItems.BLADE);
        // An item entity joining the level acts as a drop; with prefixOnDrop off, no prefix is
        // rolled onto the stack.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(new ItemEntity(host.level(), 0, 64, 0, dropped), host.level(), false));
        assertNull(prefixName(dropped));

        ItemStack wand = new ItemStack(TestItems.WAND);
        // With attribute replacement off, the best wand prefix keeps Confluence's magic damage
        // modifier, looked up by its registry id.
        PrefixUtils.best(host.level().m_213780_(), wand);
        var magicDamage = BuiltInRegistries.f_256951_.get(ResourceLocation.m_135820_("confluence_magic_lib:generic.magic_damage"));
        assertTrue(PrefixUtils.getPrefix(wand).modifiers().get().containsKey(magicDamage));
    }
}
