package com.telteto.core.prefix;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.util.PrefixUtils;

/**
 * Stores a Confluence prefix quality value as a float under
 * {@code last_one_core.confluence_prefix_quality} in the item's custom NBT.
 *
 * <p>For stacks without a stored value, the quality is computed on a copy of
 * the stack from its existing Confluence prefix and cached, leaving the
 * original stack unchanged.</p>
 */
public final class PrefixQualityStorage {

    private static final String ROOT_TAG = "last_one_core";
    private static final String QUALITY_TAG = "confluence_prefix_quality";
    private static final Map<ItemStack, Float> LEGACY_CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private PrefixQualityStorage() {
    }

    public static void store(ItemStack stack, float quality) {
        if (stack == null || stack.m_41619_() || !Float.isFinite(quality)) {
            return;
        }
        CompoundTag root = stack.m_41784_();
        CompoundTag modTag = root.m_128469_(ROOT_TAG);
        modTag.m_128350_(QUALITY_TAG, quality);
        root.m_128365_(ROOT_TAG, modTag);
    }

    /**
     * Returns a persisted quality, or computes and caches one for a stack that
     * only carries a Confluence prefix. The returned value is {@code null} when
     * no quality can be determined for the stack.
     */
    public static Float getOrCompute(ItemStack stack) {
        Float stored = readStored(stack);
        if (stored != null) {
            return stored;
        }

        Float cached = LEGACY_CACHE.get(stack);
        if (cached != null) {
            return cached;
        }

        synchronized (LEGACY_CACHE) {
            cached = LEGACY_CACHE.get(stack);
            if (cached != null) {
                return cached;
            }

            PrefixComponent component = PrefixUtils.getPrefix(stack);
            if (component == null || component.type() == PrefixType.UNKNOWN) {
                return null;
            }

            ModPrefix modPrefix = findModPrefix(component.name(), component.type(), stack);
            if (modPrefix == null) {
                return null;
            }

            ItemStack calculationStack = stack.m_41777_();
            PrefixUtils.setAndUpdate(calculationStack, component.type(), modPrefix);
            Float quality = readStored(calculationStack);
            if (quality != null) {
                LEGACY_CACHE.put(stack, quality);
            }
            return quality;
        }
    }

    private static Float readStored(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }

        CompoundTag root = stack.m_41783_();
        // 10 = compound tag type
        if (root == null || !root.m_128425_(ROOT_TAG, 10)) {
            return null;
        }
        CompoundTag modTag = root.m_128469_(ROOT_TAG);
        // 5 = float tag type
        if (!modTag.m_128425_(QUALITY_TAG, 5)) {
            return null;
        }

        float quality = modTag.m_128457_(QUALITY_TAG);
        return Float.isFinite(quality) ? quality : null;
    }

    private static ModPrefix findModPrefix(String componentName, PrefixType type, ItemStack stack) {
        ConfiguredPrefix configuredPrefix = PrefixDefinitionRegistry.findByComponentName(
                componentName,
                type,
                stack
        );
        if (configuredPrefix != null) {
            return configuredPrefix;
        }

        for (ModPrefix prefix : ModPrefix.ID_MAP.values()) {
            if (componentName.equals(prefix.name())) {
                return prefix;
            }
        }
        return PrefixDefinitionRegistry.findByName(componentName);
    }
}
