/*
 * Three injections into InfoData's level-tick handler. Two ModifyArg hooks rewrite the first and
 * second list arguments of the SummonerBatchedInfoPayload constructor call. So the payload is
 * built from whatever lists ConfluenceSummonerInfoSyncLimiter returns. A Redirect replaces the
 * PortPacketDistributor.sendToPlayersInDimension call with
 * ConfluenceSummonerInfoSyncLimiter.sendClamped. That call receives the same dimension, packet and
 * varargs array. The list hooks fire at construction, before the payload reaches the redirected
 * send.
 */
package com.telteto.core.mixin;

import com.telteto.core.compat.ConfluenceSummonerInfoSyncLimiter;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.mesdag.portlib.network.IPortPacket;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Routes the summoner HUD info sync that Confluence sends every level tick
 * through a limiter that trims the payload lists and guards the send to the
 * players in the dimension.
 */
@Pseudo
@Mixin(targets = "org.confluence.mod.common.summoner.attachment.InfoData", remap = false)
public abstract class ConfluenceSummonerInfoSyncMixin {
    /**
     * Index 0 selects the numbers list; this hook and the next target the same constructor call
     * and differ only in index, so each must keep its own.
     */
    @ModifyArg(
            method = "tick(Lnet/minecraftforge/event/TickEvent$LevelTickEvent;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/confluence/mod/common/summoner/network/SummonerBatchedInfoPayload;<init>(Ljava/util/List;Ljava/util/List;)V"
            ),
            index = 0,
            remap = false
    )
    private static List<?> lastOneCore$limitSummonInfoNumbers(List<?> numbers) {
        return ConfluenceSummonerInfoSyncLimiter.limitNumbers(numbers);
    }

    /**
     * Index 1 selects the texts list passed to the same constructor call.
     */
    @ModifyArg(
            method = "tick(Lnet/minecraftforge/event/TickEvent$LevelTickEvent;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/confluence/mod/common/summoner/network/SummonerBatchedInfoPayload;<init>(Ljava/util/List;Ljava/util/List;)V"
            ),
            index = 1,
            remap = false
    )
    private static List<?> lastOneCore$limitSummonInfoTexts(List<?> texts) {
        return ConfluenceSummonerInfoSyncLimiter.limitTexts(texts);
    }

    /**
     * Because this is a redirect, the original send happens only if sendClamped performs it.
     */
    @Redirect(
            method = "tick(Lnet/minecraftforge/event/TickEvent$LevelTickEvent;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/mesdag/portlib/network/PortPacketDistributor;sendToPlayersInDimension(Lnet/minecraft/resources/ResourceKey;Lorg/mesdag/portlib/network/IPortPacket;[Lorg/mesdag/portlib/network/IPortPacket;)V"
            ),
            remap = false
    )
    private static void lastOneCore$guardSummonInfoSend(
            ResourceKey<Level> dimension,
            IPortPacket packet,
            IPortPacket[] packets
    ) {
        ConfluenceSummonerInfoSyncLimiter.sendClamped(dimension, packet, packets);
    }
}
