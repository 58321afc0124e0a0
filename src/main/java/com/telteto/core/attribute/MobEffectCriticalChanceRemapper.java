/*
 * Rewrites registered mob effects in the confluence namespace so that their critical-chance
 * modifiers point at a replacement attribute. remap checks the config switches and the target,
 * then walks every effect and passes each one to rewriteEffect. rewriteEffect takes out the
 * modifiers on attributes that CriticalChanceAttributePolicy marks as a Confluence source,
 * rebuilds each with a rescaled amount, and stores it under the target. It then calls rekeyCurve
 * so that a level curve follows the new modifier. The effects' maps are changed in place through
 * the access interfaces, so one call alters the state that every user of those effects sees.
 */
package com.telteto.core.attribute;

import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.ints.Int2DoubleFunction;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Moves Confluence-effect critical-chance modifiers onto the configured replacement attribute.
 *
 * <p>Each moved modifier is rebuilt with a scaled amount, and any level curve keyed on the
 * original modifier is re-keyed on the new one so it is not lost.</p>
 */
public final class MobEffectCriticalChanceRemapper {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String CONFLUENCE_NAMESPACE = "confluence";

    private MobEffectCriticalChanceRemapper() {
    }

    public static void remap(Attribute target) {
        if (!LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled()
                || !LastOneCoreConfig.isMobEffectCriticalChanceRemapEnabled()) {
            return;
        }
        if (target == null) {
            return;
        }
        ResourceLocation targetId = ForgeRegistries.ATTRIBUTES.getKey(target);
        // A target that the policy counts as a Confluence source is refused, since moving
        // modifiers onto it would put them back on a source attribute.
        if (targetId == null || CriticalChanceAttributePolicy.isConfluenceSource(targetId.toString())) {
            return;
        }

        int rewritten = 0;
        for (Map.Entry<ResourceKey<MobEffect>, MobEffect> entry : ForgeRegistries.MOB_EFFECTS.getEntries()) {
            ResourceLocation effectId = entry.getKey().m_135782_();
            // Only the confluence namespace is scanned; effects from other namespaces keep their
            // modifiers even if they use a source attribute.
            if (!CONFLUENCE_NAMESPACE.equals(effectId.m_135827_())) {
                continue;
            }
            if (rewriteEffect(effectId, entry.getValue(), target, targetId.toString())) {
                rewritten++;
            }
        }
        // The count only decides whether a log line is written; remap returns nothing to its
        // caller.
        if (rewritten > 0) {
            LOGGER.debug("Moved the critical-chance modifier of {} Confluence effect(s) onto {}", rewritten, targetId);
        }
    }

    /**
     * Rewrites one effect's critical-chance modifier onto {@code target}.
     *
     * @return whether the effect was rewritten
     */
    public static boolean rewriteEffect(ResourceLocation effectId, MobEffect effect, Attribute target, String targetId) {
        if (!(effect instanceof MobEffectAccess accessor)) {
            return false;
        }
        Map<Attribute, AttributeModifier> modifiers = accessor.lastOneCore$getAttributeModifiers();
        // Effects without the access interface, with a null map or with an empty map are all
        // reported as not rewritten.
        if (modifiers == null || modifiers.isEmpty()) {
            return false;
        }

        boolean rewrote = false;
        // Iterate over a copy of the keys, since the map is modified inside the loop.
        for (Attribute source : new ArrayList<>(modifiers.keySet())) {
            ResourceLocation sourceId = ForgeRegistries.ATTRIBUTES.getKey(source);
            if (sourceId == null || !CriticalChanceAttributePolicy.isConfluenceSource(sourceId.toString())) {
                continue;
            }
            // Removing hands back the modifier to rebuild; if a key maps to null, it is skipped,
            // but the key is already gone from the map.
            AttributeModifier original = modifiers.remove(source);
            if (original == null) {
                continue;
            }
            // Same id, name and operation as the original; only the amount is rescaled.
            AttributeModifier scaled = new AttributeModifier(
                    original.m_22209_(),
                    original.m_22214_(),
                    scaleAmount(sourceId.toString(), targetId, original.m_22218_()),
                    original.m_22217_()
            );
            // The map is keyed by attribute, so if one effect has several source attributes, each
            // rebuilt modifier goes under the same target key and the last one put stays.
            modifiers.put(target, scaled);
            // Curves are keyed by modifier, and scaled is a new instance, so the curve has to move
            // to it or it would stay keyed on a modifier that is no longer in the map.
            rekeyCurve(effect, original, scaled, sourceId.toString(), targetId);
            rewrote = true;
        }
        if (rewrote) {
            LOGGER.debug("Remapped the critical-chance modifier of effect {}", effectId);
        }
        return rewrote;
    }

    public static double scaleAmount(String sourceId, String targetId, double amount) {
        // Delegates to the policy with the flag fixed at true; no scaling is done in this class.
        return CriticalChanceAttributePolicy.scaleConfluenceReplacementAmount(sourceId, targetId, amount, true);
    }

    private static void rekeyCurve(MobEffect effect, AttributeModifier original, AttributeModifier scaled,
                                   String sourceId, String targetId) {
        if (!(effect instanceof PortMobEffectAccess accessor)) {
            return;
        }
        Map<AttributeModifier, Int2DoubleFunction> curves = accessor.lastOneCore$getCurves();
        if (curves == null) {
            return;
        }
        // Remove, then put, moves the curve, its output scaled as the amount is; if original has no
        // curve, nothing is added.
        Int2DoubleFunction curve = curves.remove(original);
        if (curve != null) {
            curves.put(scaled, level -> scaleAmount(sourceId, targetId, curve.get(level)));
        }
    }
}
