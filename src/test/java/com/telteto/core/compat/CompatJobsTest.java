/*
 * Runs every compat feature on one shared host with default config and all mods present, with a
 * joined client and Dungeons Perspective on. Each test builds input through CompatPlay (recipes,
 * particle JSON, key state, summoner info, damage factors) and checks the visible result. The
 * tests share the host, the client and CompatPlay's static factors, so a test that changes shared
 * state puts it back in a finally block. layout turns EMI widgets into strings, so a whole recipe
 * screen can be compared in one assertion.
 */
package com.telteto.core.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cleannrooster.dungeons_iso.api.DungeonsPerspectiveApi;
import com.mojang.datafixers.util.Either;

import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.WidgetHolder;
import dev.emi.emi.jemi.impl.JemiRecipeSlot;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import host.Host;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.phys.Vec3;

import org.confluence.lib.common.recipe.AmountIngredient;
import org.confluence.lib.common.recipe.EitherAmountRecipe4x;
import org.confluence.lib.common.recipe.EnvironmentEitherAmountRecipe4x;
import org.confluence.lib.common.recipe.EnvironmentEitherAmountRecipe4x.Environment;
import org.confluence.mod.common.init.ModRecipes;
import org.confluence.mod.common.summoner.network.SummonerBatchedInfoPayload;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mesdag.portlib.wrapper.world.item.crafting.PortShapedRecipePattern;
import org.mesdag.thr_dim_particle.client.impl.TDParticleAppearance;

/** The fixes for other mods at work with their default settings, every mod present, Dungeons Perspective on. */
class CompatJobsTest {
    @TempDir
    static Path gameDir;
    static Host host;
    static LocalPlayer client;
    /**
     * Plain items used only as recipe ingredients and output. The assertions read slot positions
     * and amounts, never the item.
     */
    static final Item SILK = new Item(new Item.Properties());
    static final Item ROBE = new Item(new Item.Properties());

    @BeforeAll
    static void start() {
        host = Host.start(gameDir);
        client = CompatPlay.joinClient(host);
        DungeonsPerspectiveApi.setEnabled(true);
    }

    @Test
    void emiShowsConfluenceWorkbenchRecipesNatively() {
        // A 4-cell grid backs a 2x2 pattern, read row by row. Cell 0 asks for 3 silk through
        // AmountIngredient, cell 3 for one silk, and cells 1 and 2 stay empty.
        NonNullList<Ingredient> grid = NonNullList.withSize(4, Ingredient.EMPTY);
        grid.set(0, new AmountIngredient(Ingredient.of(SILK), 3));
        grid.set(3, Ingredient.of(SILK));
        // A loom recipe whose Either holds the shaped pattern on its left side, with a water
        // environment.
        EmiRegistry registry = CompatPlay.emi(new EnvironmentEitherAmountRecipe4x<>(id("robe"), ModRecipes.LOOM_TYPE.get(),
                Either.left(new PortShapedRecipePattern(2, 2, grid, false)), new ItemStack(ROBE),
                new Environment(List.of(ResourceLocation.fromNamespaceAndPath("minecraft", "water")))));

        // The plugin registers these five workstations in this order; the hardmode anvil holds 2
        // entries. List equality makes both the order and the counts part of the check.
        assertEquals(List.of("confluence:heavy_work_bench=1", "confluence:sawmill=1", "confluence:solidifier=1",
                "confluence:loom=1", "confluence:hardmode_anvil=2"), registry.getWorkstations().entrySet().stream()
                .map(entry -> entry.getKey().getId() + "=" + entry.getValue().size()).toList());
        EmiRecipe recipe = registry.getRecipes().get(0);
        // Slots sit 18 px apart from 5,4. Cell 3 is column 1, row 1, so it lands at 5+18, 4+18 =
        // 23,22 with amount 1, and cell 0 shows x3. Empty cells give no slot widget. The single
        // tooltip line covers the whole 144x80 background.
        assertEquals(List.of("confluence:textures/gui/loom.png 0,0 144x80", "slot 5,4 x3", "slot 23,22 x1",
                "output 116,32 x1", "tooltip 1 0,0 144x80"), layout(recipe));
        // Only the loom recipe was passed in, so exactly one EMI recipe comes out.
        assertEquals(1, registry.getRecipes().size());
    }

    /** A recipe that cannot be read is skipped alone; a symmetrical pattern is mirrored. */
    @Test
    void emiRecipeRules() {
        // A one-row pattern two cells wide, with silk in cell 0 only; the pattern is built with
        // its mirror flag set to true.
        NonNullList<Ingredient> row = NonNullList.withSize(2, Ingredient.EMPTY);
        row.set(0, Ingredient.of(SILK));
        RecipeType<?> anvil = ModRecipes.HARDMODE_ANVIL_TYPE.get();
        // The "bad" recipe has an empty list on the right side of its Either and a null
        // environment. It sits before the good one, so the next assertion shows it is skipped
        // without losing the recipe after it.
        EmiRegistry registry = CompatPlay.emi(
                new EnvironmentEitherAmountRecipe4x<>(id("bad"), anvil, Either.right(List.of()), ItemStack.f_41583_, null),
                new EitherAmountRecipe4x<>(id("mirrored"), anvil, Either.left(new PortShapedRecipePattern(2, 1, row, true)),
                        ItemStack.f_41583_));
        assertEquals(1, registry.getRecipes().size());
        // Unmirrored, cell 0 would show at x 5. The mirrored pattern moves it to column 1, so the
        // slot reads 23,4.
        assertEquals(List.of("confluence:textures/gui/hardmode_anvil.png 0,0 144x80", "slot 23,4 x1"),
                layout(registry.getRecipes().get(0)));
    }

    @Test
    void jemiSlotAnswersNewerRecipeSlotCalls() throws Exception {
        // call looks each method up by name on the slot's runtime class, so a missing method fails
        // the test with NoSuchMethodException.
        JemiRecipeSlot slot = new JemiRecipeSlot(List.of("silk", "cloth"));
        assertEquals(List.of("silk", "cloth"), call(slot, "getAllIngredientsList"));
        // Only the first ingredient is displayed. An empty slot gives an empty stream rather than
        // throwing.
        assertEquals(List.of("silk"), ((Stream<?>) call(slot, "getDisplayedIngredients")).toList());
        assertEquals(List.of(), ((Stream<?>) call(new JemiRecipeSlot(List.of()), "getDisplayedIngredients")).toList());
        assertEquals(Optional.empty(), call(slot, "getTagKey"));
    }

    @Test
    void particleDefinitionsReadTheThreeDimensionAppearanceAndSkipUnknownComponents() {
        // The known component parses into a TDParticleAppearance holding its model id, and
        // othermod:glow is dropped from the map instead of failing the whole parse.
        assertEquals(Map.of(TDParticleAppearance.ID, new TDParticleAppearance(id("lantern"))), CompatPlay.parseComponents("""
                {"thr_dim_particle:particle_appearance_3d": {"model": "confluence:lantern"},
                 "othermod:glow": {"strength": 2}}"""));
    }

    @Test
    void gatewayParticleDrawsIntoTheBufferUnderOpalLightsWrapper() {
        List<double[]> vertices = CompatPlay.drawGatewayParticle().getVertices();
        // One quad has four vertices. Vertex 0 keeps the particle's own colour 200/100/50/255, not
        // the red of OpalLight's wrapper buffer.
        assertEquals(4, vertices.size());
        assertArrayEquals(new double[] {0.5, 0.5, 2, 200, 100, 50, 255}, vertices.get(0));
    }

    @Test
    void tesBarUnderTheHighCameraIsDrawnAndScaledUp() {
        // CompatLimitsTest turns scaling off and reads -0.025. The default scaling with the camera
        // 32.5 blocks up doubles it to -0.05, and the negative x and y are kept.
        assertArrayEquals(new float[] {-0.05F, -0.05F, 0.05F}, CompatPlay.drawTesBar(host), 1.0E-6F);
    }

    @Test
    void rollFollowsTheMovementKeysNotTheLook() {
        // The look is +z and only the left key is held, so the roll goes sideways to (1, 0, 0).
        CompatPlay.assertVec(1, 0, 0, CompatPlay.roll(client, 0, 1));
    }

    /** Without usable input, for a server-side player, or with the perspective off, TES and the roll keep their own ways. */
    @Test
    void dungeonsPerspectiveRules() {
        // With no key held, the roll falls back to the look direction.
        CompatPlay.assertVec(0, 0, 1, CompatPlay.roll(client, 0, 0));
        // A ServerPlayer skips the key-setting branch in CompatPlay.roll, so the roll follows the
        // look even though left is 1.
        CompatPlay.assertVec(0, 0, 1, CompatPlay.roll(host.player(), 0, 1));
        DungeonsPerspectiveApi.setEnabled(false);
        try {
            CompatPlay.assertVec(0, 0, 1, CompatPlay.roll(client, 0, 1));
            assertArrayEquals(new float[] {1, 1, 1}, CompatPlay.drawTesBar(host));
        } finally {
            // Restored even when an assertion fails, because later tests on the shared host expect
            // the perspective on.
            DungeonsPerspectiveApi.setEnabled(true);
        }
    }

    @Test
    void summonerInfoIsCappedPerTick() {
        // 600 numbers and 130 texts are cut to the default caps of 512 and 128, numbers first.
        List<Object> shown = CompatPlay.summonerTick(host, 600, 130);
        assertEquals(512 + 128, shown.size());
        // Index 511 is the last number kept, at x 511 with value 511, so the first 512 are kept in
        // the order they were added.
        assertEquals(new SummonerBatchedInfoPayload.Number(new Vec3(511, 64, 0), 511), shown.get(511));
        // Index 639 = 512 + 127 is the last text kept, "text 127", so texts are also cut from the
        // end.
        assertEquals("text 127", ((SummonerBatchedInfoPayload.Text) shown.get(639)).text().getString());
        // A tick with no info adds nothing to what the player is shown.
        assertEquals(List.of(), CompatPlay.summonerTick(host, 0, 0));
    }

    /**
     * A mod halves the LivingHurtEvent amount of a hit PortLib doubled: half of PortLib's damage is dealt;
     * one that sets the amount to 0 stops the hit, as Forge does.
     */
    @Test
    void hurtEventChangesReachPortLibDamage() {
        CompatPlay.hurtFactor = 0.5F;
        CompatPlay.portLibFactor = 2.0F;
        try {
            // The HIGH-priority listener doubles PortLib's container to 20, and the NORMAL one
            // halves the event amount. The dealt damage is 20 × 0.5 = 10.
            assertEquals(10.0F, host.player().hurt(10.0F));
            CompatPlay.hurtFactor = 0.0F;
            // portLibFactor is still 2, so 8 × 2 × 0 = 0: an amount of 0 stops the hit.
            assertEquals(0.0F, host.player().hurt(8.0F));
        } finally {
            // Both factors go back to 1, because joinClient's listeners read these statics on
            // every later hurt.
            CompatPlay.hurtFactor = 1.0F;
            CompatPlay.portLibFactor = 1.0F;
        }
    }

    /**
     * Every widget that is neither a texture nor a slot without a drawn back is cast to
     * TooltipWidget. Any other widget, including a slot that draws its back, throws
     * ClassCastException. A slot is labelled output when its recipe is this recipe.
     */
    private static List<String> layout(EmiRecipe recipe) {
        WidgetHolder widgets = new WidgetHolder();
        recipe.addWidgets(widgets);
        return widgets.getWidgets().stream().map(widget -> {
            if (widget instanceof WidgetHolder.TextureWidget t) {
                return t.texture() + " " + t.x() + "," + t.y() + " " + t.width() + "x" + t.height();
            }
            if (widget instanceof SlotWidget slot && !slot.drawsBack()) {
                return (slot.getRecipe() == recipe ? "output " : "slot ") + slot.getX() + "," + slot.getY() + " x" + slot.getStack().getAmount();
            }
            WidgetHolder.TooltipWidget t = (WidgetHolder.TooltipWidget) widget;
            return "tooltip " + t.lines().size() + " " + t.x() + "," + t.y() + " " + t.width() + "x" + t.height();
        }).toList();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("confluence", path);
    }

    /**
     * Calls a public no-argument method by name, with reflection.
     */
    private static Object call(JemiRecipeSlot slot, String method) throws Exception {
        return slot.getClass().getMethod(method).invoke(slot);
    }
}
