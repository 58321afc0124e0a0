package com.telteto.core.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.google.gson.JsonParser;
import com.mafuyu404.moveslikemafuyu.event.RollEvent;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.JsonOps;
import com.telteto.core.compat.emi.ConfluenceEmiCompatPlugin;

import dev.emi.emi.api.EmiRegistry;
import dev.shadowsoffire.gateways.client.GatewayParticle;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import host.Host;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.tslat.tes.core.hud.TESHud;

import org.confluence.mod.common.summoner.attachment.InfoData;
import org.confluence.mod.common.summoner.network.SummonerBatchedInfoPayload;
import org.mesdag.portlib.diff.IPortLivingEntity;
import org.mesdag.portlib.wrapper.common.damagesource.PortDamageContainer;
import org.mesdag.opallight.light.render.ColoredLightBufferSource;
import org.mesdag.particlestorm.api.IComponent;
import org.mesdag.particlestorm.data.DFUCompat;

/** What the player and the other mods do in the compat tests, through the stand-ins' own API. */
final class CompatPlay {
    /** Factor another mod's LivingHurtEvent listener applies to the amount. */
    static float hurtFactor = 1.0F;
    /** Factor a PortLib-side change (e.g. a boss multiplier) applies to the damage container first. */
    static float portLibFactor = 1.0F;

    private CompatPlay() {
    }

    /** The client joins, its local player at (0, 64, -5); the two damage-changing mods start listening. */
    static LocalPlayer joinClient(Host host) {
        LocalPlayer client = new LocalPlayer(host.level(), new GameProfile(UUID.randomUUID(), "Player"));
        client.setPos(0, 64, -5);
        Minecraft.m_91087_().f_91074_ = client;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class,
                event -> event.setAmount(event.getAmount() * hurtFactor));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, LivingHurtEvent.class, event -> {
            PortDamageContainer container = ((IPortLivingEntity) event.getEntity()).portlib$getDamageContainers().peek();
            container.setNewDamage(container.getNewDamage() * portLibFactor);
        });
        return client;
    }

    /** EMI loads the @EmiEntrypoint plugin over the given recipes. */
    static EmiRegistry emi(Recipe<?>... recipes) {
        RecipeManager manager = new RecipeManager();
        List.of(recipes).forEach(manager::addRecipe);
        EmiRegistry registry = new EmiRegistry(manager);
        new ConfluenceEmiCompatPlugin().register(registry);
        return registry;
    }

    /** A resource reload reads a particle definition's components. */
    static Map<ResourceLocation, IComponent> parseComponents(String json) {
        return DFUCompat.COMPONENTS.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).result().orElseThrow();
    }

    /** Draws a gateway glow (at 1, 1, 2, colour 200/100/50) while OpalLight wraps the buffer in red light. */
    static BufferBuilder drawGatewayParticle() {
        BufferBuilder builder = new BufferBuilder();
        new GatewayParticle(1, 1, 2, 1.0, 200, 100, 50, 255)
                .m_5744_(new ColoredLightBufferSource(255, 0, 0).getBuffer(builder), new Camera(), 0.0F);
        return builder;
    }

    /**
     * TES draws the bar of an entity at the origin with the camera 32.5 blocks above it: the bar pose's
     * x, y, z scale ({1, 1, 1} when the bar is skipped as too far).
     */
    static float[] drawTesBar(Host host) {
        LivingEntity target = new LivingEntity(EntityType.f_20532_, host.level());
        target.setPos(0, 64, 0);
        Minecraft.m_91087_().f_91063_.m_109153_().setPosition(new Vec3(0, 96.5, 0));
        PoseStack pose = new PoseStack();
        TESHud.renderInWorld(pose, target, 0.0F);
        float[] matrix = pose.matrix();
        return new float[] {matrix[0], matrix[5], matrix[10]};
    }

    /** The player, looking toward +z, holds the given movement keys and rolls: the roll's direction. */
    static Vec3 roll(Player player, float forward, float left) {
        player.setRotation(0, 0);
        if (player instanceof LocalPlayer local) {
            local.f_108618_.f_108567_ = forward;
            local.f_108618_.f_108566_ = left;
        }
        return RollEvent.horizontalDirection(player);
    }

    /** Minions deal {@code numbers} hits and show {@code texts} texts in one tick: what the player is shown. */
    static List<Object> summonerTick(Host host, int numbers, int texts) {
        InfoData data = InfoData.of(host.level());
        for (int i = 0; i < numbers; i++) {
            data.addNumber(new Vec3(i, 64, 0), i);
        }
        for (int i = 0; i < texts; i++) {
            data.addText(new Vec3(i, 64, 0), Component.m_237113_("text " + i));
        }
        int before = SummonerBatchedInfoPayload.shown(host.player()).size();
        host.tick();
        List<Object> shown = SummonerBatchedInfoPayload.shown(host.player());
        return shown.subList(before, shown.size());
    }

    static void assertVec(double x, double y, double z, Vec3 actual) {
        assertArrayEquals(new double[] {x, y, z}, new double[] {actual.f_82479_, actual.f_82480_, actual.f_82481_}, 1.0E-9);
    }
}
