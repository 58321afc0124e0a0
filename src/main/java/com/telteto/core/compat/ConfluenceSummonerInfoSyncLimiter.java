/*
 * Caps how many number and text entries a Confluence summoner info batch may carry, using limits
 * from LastOneCoreConfig. limitNumbers and limitTexts trim lists handed to them. sendClamped
 * rebuilds a single SummonerBatchedInfoPayload with trimmed lists before distributing it to the
 * dimension. Every path keeps the leading entries, drops the tail, adds to shared running drop
 * totals and reports through reportDrops, which rate-limits the warning. With the fix disabled in
 * config, every path returns or sends its input untouched.
 */
package com.telteto.core.compat;

import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.confluence.mod.common.summoner.network.SummonerBatchedInfoPayload;
import org.mesdag.portlib.network.IPortPacket;
import org.mesdag.portlib.network.PortPacketDistributor;
import org.slf4j.Logger;

public final class ConfluenceSummonerInfoSyncLimiter {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Five seconds, the minimum gap between two drop warnings.
     */
    private static final long WARN_INTERVAL_NANOS = 5_000_000_000L;

    /**
     * Earliest moment the next warning may be logged; starts at zero.
     */
    private static long nextWarnAtNanos;
    /**
     * Running totals of dropped entries since class load; they appear only in the warning text.
     */
    private static long droppedNumbers;
    private static long droppedTexts;

    private ConfluenceSummonerInfoSyncLimiter() {
    }

    /**
     * Returns the same list when it is within the cap, otherwise an unmodifiable copy of its first
     * maxNumbers entries. With 300 entries and a cap of 256, 44 are counted as dropped and entries
     * 0 to 255 are kept.
     */
    public static List<?> limitNumbers(List<?> numbers) {
        if (!LastOneCoreConfig.isSummonerInfoSyncFixEnabled()) {
            return numbers;
        }

        int maxNumbers = LastOneCoreConfig.summonerInfoMaxNumbersPerTick();
        if (numbers.size() <= maxNumbers) {
            return numbers;
        }

        int dropped = numbers.size() - maxNumbers;
        droppedNumbers += dropped;
        reportDrops("numbers", numbers.size(), maxNumbers, dropped);
        return List.copyOf(numbers.subList(0, maxNumbers));
    }

    /**
     * Same rule as limitNumbers, applied to the text list with its own cap and counter.
     */
    public static List<?> limitTexts(List<?> texts) {
        if (!LastOneCoreConfig.isSummonerInfoSyncFixEnabled()) {
            return texts;
        }

        int maxTexts = LastOneCoreConfig.summonerInfoMaxTextsPerTick();
        if (texts.size() <= maxTexts) {
            return texts;
        }

        int dropped = texts.size() - maxTexts;
        droppedTexts += dropped;
        reportDrops("texts", texts.size(), maxTexts, dropped);
        return List.copyOf(texts.subList(0, maxTexts));
    }

    /**
     * Single-packet direct send for {@link SummonerBatchedInfoPayload}: if the payload exceeds the configured
     * cap it is trimmed (dropping the trailing entries) before sending.
     */
    public static void sendClamped(ResourceKey<Level> dimension, IPortPacket packet, IPortPacket[] additionalPackets) {
        // Calls with extra packets, or with a payload of another type, are forwarded unchanged;
        // only a lone batched summoner payload is clamped.
        if (additionalPackets.length > 0 || !(packet instanceof SummonerBatchedInfoPayload payload)) {
            PortPacketDistributor.sendToPlayersInDimension(dimension, packet, additionalPackets);
            return;
        }

        if (!LastOneCoreConfig.isSummonerInfoSyncFixEnabled()) {
            PortPacketDistributor.sendToPlayersInDimension(dimension, packet, additionalPackets);
            return;
        }

        int maxNumbers = LastOneCoreConfig.summonerInfoMaxNumbersPerTick();
        int maxTexts = LastOneCoreConfig.summonerInfoMaxTextsPerTick();
        List<SummonerBatchedInfoPayload.Number> numbers = payload.numbers();
        List<SummonerBatchedInfoPayload.Text> texts = payload.texts();
        List<SummonerBatchedInfoPayload.Number> clampedNumbers = trim(numbers, maxNumbers);
        List<SummonerBatchedInfoPayload.Text> clampedTexts = trim(texts, maxTexts);

        // Both lists empty, as with both caps at 0 (limitNumbers and limitTexts may already have
        // cut them before the payload was built): the send is skipped, and because this returns
        // before the counters are updated, those drops are not counted here.
        if (clampedNumbers.isEmpty() && clampedTexts.isEmpty()) {
            return;
        }

        // trim returns the very same list when nothing is cut, so reference comparison tells
        // whether either list was shortened.
        if (clampedNumbers == numbers && clampedTexts == texts) {
            PortPacketDistributor.sendToPlayersInDimension(dimension, packet, new IPortPacket[0]);
            return;
        }

        if (clampedNumbers != numbers) {
            int dropped = numbers.size() - clampedNumbers.size();
            droppedNumbers += dropped;
            reportDrops("numbers (send guard)", numbers.size(), maxNumbers, dropped);
        }
        if (clampedTexts != texts) {
            int dropped = texts.size() - clampedTexts.size();
            droppedTexts += dropped;
            reportDrops("texts (send guard)", texts.size(), maxTexts, dropped);
        }

        // A fresh payload carries the trimmed lists; the original packet object is not sent.
        PortPacketDistributor.sendToPlayersInDimension(dimension,
                new SummonerBatchedInfoPayload(clampedNumbers, clampedTexts), new IPortPacket[0]);
    }

    private static <T> List<T> trim(List<T> entries, int max) {
        return entries.size() <= max ? entries : List.copyOf(entries.subList(0, max));
    }

    /**
     * Logging is skipped when the cap is 0 or below, so a cap that drops everything stays silent.
     */
    private static void reportDrops(String listName, int total, int max, int dropped) {
        if (max <= 0) {
            return;
        }

        long now = System.nanoTime();
        // Comparing the difference with zero, rather than comparing the two values directly, keeps
        // the check working if System.nanoTime wraps around.
        if (now - nextWarnAtNanos < 0L) {
            return;
        }

        nextWarnAtNanos = now + WARN_INTERVAL_NANOS;
        // The kept count is logged as max, which holds because a drop is only reported when the
        // list was longer than the cap.
        LOGGER.warn("Trimmed Confluence summon info {}: {} entries exceeded the configured cap of {}, {} kept and {} dropped ({} numbers and {} texts dropped in total). "
                        + "Raise summonerInfoSyncFix.maxNumbersPerTick/maxTextsPerTick, or set summonerInfoSyncFix.enabled=false to restore Confluence's original behaviour.",
                listName, total, max, max, dropped, droppedNumbers, droppedTexts);
    }
}
