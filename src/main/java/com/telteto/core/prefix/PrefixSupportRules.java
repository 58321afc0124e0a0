/*
 * Gate item checks for configured prefix support: each method returns false or null when prefix
 * support is disabled in the config, or when the stack is null or empty, before it consults
 * PrefixDefinitionRegistry.
 */
package com.telteto.core.prefix;

import com.telteto.core.config.LastOneCoreConfig;

import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.PrefixType;

/**
 * Item checks for configured prefix support. The actual rules reside in
 * {@link PrefixDefinitionRegistry}.
 */
public final class PrefixSupportRules {
    private PrefixSupportRules() {
    }

    public static boolean isConfiguredPrefixItem(ItemStack stack) {
        return LastOneCoreConfig.isPrefixSupportEnabled()
                && stack != null
                && !stack.m_41619_()
                && PrefixDefinitionRegistry.usesConfiguredSelection(stack);
    }

    /**
     * An item can be reforged only if it uses configured selection and the registry also reports
     * configured prefixes for it.
     */
    public static boolean canReforgeConfiguredItem(ItemStack stack) {
        return isConfiguredPrefixItem(stack) && PrefixDefinitionRegistry.hasConfiguredPrefixes(stack);
    }

    public static PrefixType findConfiguredType(ItemStack stack) {
        if (!LastOneCoreConfig.isPrefixSupportEnabled() || stack == null || stack.m_41619_()) {
            return null;
        }
        return PrefixDefinitionRegistry.findConfiguredType(stack);
    }

    /**
     * Matches items against the registry category named "armor".
     */
    public static boolean isArmorPrefixItem(ItemStack stack) {
        return LastOneCoreConfig.isPrefixSupportEnabled()
                && stack != null
                && !stack.m_41619_()
                && PrefixDefinitionRegistry.hasMatchingCategory(stack, "armor");
    }
}
