/*
 * Checks rarity remapping with the user's Legendary and Mythical colours. A prefix's tier moves a
 * stack's rarity up or down six ranks, from Common to Mythical. The final rarity then drives the
 * tooltip name colour, Confluence's rarity label and colour, and the ItemBorders border. The start
 * method writes the TOML, starts one Host and registers three items; item, prefixed and color are
 * also used by the other rarity tests.
 */
package com.telteto.core.rarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.anthonyhilyard.itemborders.ItemBordersConfig;
import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import net.minecraft.ChatFormatting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.confluence.lib.common.component.ModRarity;
import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.util.PrefixUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rarity remapping on, with the Legendary and Mythical colours a user set. */
class RarityRemappingTest {
    /**
     * Matches legendaryColor in the TOML; MYTHICAL matches mythicalColor, which is written without
     * '#' and in lower case, so both spellings of a hex colour are exercised.
     */
    static final int LEGENDARY = 0xFF8000;
    static final int MYTHICAL = 0x00E0A0;

    @TempDir
    static Path gameDir;
    static Host host;
    static Item rareSword;
    static Item epicSword;
    static Item trinket;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/last_one_core-common.toml"), """
                [rarityRemapping]
                legendaryColor = "#FF8000"
                mythicalColor = "00e0a0"
                """);
        host = Host.start(gameDir);
        rareSword = item("rare_sword", Rarity.RARE, "prefix_melee_only");
        epicSword = item("epic_sword", Rarity.EPIC, "prefix_melee_only");
        trinket = item("trinket", Rarity.COMMON, null);
    }

    /**
     * Registers a one-per-stack item with the given vanilla rarity as test:name; a non-null
     * confluenceTag binds the item to confluence:<tag>, while null leaves it with no tag.
     */
    static Item item(String name, Rarity rarity, String confluenceTag) {
        Item item = new Item(new Item.Properties().stacksTo(1).rarity(rarity));
        var holder = BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("test", name), item);
        if (confluenceTag != null) {
            holder.bindTags(List.of(TagKey.m_203882_(Registries.f_256913_,
                    ResourceLocation.fromNamespaceAndPath("confluence", confluenceTag))));
        }
        return item;
    }

    /** A stack of the item with the prefix Confluence gave it as a prefix of the type (none when null). */
    static ItemStack prefixed(Item item, PrefixType type, ModPrefix prefix) {
        ItemStack stack = new ItemStack(item);
        if (prefix != null) {
            PrefixUtils.setAndUpdate(stack, type, prefix);
        }
        return stack;
    }

    /**
     * Gives the style's colour as an RGB int, or null when the style sets no colour, so uncoloured
     * lines can be asserted as null.
     */
    static Integer color(Style style) {
        TextColor color = style.m_131135_();
        return color == null ? null : color.m_131265_();
    }

    /**
     * Applies the stack's rarity style to an empty style, giving the colour that rarity paints
     * text in.
     */
    static Integer rarityColor(ItemStack stack) {
        return color(stack.m_41791_().getStyleModifier().apply(Style.f_131099_));
    }

    @Test
    void finalRarityStepsFromTheItemRarityByThePrefixTier() {
        // From the RARE item rarity: no prefix keeps RARE, KEEN moves one rank up to EPIC, and
        // DAMAGED moves one rank down to UNCOMMON.
        assertSame(Rarity.RARE, prefixed(rareSword, PrefixType.MELEE, null).m_41791_());
        assertSame(Rarity.EPIC, prefixed(rareSword, PrefixType.MELEE, ModPrefix.Native.KEEN).m_41791_());
        assertSame(Rarity.UNCOMMON, prefixed(rareSword, PrefixType.MELEE, ModPrefix.Native.DAMAGED).m_41791_());

        // SUPERIOR moves two ranks: RARE, the third rank, plus 2 is the fifth, Legendary; EPIC
        // plus 2 is Mythical; each is painted in its TOML colour.
        ItemStack legendary = prefixed(rareSword, PrefixType.MELEE, ModPrefix.Native.SUPERIOR);
        assertEquals("LAST_ONE_CORE_LEGENDARY", legendary.m_41791_().name());
        assertEquals(LEGENDARY, rarityColor(legendary));

        ItemStack mythical = prefixed(epicSword, PrefixType.MELEE, ModPrefix.Native.SUPERIOR);
        assertEquals("LAST_ONE_CORE_MYTHICAL", mythical.m_41791_().name());
        assertEquals(MYTHICAL, rarityColor(mythical));
    }

    /** The name line, as Minecraft and Confluence build it (prefix part in its own colour), takes the final colour. */
    @Test
    void tooltipNameTakesTheFinalRarityColour() {
        ItemStack stack = prefixed(rareSword, PrefixType.MELEE, ModPrefix.Native.SUPERIOR);
        // Built as Minecraft and Confluence build it: an empty root styled aqua and italic,
        // holding the prefix name in green and then the rest of the name.
        Component name = Component.m_237113_("")
                .m_7220_(PrefixUtils.getPrefix(stack).getName().m_6270_(Style.f_131099_.m_178520_(0x55FF55)))
                .m_7220_(Component.m_237113_(" Sword"))
                .m_6270_(Style.f_131099_.m_178520_(0x55FFFF).m_131157_(ChatFormatting.ITALIC));
        List<Component> lines = new ArrayList<>(List.of(name, Component.m_237113_("8 Melee Damage")));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, host.player(), lines));

        Component shown = lines.get(0);
        // The root keeps italic but its colour becomes Legendary, and each child part is
        // recoloured too, since the green prefix part's own colour would otherwise win over the
        // root's.
        assertEquals(Style.f_131099_.m_178520_(LEGENDARY).m_131157_(ChatFormatting.ITALIC), shown.m_7383_());
        for (Component part : shown.m_7360_()) {
            assertEquals(LEGENDARY, color(part.m_7383_()), part.toString());
        }
        // Only colours change: the text is the same, and the second line, which had no colour,
        // still has none.
        assertEquals("prefix.confluence.superior Sword", shown.getString());
        assertEquals(null, color(lines.get(1).m_7383_()));

        // The render-time GatherComponents event gets the original name again; the first element
        // must come out Legendary, and the second must be the very same object.
        List<Either<FormattedText, TooltipComponent>> elements =
                new ArrayList<>(List.of(Either.left(name), Either.left(lines.get(1))));
        MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(stack, elements));
        assertEquals(LEGENDARY, color(((Component) elements.get(0).left().orElseThrow()).m_7383_()));
        assertSame(lines.get(1), elements.get(1).left().orElseThrow());
    }

    /** Confluence's rarity label and its prefix colouring follow the final rarity, not the item's. */
    @Test
    void confluenceRarityAndColourFollowTheFinalRarity() {
        ItemStack stack = prefixed(epicSword, PrefixType.MELEE, ModPrefix.Native.SUPERIOR);
        // Confluence's rarity lookup on the Mythical stack yields a ModRarity named
        // last_one_core_mythical with the user's colour.
        assertEquals(new ModRarity("last_one_core_mythical", MYTHICAL), ModRarity.getRarity(stack, false));
        assertEquals(MYTHICAL, color(ModRarity.withColor(stack, Style.f_131099_)));

        // The prototype colour 0xFF2864 is not used: with no prefix the relic's final rarity is
        // RARE, so the colour is RARE's 0x55FFFF.
        Item relic = item("master_relic", Rarity.RARE, null);
        ModRarity.setPrototype(relic, new ModRarity("master", 0xFF2864));
        assertEquals(0x55FFFF, color(ModRarity.withColor(new ItemStack(relic), Style.f_131099_)));
    }

    @Test
    void itemBordersDrawsTheFinalRarityColour() {
        ItemStack stack = prefixed(rareSword, PrefixType.MELEE, ModPrefix.Native.SUPERIOR);
        TextColor legendary = TextColor.m_131266_(LEGENDARY);
        // Both border colours are Legendary; the empty stack falls back to white, the default
        // colour.
        assertEquals(Pair.of(legendary, legendary), ItemBordersConfig.getInstance().getBorderColorForItem(stack));
        TextColor white = TextColor.m_131266_(0xFFFFFF);
        assertEquals(Pair.of(white, white), ItemBordersConfig.getInstance().getBorderColorForItem(ItemStack.f_41583_));
    }

    /** Ranks stop at Common and Mythical; a rarity outside the six ranks (another mod's) is left alone. */
    @Test
    void ranksAreClampedAndUnrankedRaritiesKept() {
        // Common is the floor: DULL on a Common trinket leaves it Common, and GODLY on the Epic
        // sword gives Mythical, the top rank.
        assertSame(Rarity.COMMON, prefixed(trinket, PrefixType.MELEE, ModPrefix.Native.DULL).m_41791_());
        assertEquals("LAST_ONE_CORE_MYTHICAL",
                prefixed(epicSword, PrefixType.UNIVERSAL, ModPrefix.Native.GODLY).m_41791_().name());

        // A rarity made by another mod is not one of the six ranks, so KEEN leaves it as it is.
        Rarity other = Rarity.create("OTHER_MOD_RARITY", style -> style.m_178520_(0x123456));
        ItemStack stack = prefixed(item("relic", other, null), PrefixType.MELEE, ModPrefix.Native.KEEN);
        assertSame(other, stack.m_41791_());
    }

    /**
     * A prefix outside the item's configured pools steps by Confluence's own tier, with the old quality
     * equivalents (melee Legendary, ranged Unreal, magic Mythical 4 steps; Godly, Fabled 3); a stack marked
     * as taking no prefix does not step.
     */
    @Test
    void prefixOutsideConfiguredPoolsUsesConfluenceTier() {
        // The untagged trinket starts at Common: KEEN moves it to Uncommon, melee LEGENDARY moves
        // it four ranks to Legendary, and GODLY moves it three ranks to Epic.
        assertSame(Rarity.UNCOMMON, prefixed(trinket, PrefixType.MELEE, ModPrefix.Native.KEEN).m_41791_());
        assertEquals("LAST_ONE_CORE_LEGENDARY",
                prefixed(trinket, PrefixType.MELEE, ModPrefix.Native.LEGENDARY).m_41791_().name());
        assertSame(Rarity.EPIC, prefixed(trinket, PrefixType.UNIVERSAL, ModPrefix.Native.GODLY).m_41791_());
        ItemStack none = new ItemStack(trinket);
        // The stack is marked as taking no prefix, so it gets no step and stays Common.
        PrefixUtils.unknown(none);
        assertSame(Rarity.COMMON, none.m_41791_());
    }
}
