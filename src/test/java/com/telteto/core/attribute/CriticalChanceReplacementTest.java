/*
 * Runs with the default config, under which last_one:crit_chance exists and becomes the target for
 * Confluence's crit chance. Before the start it registers a gun, a summon staff and two charms,
 * and ties the staff and gun to Confluence's summon-only and ranged-only tags. It also gives one
 * charm a +0.03 Magic Lib crit modifier and writes a prefix file with one custom summon prefix.
 * The tests follow each crit source onto the target at x100: held items, Celestial Shell, the
 * boost effect, stored and reforged prefixes, and gun shots. Summon weapons keep Magic Lib's
 * attributes. The hold() helper changes the main hand and ticks.
 */
package com.telteto.core.attribute;

import static com.telteto.core.attribute.CriticalChanceFixtures.attribute;
import static com.telteto.core.attribute.CriticalChanceFixtures.boostEffect;
import static com.telteto.core.attribute.CriticalChanceFixtures.id;
import static com.telteto.core.attribute.CriticalChanceFixtures.line;
import static com.telteto.core.attribute.CriticalChanceFixtures.magicLibCrit;
import static com.telteto.core.attribute.CriticalChanceFixtures.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Multimap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import host.Host;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.confluence.lib.common.LibAttributes;
import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.common.init.ModDataComponentTypes;
import org.confluence.mod.common.item.gun.BaseGun;
import org.confluence.mod.common.item.gun.definition.GunDefinition;
import org.confluence.mod.common.item.summon.SummonerWeaponItem;
import org.confluence.mod.common.menu.NPCReforgeMenu;
import org.confluence.mod.common.summoner.minion.Minion;
import org.confluence.mod.util.PrefixUtils;
import org.confluence.terra_curio.common.item.curio.BaseCurioItem;
import org.confluence.terra_curio.common.item.curio.combat.CelestialShell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mesdag.portlib.diff.IPortItemStack;
import org.mesdag.portlib.wrapper.common.extensions.IPortItemStackExtension;
import org.mesdag.portlib.wrapper.world.entity.PortEquipmentSlotGroup;
import org.mesdag.portlib.wrapper.world.item.component.PortItemAttributeModifiers;

/** Default config; the pack's last_one mod registers last_one:crit_chance, so Confluence's crit chance moves there. */
class CriticalChanceReplacementTest {
    /**
     * Not final: it can only be looked up after Host.start, in start().
     */
    static Attribute TARGET;
    /**
     * A bare gun with 0.05 crit chance in its definition; its tooltip shows this as 5.
     */
    static final BaseGun GUN = new BaseGun(new GunDefinition(0.05F));
    /**
     * Base summon damage 10.0. The custom prefix's multiply_total 0.2 makes minions deal 10 × 1.2
     * = 12.
     */
    static final SummonerWeaponItem STAFF = new SummonerWeaponItem(10.0F);
    static final Item CHARM = new Item(new Item.Properties());
    /**
     * Given its modifiers only inside a test, after the start, so nothing the start did has
     * touched them.
     */
    static final Item TWIN_CHARM = new Item(new Item.Properties());

    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        BuiltInRegistries.ITEM.register(id("test", "gun"), GUN);
        BuiltInRegistries.ITEM.register(id("test", "staff"), STAFF);
        BuiltInRegistries.ITEM.register(id("test", "charm"), CHARM);
        BuiltInRegistries.ITEM.register(id("test", "twin_charm"), TWIN_CHARM);
        // The staff's tag matches the prefix file's "summon" equipment type. The gun's tag lets
        // ranged native prefixes, and the reforge, apply to it.
        BuiltInRegistries.ITEM.bindTags(Map.of(TagKey.m_203882_(Registries.f_256913_, id("confluence", "prefix_summon_only")), List.of(STAFF),
                TagKey.m_203882_(Registries.f_256913_, id("confluence", "prefix_ranged_only")), List.of(GUN)));
        // Granted before the start, so the charm's modifier exists when the host starts.
        CriticalChanceFixtures.grantMagicLibCrit(CHARM);
        // One summon pool with lastone_swift: summon damage multiply_total 0.2, and Magic Lib crit
        // +0.04 with no operation given.
        Files.writeString(Files.createDirectories(gameDir.resolve("config/last_one_core")).resolve("prefixes.json"), """
                {"version": 6,
                 "pools": [{"id": "summon", "prefixType": "summon", "prefixes": [
                   {"name": "lastone_swift", "tier": 1, "modifiers": [
                     {"attribute": "confluence_magic_lib:player.summon_damage", "amount": 0.2, "operation": "multiply_total"},
                     {"attribute": "confluence_magic_lib:generic.critical_chance", "amount": 0.04}]}]}],
                 "equipmentTypes": [{"id": "summon", "tags": ["confluence:prefix_summon_only"], "pools": ["summon"]}]}
                """);
        host = Host.start(gameDir);
        // Looked up after the start; a null here would make every equality with TARGET below fail.
        TARGET = attribute("last_one", "crit_chance");
    }

    /** Magic Lib's getter hands out the target, and players carry it. */
    @Test
    void magicLibAndPlayersUseTheTarget() {
        // m_203334_ on the getter's holder must be the target, not Magic Lib's own attribute.
        assertEquals(TARGET, LibAttributes.getCriticalChance().m_203334_());
        assertNotNull(host.player().m_21051_(TARGET));
    }

    /** A held item's PortLib crit chance is rewritten onto the target (x100) and reaches the player. */
    @Test
    void heldItemCriticalChanceLandsOnTheTarget() {
        ItemStack charm = new ItemStack(CHARM);
        PortItemAttributeModifiers.Entry entry = IPortItemStackExtension.of(charm).getPortAttributeModifiers().modifiers().get(0);
        assertEquals(TARGET, entry.attribute().m_203334_());
        // 0.03 on Magic Lib becomes 0.03 × 100 = 3.0 on the target.
        assertEquals(3.0D, entry.modifier().amount(), 1e-9);

        hold(charm);
        // 3.0 on the target and 0.0 on Magic Lib's attribute, so the modifier is moved rather than
        // added twice.
        assertEquals(3.0D, host.player().m_21133_(TARGET), 1e-9);
        assertEquals(0.0D, host.player().m_21133_(magicLibCrit()), 1e-9);
        hold(ItemStack.f_41583_);
        // Emptying the hand must take the 3.0 away again.
        assertEquals(0.0D, host.player().m_21133_(TARGET), 1e-9);

        // Two crit modifiers that the start did not rewrite both move when the item is held.
        CriticalChanceFixtures.grantMagicLibCrit(TWIN_CHARM, 0.03D, 0.02D);
        hold(new ItemStack(TWIN_CHARM));
        // 0.03 + 0.02 = 0.05, times 100 = 5.0, so both entries move, not just the first.
        assertEquals(5.0D, host.player().m_21133_(TARGET), 1e-9);
        hold(ItemStack.f_41583_);
    }

    @Test
    void celestialShellNightBonusGoesToTheTarget() {
        Multimap<Attribute, AttributeModifier> night = new CelestialShell(new BaseCurioItem.Builder())
                .getAttributeModifiers(ItemStack.f_41583_, true);
        assertFalse(night.containsKey(magicLibCrit()));
        // The night bonus is 0.02 × 100 = 2.0, and Magic Lib's key is gone from the map.
        assertEquals(2.0D, night.get(TARGET).iterator().next().m_22218_(), 1e-9);
    }

    @Test
    void confluenceEffectCriticalChanceMovesToTheTarget() {
        Map<Attribute, AttributeModifier> modifiers = boostEffect().getAttributeModifiers();
        // The target is the only key, so Confluence's crit chance no longer appears in the
        // effect's map.
        assertEquals(List.of(TARGET), List.copyOf(modifiers.keySet()));
        // 0.1 × 100 = 10.0.
        assertEquals(10.0D, modifiers.get(TARGET).m_22218_(), 1e-9);
        // 15 rather than 10 at amplifier 1 shows that the level curve, looked up by modifier,
        // follows the rebuilt modifier.
        assertEquals(15.0D, boostEffect().getAttributeModifierValue(1, modifiers.get(TARGET)), 1e-9); // level II
    }

    /** A prefix stored on Magic Lib's crit chance (an older stack) reads, and is stored back, on the target. */
    @Test
    void storedConfluencePrefixCriticalChanceReadsOnTheTarget() {
        ItemStack gun = CriticalChanceFixtures.withStoredKeen(new ItemStack(GUN));
        PrefixComponent read = PrefixUtils.getPrefix(gun);
        assertEquals(List.of(TARGET), List.copyOf(read.modifiers().get().keySet()));
        // The stored 0.03 reads as 3.0.
        assertEquals(3.0D, read.modifiers().get().get(TARGET).get(0).m_22218_(), 1e-9);
        // What the stack now holds equals what was read, so reading also stores the moved prefix
        // back.
        assertEquals(read, IPortItemStack.of(gun).get(ModDataComponentTypes.PREFIX));
        // The 4.0 passed in plus the prefix's 3.0 gives 7.0.
        assertEquals(7.0D, PrefixUtils.heldItemContribution(gun, 4.0D, TARGET), 1e-9);
    }

    @Test
    void summonWeaponKeepsNativePrefixAttributes() {
        ItemStack staff = new ItemStack(STAFF);
        // A native prefix on a summon weapon: its keys stay summon damage and Magic Lib crit, in
        // that order.
        PrefixUtils.setAndUpdate(staff, PrefixType.SUMMON, ModPrefix.Native.FABLED);
        assertEquals(List.of(summonDamage(), magicLibCrit()), List.copyOf(PrefixUtils.getPrefix(staff).modifiers().get().keySet()));
        // Operation 2 lines, so 0.15 and 0.05 show as percentages 15 and 5.
        assertEquals(List.of(line(2, "15", summonDamage()), line(2, "5", magicLibCrit())), tooltip(staff));
    }

    /** A custom prefix on a summon weapon: its minions, summon damage, PortLib modifiers and tooltip line. */
    @Test
    void summonWeaponWithCustomPrefix() {
        ItemStack staff = new ItemStack(STAFF);
        // Seed 1 rolls the file's lastone_swift; the minion's prefix name below is the pool id
        // joined to that name.
        PrefixUtils.random(RandomSource.create(1L), staff);
        Minion minion = STAFF.createMinion(host.player(), staff);
        // 10 × (1 + 0.2) = 12.
        assertEquals(12.0F, minion.getDamage(), 1e-6F);
        assertEquals("summon_lastone_swift", minion.getPrefix().name());
        // The prefix's summon damage shows up as the first PortLib entry of the stack, bound to
        // the main hand.
        PortItemAttributeModifiers.Entry entry = IPortItemStackExtension.of(staff).getPortAttributeModifiers().modifiers().get(0);
        assertEquals(summonDamage(), entry.attribute().m_203334_());
        assertEquals(PortEquipmentSlotGroup.MAINHAND, entry.slot());
        List<Component> lines = tooltip(staff);
        // 0.2 shows as 20 with operation 2.
        assertEquals(line(2, "20", summonDamage()), lines.get(0));
        // On a summon weapon the custom 0.04 crit stays on Magic Lib's attribute, unscaled.
        assertEquals(0.04D, PrefixUtils.getPrefix(staff).modifiers().get().get(magicLibCrit()).get(0).m_22218_(), 1e-9);
        assertTrue(lines.contains(line(2, "4", magicLibCrit())), lines.toString());

        // Held, PortLib puts the prefix's modifier on the player: the minions count it once.
        hold(staff);
        // Reads 1.2 with the staff held, so the prefix's 0.2 multiply_total is on the player.
        assertEquals(1.2D, host.player().m_21133_(summonDamage()), 1e-9);
        // Still 12, not 10 × 1.2 × 1.2 = 14.4.
        assertEquals(12.0F, STAFF.getSummonDamage(host.player(), staff), 1e-6F);
        hold(ItemStack.f_41583_);
    }

    /** A native prefix rolled at the Goblin Tinkerer: its crit chance x100 on the target, its cost as without the takeover. */
    @Test
    void goblinReforgeStoresNativeCriticalChanceOnTheTarget() {
        // The cost each native ranged prefix must show once rolled; a rolled name missing from
        // this map makes the cost check compare against null.
        Map<String, Integer> costsWithoutTakeover = Map.of("keen", 18, "superior", 22, "godly", 26, "damaged", 12,
                "broken", 8, "unreal", 26, "sighted", 22, "awful", 12);
        // Enough money for the reforge to go ahead.
        host.player().getPersistentData().putLong(NPCReforgeMenu.MONEY_TAG, 1000);
        NPCReforgeMenu menu = new NPCReforgeMenu(host.player());
        ItemStack gun = new ItemStack(GUN);
        menu.setReforgeItem(gun);
        // m_6366_ with 0 triggers the reforge and must report true.
        assertTrue(menu.m_6366_(host.player(), 0));
        PrefixComponent prefix = PrefixUtils.getPrefix(gun);
        // Finds the native prefix by name to learn its crit chance before scaling.
        ModPrefix.Native rolled = (ModPrefix.Native) ModPrefix.ID_MAP.values().stream()
                .filter(native_ -> native_.name().equals(prefix.name())).findFirst().orElseThrow();
        // The target's modifiers are summed and compared with criticalChance × 100; the 1e-4
        // tolerance covers float-to-double rounding.
        assertEquals(rolled.criticalChance() * 100.0D, prefix.modifiers().get().get(TARGET).stream()
                .mapToDouble(AttributeModifier::m_22218_).sum(), 1e-4);
        assertEquals(costsWithoutTakeover.get(prefix.name()), menu.getCost());
    }

    /** The gun's own critical chance is the target attribute, and a shot reads it back. */
    @Test
    void gunCriticalChanceIsTheTargetAttribute() {
        ItemStack gun = new ItemStack(GUN);
        // The gun's own crit is a modifier line on the target: operation 0, shown as 5.
        assertEquals(List.of(line(0, "5", TARGET)), tooltip(gun));
        hold(gun);
        assertEquals(5.0D, host.player().m_21133_(TARGET), 1e-6);
        // An extra +10 on the target shows whether a shot reads the live attribute.
        AttributeModifier other = new AttributeModifier(UUID.randomUUID(), "other", 10.0D, AttributeModifier.Operation.ADDITION);
        host.player().m_21051_(TARGET).addTransientModifier(other);
        // 5 + 10 = 15 on the target, divided by 100, gives the 0.15 a shot carries.
        assertEquals(0.15F, GUN.shoot(host.player()).getCritical(), 1e-6F);
        // Removed by its id, so later tests start from the gun's value alone.
        host.player().m_21051_(TARGET).m_22120_(other.m_22209_());

        // A prefixed gun fires with its prefix's crit chance too.
        ItemStack sighted = new ItemStack(GUN);
        PrefixUtils.setAndUpdate(sighted, PrefixType.RANGED, ModPrefix.Native.SIGHTED);
        hold(sighted);
        // 0.08, above the bare gun's 0.05, so the shot includes the prefix's crit chance.
        assertEquals(0.08F, GUN.shoot(host.player()).getCritical(), 1e-6F);
        hold(ItemStack.f_41583_);
    }

    /**
     * The stack is set, then the host ticks once, so the next assertions see the player after the
     * change.
     */
    static void hold(ItemStack stack) {
        host.player().setItemSlot(EquipmentSlot.MAINHAND, stack);
        host.tick();
    }

    /**
     * Magic Lib's summon damage, which summon weapons keep.
     */
    static Attribute summonDamage() {
        return attribute("confluence_magic_lib", "player.summon_damage");
    }
}
