/*
 * Drives configured prefix pools through rolls on inventory ticks, the Goblin Tinkerer's reforge
 * menu and screen, dropped item entities, display names, attribute replacement rules and the
 * lastone reforge-check report. One host starts with PREFIXES and REPLACEMENTS written to
 * config/last_one_core, and each test builds fresh TestItems stacks. Tests that change shared
 * state put it back: the language returns to en_us, and the test that deletes prefixes.json
 * rewrites and reloads it in a finally block. Money for the reforge menu is seeded through the
 * player's persistent data.
 */
package com.telteto.core.prefix;

import static com.telteto.core.prefix.TestItems.prefixName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import host.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.confluence.mod.client.gui.container.npc_screen.NPCReforgeScreen;
import org.confluence.mod.common.component.ValueComponent;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.menu.NPCReforgeMenu;
import org.confluence.mod.util.PrefixUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Configured prefix pools at work: rolls, the Goblin Tinkerer's reforge, drops, names, attribute replacement. */
class PrefixJobsTest {
    /**
     * The blades pool holds honed (tier 1, weight 3, a name per language), razor (tier 2, value
     * 1.5, one name) and Bad, which has no tier or modifiers. The armor pool holds lastone_plated
     * with an explicit key. The armor equipment type also lists a pool id, missing, that nothing
     * defines.
     */
    static final String PREFIXES = """
            {"version": 6,
             "pools": [
              {"id": "blades", "prefixType": "melee", "prefixes": [
                {"name": "honed", "tier": 1, "weight": 3, "displayName": {"en_us": "Honed", "zh_cn": "磨利"},
                 "modifiers": [{"attribute": "minecraft:generic.attack_damage", "amount": 0.1, "operation": "multiply_total"}]},
                {"name": "razor", "tier": 2, "value": 1.5, "displayName": "Razor"},
                {"name": "Bad"}]},
              {"id": "armor", "prefixType": "accessory", "prefixes": [
                {"name": "lastone_plated", "key": "armor_plated", "modifiers": [{"attribute": "minecraft:generic.armor", "amount": 1.0}]}]}],
             "equipmentTypes": [
              {"id": "swords", "tags": ["confluence:prefix_melee_only"], "excludeTags": ["confluence:unable_to_apply_prefix"], "pools": ["blades"]},
              {"id": "armor", "tags": ["forge:armors"], "pools": ["armor", "missing"]}]}
            """;
    /**
     * One rule: for testmod:wand, modifiers on the library magic damage attribute go to attack
     * damage instead.
     */
    static final String REPLACEMENTS = """
            {"version": 1, "rules": [{"items": ["testmod:wand"],
              "attributes": {"confluence_magic_lib:generic.magic_damage": "minecraft:generic.attack_damage"}}]}
            """;
    /**
     * Bad is left out: the reforge-check report expects three prefixes loaded in all and two in
     * the blades pool.
     */
    static final Set<String> BLADE_PREFIXES = Set.of("honed", "razor");

    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Path config = Files.createDirectories(gameDir.resolve("config/last_one_core"));
        Files.writeString(config.resolve("prefixes.json"), PREFIXES);
        Files.writeString(config.resolve("prefix_attribute_replacements.json"), REPLACEMENTS);
        host = Host.start(gameDir);
    }

    /**
     * The reforge menu reads the balance under NPCReforgeMenu.MONEY_TAG, so tests can set money
     * without other setup.
     */
    static void setMoney(Player player, long money) {
        player.getPersistentData().putLong(NPCReforgeMenu.MONEY_TAG, money);
    }

    @Test
    void inventoryItemGetsPrefixFromItsPool() {
        ItemStack blade = new ItemStack(TestItems.BLADE);
        host.player().m_150109_().f_35974_.set(3, blade);
        // Twenty ticks give the host the chance to roll a prefix for the stack, which is then read
        // in place.
        for (int tick = 0; tick < 20; tick++) {
            host.tick();
        }
        assertTrue(BLADE_PREFIXES.contains(prefixName(blade)), prefixName(blade));
    }

    @Test
    void goblinReforgeChargesRollsFromPoolAndClearsUpgraded() {
        Player player = host.player();
        setMoney(player, 1000);
        ItemStack blade = new ItemStack(TestItems.BLADE);
        blade.m_41784_().m_128379_("upgraded", true);
        blade.m_41784_().putString("engraving", "mine");
        NPCReforgeMenu menu = new NPCReforgeMenu(player);
        menu.setReforgeItem(blade);
        // Read before the click, so the balance check uses the cost quoted for the item as it was.
        int cost = menu.getCost();

        assertTrue(menu.m_6366_(player, 0));
        assertEquals(1000 - cost, menu.getAvailableMoney());
        assertTrue(BLADE_PREFIXES.contains(prefixName(blade)), prefixName(blade));
        // The reforge drops the upgraded flag but must keep unrelated tags such as engraving.
        assertFalse(blade.m_41783_().m_128441_("upgraded"));
        assertEquals("mine", blade.m_41783_().m_128461_("engraving"));
    }

    @Test
    void reforgeHistoryShowsTheNewPrefix() {
        // A client-side player in a client level becomes the current player, with this menu as its
        // open container, so the screen sees both.
        LocalPlayer local = new LocalPlayer(new Level(Level.OVERWORLD, true), new GameProfile(UUID.randomUUID(), "Client"));
        Minecraft.m_91087_().f_91074_ = local;
        setMoney(local, 1000);
        NPCReforgeMenu menu = new NPCReforgeMenu(local);
        local.f_36096_ = menu;
        ItemStack blade = new ItemStack(TestItems.BLADE);
        menu.setReforgeItem(blade);
        NPCReforgeScreen screen = new NPCReforgeScreen(menu);

        // The click at (20, 20) must be handled and leave exactly one history entry naming the
        // prefix now on the blade.
        assertTrue(screen.m_6375_(20, 20, 0));
        List<PrefixComponent> history = screen.getHistory();
        assertEquals(1, history.size());
        assertEquals(prefixName(blade), history.get(0).name());
    }

    @Test
    void droppedArmorGetsArmorPrefixOnceAndWearsIt() {
        ItemStack helmet = new ItemStack(TestItems.HELMET);
        ItemEntity drop = new ItemEntity(host.level(), 0, 64, 0, helmet);
        // Last argument false marks a fresh join, which rolls an armor prefix. lastone_plated is
        // the only one in the armor pool and adds armor 1 in the head slot only.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(drop, host.level(), false));
        assertEquals("lastone_plated", prefixName(helmet));
        var worn = helmet.getAttributeModifiers(EquipmentSlot.HEAD).get(Attributes.f_22284_);
        assertTrue(worn.stream().anyMatch(modifier -> modifier.m_22218_() == 1.0), worn.toString());
        assertTrue(helmet.getAttributeModifiers(EquipmentSlot.CHEST).isEmpty());

        // The same entity joining again (another dimension) is not rolled a second time.
        ItemStack other = new ItemStack(TestItems.HELMET);
        drop.setItem(other);
        // The entity was already handled, so the new helmet it carries stays without a prefix.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(drop, host.level(), false));
        assertNull(prefixName(other));
    }

    @Test
    void configuredPrefixShowsItsDisplayName() {
        ItemStack blade = new ItemStack(TestItems.BLADE);
        PrefixUtils.initPrefix(host.level().m_213780_(), blade);
        PrefixComponent prefix = PrefixUtils.getPrefix(blade);
        // razor's displayName is a single string, so it reads the same in both languages; honed
        // has one per language.
        Map<String, String> english = Map.of("honed", "Honed", "razor", "Razor");
        Map<String, String> chinese = Map.of("honed", "磨利", "razor", "Razor");
        try {
            assertEquals(english.get(prefix.name()), prefix.getName().getString());
            Minecraft.m_91087_().m_91102_().setSelected("zh_cn");
            assertEquals(chinese.get(prefix.name()), prefix.getName().getString());
        } finally {
            // Restores English so later tests that read names are unaffected.
            Minecraft.m_91087_().m_91102_().setSelected("en_us");
        }
    }

    @Test
    void newPrefixAttributesAreReplacedPerRules() {
        ItemStack wand = new ItemStack(TestItems.WAND);
        // best gives the wand a top-tier prefix. Under REPLACEMENTS, its magic damage modifiers
        // must appear as attack damage.
        PrefixUtils.best(host.level().m_213780_(), wand);
        var modifiers = PrefixUtils.getPrefix(wand).modifiers().get();
        var magicDamage = BuiltInRegistries.f_256951_.get(ResourceLocation.m_135820_("confluence_magic_lib:generic.magic_damage"));
        assertTrue(modifiers.containsKey(Attributes.ATTACK_DAMAGE), modifiers.toString());
        assertFalse(modifiers.containsKey(magicDamage), modifiers.toString());
    }

    @Test
    void reforgeCheckReportsTheHeldItem() {
        Player player = host.player();
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        // With an empty main hand, the command answers with a single message asking the player to
        // hold an item first.
        assertEquals(List.of("请先手持要检查的物品，再执行 /lastone reforge-check"), host.runCommand("lastone reforge-check"));

        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(TestItems.BLADE));
        String report = String.join("", host.runCommand("lastone reforge-check"));
        // For the blade, native and configured types are both MELEE, and the swords rule matches
        // with two blades prefixes. The totals are two rules and three prefixes from the local
        // file.
        assertTrue(report.startsWith("item=testmod:blade | prefixSupport.enabled=true | takeoverActive=true"
                + " | nativeType=MELEE | configuredType=MELEE | matchedRules=[swords(pool=blades,priority=0,type=MELEE,prefixes=2)]"
                + " | inUnableToApplyPrefixTag=false | rulesLoaded=2 | prefixesLoaded=3 | definitionsFrom=local file"), report);
        assertTrue(report.endsWith(" | blockingReason=none (this mod allows the reforge; Confluence or the menu data is the next thing to check)"), report);
    }

    @Test
    void excludedItemsStayOutOfThePools() {
        Player player = host.player();
        setMoney(player, 1000);
        NPCReforgeMenu menu = new NPCReforgeMenu(player);
        ItemStack rock = new ItemStack(TestItems.ROCK);
        menu.setReforgeItem(rock);
        // The rock is in confluence:unable_to_apply_prefix, which the swords rule excludes. So the
        // menu quotes UNREFORGEABLE_COST, refuses the click, keeps the balance at 1000 and adds no
        // prefix.
        assertEquals(PrefixUtils.UNREFORGEABLE_COST, menu.getCost());
        assertFalse(menu.m_6366_(player, 0));
        assertNull(prefixName(rock));
        assertEquals(1000, menu.getAvailableMoney());

        player.setItemSlot(EquipmentSlot.MAINHAND, rock);
        String report = String.join("", host.runCommand("lastone reforge-check"));
        assertTrue(report.contains(" | takeoverActive=false | nativeType=MELEE | configuredType=<none> | matchedRules=[]"
                + " | inUnableToApplyPrefixTag=true | "), report);
        assertTrue(report.contains(" | blockingReason=no equipment rule matched this item"), report);
    }

    /** Rolled again, the same prefix leaves the same value and cost. */
    @Test
    void bestRollTakesTheTopTierAndItsValueSetsThePrice() {
        ItemStack blade = new ItemStack(TestItems.BLADE);
        NPCReforgeMenu menu = new NPCReforgeMenu(host.player());
        for (int roll = 0; roll < 2; roll++) {
            // Razor, tier 2, is the top tier. A second best roll onto the same prefix must leave
            // value 75 and cost 25 unchanged rather than compounding.
            PrefixUtils.best(host.level().m_213780_(), blade);
            assertEquals("razor", prefixName(blade));
            menu.setReforgeItem(blade);
            assertEquals(75, ValueComponent.getValue(blade, 0, true));
            assertEquals(25, menu.getCost()); // a third of 50 coins times value 1.5
        }
    }

    /** The armor pool written when prefixes.json is missing raises a dropped armor piece's value. */
    @Test
    void generatedArmorPrefixRaisesTheArmorValue() throws Exception {
        Path file = gameDir.resolve("config/last_one_core/prefixes.json");
        // Deleting the file and reloading makes the registry fall back to its generated pools. A
        // helmet dropped afterwards must get a lastone_ prefix and a value above 50.
        Files.delete(file);
        try {
            PrefixDefinitionRegistry.loadAndRegister();
            ItemStack greaves = new ItemStack(TestItems.HELMET);
            MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(new ItemEntity(host.level(), 0, 64, 0, greaves), host.level(), false));
            assertTrue(prefixName(greaves).startsWith("lastone_"), prefixName(greaves));
            int value = ValueComponent.getValue(greaves, 0, true);
            assertTrue(value > 50, String.valueOf(value));
        } finally {
            // Writes PREFIXES back and reloads, so the other tests see the configured pools again.
            Files.writeString(file, PREFIXES);
            PrefixDefinitionRegistry.loadAndRegister();
        }
    }

    @Test
    void dropsLoadedFromDiskOrOnTheClientAreNotRolled() {
        ItemStack fromDisk = new ItemStack(TestItems.HELMET);
        // A join flagged true (loaded from disk) and a join into a client level must both leave
        // the helmet without a prefix.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(new ItemEntity(host.level(), 0, 64, 0, fromDisk), host.level(), true));
        Level client = new Level(Level.OVERWORLD, true);
        ItemStack onClient = new ItemStack(TestItems.HELMET);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(new ItemEntity(client, 0, 64, 0, onClient), client, false));
        assertNull(prefixName(fromDisk));
        assertNull(prefixName(onClient));
    }

    @Test
    void refusedItemIsExplainedOnceInTheServerLog() {
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        // stderr is captured while the stick is set twice; only the first refusal should be
        // explained.
        try {
            NPCReforgeMenu menu = new NPCReforgeMenu(host.player());
            menu.setReforgeItem(new ItemStack(TestItems.STICK));
            menu.setReforgeItem(new ItemStack(TestItems.STICK));
        } finally {
            System.setErr(stderr);
        }
        String text = log.toString(StandardCharsets.UTF_8);
        // split with limit -1 gives one more piece than there are matches, so 2 means the report
        // line appears exactly once.
        assertEquals(2, text.split("item=testmod:stick \\| prefixSupport.enabled=true", -1).length, text);
    }
}
