/*
 * Reads a rarity tier or quality for stacks that carry a Confluence prefix, through two paths: an
 * integer tier found by reflection, and a float quality from PrefixQualityStorage.
 * getPrefixRarityShift resolves the prefix to a ModPrefix, prefers a tier from
 * PrefixDefinitionRegistry, and otherwise invokes a reflected int tier() method, with a fixed
 * override table for six prefixes. Failure flags are shared static state: once a path fails, it
 * stays off for the session. isRarityMappingSupported combines the flags, and warnIfIncompatible
 * logs one warning once both paths are unusable.
 */
package com.telteto.core.compat;

import com.telteto.core.prefix.ConfiguredPrefix;
import com.telteto.core.prefix.PrefixDefinitionRegistry;
import com.telteto.core.prefix.PrefixQualityStorage;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.util.PrefixUtils;
import org.slf4j.Logger;

/**
 * Confluence 稀有度兼容适配器。
 *
 * <p>同时兼容 prefix 整数阶级与旧版浮点品质值两套 API。</p>
 */
public final class ConfluenceRarityCompat
{
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * compareAndSet ensures the incompatibility warning is logged at most once, even with
     * concurrent callers.
     */
    private static final AtomicBoolean INCOMPATIBILITY_WARNING_LOGGED = new AtomicBoolean();
    /**
     * Caches the tier() lookup per class. Optional.empty() records a missing method so the lookup
     * is not retried, since ConcurrentHashMap cannot store null values.
     */
    private static final Map<Class<?>, Optional<Method>> PREFIX_TIER_METHODS = new ConcurrentHashMap<>();
    /**
     * Computed once at class initialisation: true if any nested class declared in ModPrefix has a
     * public int tier() method.
     */
    private static final boolean PREFIX_TIER_API_AVAILABLE = hasPrefixTierImplementation();

    /**
     * Each flag is set to true on the first failure and never reset; volatile makes the change
     * visible to other threads.
     */
    private static volatile boolean prefixTierApiFailed;
    private static volatile boolean legacyQualityApiFailed;

    private ConfluenceRarityCompat()
    {
    }

    public static boolean isRarityMappingSupported()
    {
        // Mapping stays supported while either path is usable. The legacy path counts as usable
        // until it has failed once.
        return hasPrefixTierApi() || !legacyQualityApiFailed;
    }

    public static boolean hasPrefixTierApi()
    {
        return PREFIX_TIER_API_AVAILABLE && !prefixTierApiFailed;
    }

    /**
     * 获取新版 Confluence 的 prefix 阶梯偏移值。
     */
    public static Integer getPrefixRarityShift(ItemStack stack)
    {
        if (!hasPrefixTierApi())
        {
            return null;
        }

        PrefixComponent prefix = getAppliedPrefix(stack);

        if (prefix == null)
        {
            return null;
        }

        // A prefix that resolves to no ModPrefix disables the tier path for every later stack, not
        // just this one.
        ModPrefix modPrefix = findModPrefix(prefix.name(), prefix.type(), stack);

        if (modPrefix == null)
        {
            prefixTierApiFailed = true;
            warnIfIncompatible();
            return null;
        }

        // A configured prefix wins: the component's own tier() is used if present, otherwise the
        // configured tier.
        ConfiguredPrefix configuredPrefix = PrefixDefinitionRegistry.findByComponentName(prefix.name(), prefix.type(), stack);

        if (configuredPrefix != null)
        {
            Integer configuredTier = getOptionalTier(prefix);
            return configuredTier == null ? configuredPrefix.tier() : configuredTier;
        }

        try
        {
            // Looked up on the runtime class of the resolved ModPrefix and served from
            // PREFIX_TIER_METHODS after the first call.
            Method tierMethod = findPrefixTierMethod(modPrefix.getClass());

            if (tierMethod == null)
            {
                prefixTierApiFailed = true;
                warnIfIncompatible();
                return null;
            }

            Object tier = tierMethod.invoke(modPrefix);

            if (tier instanceof Integer value)
            {
                // Example: MELEE "legendary" returns 4 whatever Confluence reports. A prefix
                // outside the table returns the reflected value unchanged.
                Integer legacyShift = getLegacyQualityEquivalentShift(prefix);
                return legacyShift == null ? value : legacyShift;
            }

            prefixTierApiFailed = true;
            warnIfIncompatible();
        }
        catch (ReflectiveOperationException | RuntimeException ignored)
        {
            // An exception from the lookup or from tier() itself also disables the tier path for
            // the session.
            prefixTierApiFailed = true;
            warnIfIncompatible();
        }

        return null;
    }

    /**
     * Reads a public tier() from the component's runtime class. A missing method, a non-Integer
     * result or any thrown exception all give null, so the caller falls back to the configured
     * tier.
     */
    private static Integer getOptionalTier(PrefixComponent component)
    {
        try
        {
            Method method = component.getClass().getMethod("tier");
            Object value = method.invoke(component);
            return value instanceof Integer tier ? tier : null;
        }
        catch (ReflectiveOperationException | RuntimeException ignored)
        {
            return null;
        }
    }

    /**
     * 旧版整数等效 Tier：
     * <ul>
     *   <li>MELEE legendary、RANGED unreal、MAGIC mythical → 4</li>
     *   <li>UNIVERSAL godly、MELEE legendary2、SUMMON fabled → 3</li>
     *   <li>其他 → null，直接使用 Confluence tier</li>
     * </ul>
     */
    private static Integer getLegacyQualityEquivalentShift(PrefixComponent prefix)
    {
        // Both type and exact name must match, so "legendary" under RANGED gives null. In the
        // second condition && binds tighter than ||, so each type/name pair is tested together.
        PrefixType type = prefix.type();
        String name = prefix.name();

        if ((type == PrefixType.MELEE && "legendary".equals(name))
                || (type == PrefixType.RANGED && "unreal".equals(name))
                || (type == PrefixType.MAGIC && "mythical".equals(name)))
        {
            return 4;
        }

        if (type == PrefixType.UNIVERSAL && "godly".equals(name)
                || type == PrefixType.MELEE && "legendary2".equals(name)
                || type == PrefixType.SUMMON && "fabled".equals(name))
        {
            return 3;
        }

        return null;
    }

    /**
     * 获取旧版 Confluence 的 prefix 品质浮点值。
     */
    public static Float getPrefixQuality(ItemStack stack)
    {
        // Unlike the tier path, this does not check legacyQualityApiFailed, so storage is queried
        // on every call.
        PrefixComponent prefix = getAppliedPrefix(stack);

        if (prefix == null)
        {
            return null;
        }

        // A null quality for a stack that does have a prefix is treated as incompatibility of the
        // legacy path.
        Float quality = PrefixQualityStorage.getOrCompute(stack);

        if (quality == null)
        {
            legacyQualityApiFailed = true;
            warnIfIncompatible();
        }

        return quality;
    }

    private static PrefixComponent getAppliedPrefix(ItemStack stack)
    {
        // A null stack, or one for which m_41619_() returns true, is treated as having no prefix.
        if (stack == null || stack.m_41619_())
        {
            return null;
        }

        PrefixComponent prefix = PrefixUtils.getPrefix(stack);

        // A prefix of type UNKNOWN counts as no prefix, so neither path handles it.
        return prefix == null || prefix.type() == PrefixType.UNKNOWN ? null : prefix;
    }

    private static boolean hasPrefixTierImplementation()
    {
        // getDeclaredClasses covers only member classes declared inside ModPrefix, not subclasses
        // defined elsewhere.
        for (Class<?> prefixClass : ModPrefix.class.getDeclaredClasses())
        {
            if (findPrefixTierMethod(prefixClass) != null)
            {
                return true;
            }
        }

        return false;
    }

    private static Method findPrefixTierMethod(Class<?> prefixClass)
    {
        return PREFIX_TIER_METHODS.computeIfAbsent(prefixClass, type ->
        {
            try
            {
                Method method = type.getMethod("tier");

                // Only a primitive int return type qualifies; an Integer or any other return type
                // is cached as absent.
                return method.getReturnType() == Integer.TYPE ? Optional.of(method) : Optional.empty();
            }
            catch (NoSuchMethodException | SecurityException ignored)
            {
                return Optional.empty();
            }
        }).orElse(null);
    }

    private static ModPrefix findModPrefix(String componentName, PrefixType type, ItemStack stack)
    {
        // Resolution order is the configured registry entry, then the first ModPrefix.ID_MAP value
        // with an equal name in map iteration order, then the registry lookup by name; null if
        // none match.
        ConfiguredPrefix configuredPrefix = PrefixDefinitionRegistry.findByComponentName(componentName, type, stack);

        if (configuredPrefix != null)
        {
            return configuredPrefix;
        }

        for (ModPrefix modPrefix : ModPrefix.ID_MAP.values())
        {
            if (componentName.equals(modPrefix.name()))
            {
                return modPrefix;
            }
        }

        return PrefixDefinitionRegistry.findByName(componentName);
    }

    private static void warnIfIncompatible()
    {
        // Logs only when mapping is fully unsupported, so a failure on one path alone stays
        // silent.
        if (!isRarityMappingSupported() && INCOMPATIBILITY_WARNING_LOGGED.compareAndSet(false, true))
        {
            LOGGER.warn("Confluence's prefix API is not compatible with Last One Core's rarity remapping; "
                    + "the rarity remapping feature is disabled for this session.");
        }
    }
}
