// Stand-in for Confluence's SummonerBatchedInfoPayload (org.confluence.mod.common.summoner.network.SummonerBatchedInfoPayload): only the members this mod calls.
package org.confluence.mod.common.summoner.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.mesdag.portlib.network.IPortPacket;

/** One tick's summoner damage numbers and texts of a dimension, sent to its players to show. */
public record SummonerBatchedInfoPayload(List<Number> numbers, List<Text> texts) implements IPortPacket {
    /** What each receiving player has been shown, oldest first. */
    private static final Map<Player, List<Object>> SHOWN = new WeakHashMap<>();

    /** A damage (or, negative, healing) number shown at a position. */
    public record Number(Vec3 position, float amount) {
    }

    /** A text shown at a position. */
    public record Text(Vec3 position, Component text) {
    }

    @Override
    public void handle(Player player) {
        List<Object> shown = SHOWN.computeIfAbsent(player, ignored -> new ArrayList<>());
        shown.addAll(numbers);
        shown.addAll(texts);
    }

    /** The numbers and texts the player has been shown. */
    public static List<Object> shown(Player player) {
        return List.copyOf(SHOWN.getOrDefault(player, List.of()));
    }
}
