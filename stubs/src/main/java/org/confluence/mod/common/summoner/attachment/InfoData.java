// Stand-in for Confluence's InfoData (org.confluence.mod.common.summoner.attachment.InfoData): only the members this mod targets,
// plus the calls that collect the entries.
package org.confluence.mod.common.summoner.attachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.confluence.mod.common.summoner.network.SummonerBatchedInfoPayload;
import org.mesdag.portlib.network.PortPacketDistributor;

/**
 * The summoner damage numbers and texts produced in one server level during the current tick; at
 * the end of the level's tick they go out as one batched payload to the players in that dimension.
 * Confluence puts tick on the Forge event bus.
 */
public final class InfoData {
    private static final Map<ResourceKey<Level>, InfoData> BY_DIMENSION = new HashMap<>();

    private final List<SummonerBatchedInfoPayload.Number> numbers = new ArrayList<>();
    private final List<SummonerBatchedInfoPayload.Text> texts = new ArrayList<>();

    /** The data of the level's dimension. */
    public static InfoData of(Level level) {
        return BY_DIMENSION.computeIfAbsent(level.m_46472_(), ignored -> new InfoData());
    }

    public void addNumber(Vec3 position, float amount) {
        numbers.add(new SummonerBatchedInfoPayload.Number(position, amount));
    }

    public void addText(Vec3 position, Component text) {
        texts.add(new SummonerBatchedInfoPayload.Text(position, text));
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_()) {
            return;
        }
        InfoData data = BY_DIMENSION.get(event.level.m_46472_());
        if (data == null || data.numbers.isEmpty() && data.texts.isEmpty()) {
            return;
        }
        SummonerBatchedInfoPayload payload = new SummonerBatchedInfoPayload(List.copyOf(data.numbers), List.copyOf(data.texts));
        data.numbers.clear();
        data.texts.clear();
        PortPacketDistributor.sendToPlayersInDimension(event.level.m_46472_(), payload);
    }
}
