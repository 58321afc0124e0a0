/*
 * Bridges to the Iron's Spells mod entirely by reflection, so this code loads and runs even when
 * that mod is absent. The first call to isAvailable resolves the magic data methods, the max mana
 * attribute and, optionally, the client sync packet, and caches them in static fields. Every
 * public operation goes through magicData or maxManaAttribute, which return null once the bridge
 * is unavailable, so callers then get 0, null or a no-op. The first reflective or runtime failure
 * is logged once and switches availability off for the rest of the session.
 */
package com.telteto.core.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

public final class IronsSpellsCompat {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String MOD_ID = "irons_spellbooks";
    private static final String MAGIC_DATA_CLASS = "io.redspace.ironsspellbooks.api.magic.MagicData";
    private static final String ATTRIBUTE_REGISTRY_CLASS = "io.redspace.ironsspellbooks.api.registry.AttributeRegistry";
    /**
     * A fixed identifier lets the bonus modifier added on one call be found, compared and replaced
     * on the next.
     */
    private static final UUID MAX_MANA_MODIFIER_ID = UUID.fromString("2b0e5d78-6f31-4a1c-9b8a-4f0e2c6d1a57");
    private static final String MAX_MANA_MODIFIER_NAME = "last_one_core:confluence_max_mana";
    /**
     * Tolerance for treating a bonus as zero, or as equal to the modifier already applied.
     */
    private static final double EPSILON = 0.0001D;

    /**
     * Both are volatile so the unsynchronized check in isAvailable sees values written inside
     * initialize's lock.
     */
    private static volatile boolean initialized;
    private static volatile boolean available;
    /**
     * Set on the first logged failure; later failures are not logged again.
     */
    private static boolean failureLogged;

    private static Method getPlayerMagicData;
    private static Method getMana;
    private static Method setMana;
    private static Attribute maxManaAttribute;
    private static Constructor<?> syncManaPacketConstructor;
    private static Method sendToPlayer;

    private IronsSpellsCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Triggers resolution lazily on first use; afterwards it returns the cached result, which
     * logFailure can turn to false.
     */
    public static boolean isAvailable() {
        if (!initialized) {
            initialize();
        }
        return available;
    }

    /**
     * Returns 0 both when the bridge is unavailable and when reading fails; tryGetMana tells those
     * cases apart from a real zero.
     */
    public static float getMana(LivingEntity entity) {
        Float mana = tryGetMana(entity);
        return mana == null ? 0.0F : mana;
    }

    /**
     * Returns null when the bridge is unavailable, the entity is null or the reflective read
     * fails; the last case also disables the bridge through logFailure.
     */
    public static Float tryGetMana(LivingEntity entity) {
        Object magicData = magicData(entity);
        if (magicData == null) {
            return null;
        }

        try {
            return (Float) getMana.invoke(magicData);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            logFailure("read Iron's Spells mana", exception);
            return null;
        }
    }

    public static void setMana(LivingEntity entity, float mana) {
        Object magicData = magicData(entity);
        if (magicData == null) {
            return;
        }

        try {
            // Negative values are clamped to 0 before writing.
            setMana.invoke(magicData, Math.max(0.0F, mana));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            logFailure("write Iron's Spells mana", exception);
        }
    }

    public static void addMana(LivingEntity entity, float delta) {
        // A zero delta returns before any reflective call.
        if (delta == 0.0F) {
            return;
        }

        Object magicData = magicData(entity);
        if (magicData == null) {
            return;
        }

        try {
            // Read and write are two separate calls, and the sum is clamped at 0, so a current 10
            // with a delta of -15 stores 0.
            float current = (float) getMana.invoke(magicData);
            setMana.invoke(magicData, Math.max(0.0F, current + delta));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            logFailure("change Iron's Spells mana", exception);
        }
    }

    /**
     * Returns 0 when the attribute is unresolved or reading it throws.
     */
    public static double getMaxMana(LivingEntity entity) {
        Attribute attribute = maxManaAttribute();
        if (attribute == null) {
            return 0.0D;
        }

        try {
            return entity.m_21133_(attribute);
        } catch (RuntimeException exception) {
            logFailure("read Iron's Spells max mana", exception);
            return 0.0D;
        }
    }

    /**
     * Keeps at most one additive modifier under MAX_MANA_MODIFIER_ID on the attribute. A bonus
     * within EPSILON of zero removes it, a bonus within EPSILON of the existing amount leaves it
     * alone, and anything else replaces it. Example: with 100 applied, a bonus of 100.00005
     * changes nothing, while 80 removes the old modifier and adds a new one of 80.
     */
    public static void applyMaxManaBonus(LivingEntity entity, double bonus) {
        Attribute attribute = maxManaAttribute();
        if (attribute == null) {
            return;
        }

        try {
            AttributeInstance instance = entity.m_21051_(attribute);
            // Entities without this attribute are left untouched.
            if (instance == null) {
                return;
            }

            AttributeModifier existingModifier = instance.m_22111_(MAX_MANA_MODIFIER_ID);
            if (Math.abs(bonus) < EPSILON) {
                if (existingModifier != null) {
                    instance.m_22120_(MAX_MANA_MODIFIER_ID);
                }
                return;
            }

            if (existingModifier != null) {
                if (Math.abs(existingModifier.m_22218_() - bonus) < EPSILON) {
                    return;
                }
                // The old modifier is removed first so the new one can be added under the same id.
                instance.m_22120_(MAX_MANA_MODIFIER_ID);
            }

            instance.m_22118_(new AttributeModifier(MAX_MANA_MODIFIER_ID, MAX_MANA_MODIFIER_NAME,
                    bonus, AttributeModifier.Operation.ADDITION));
        } catch (RuntimeException exception) {
            logFailure("apply Iron's Spells max mana bonus", exception);
        }
    }

    /**
     * Passing 0 takes the removal path of applyMaxManaBonus.
     */
    public static void clearMaxManaBonus(LivingEntity entity) {
        applyMaxManaBonus(entity, 0.0D);
    }

    /** Best-effort push of the current mana to the client; silently skipped when the packet classes are absent. */
    public static void syncMana(LivingEntity entity) {
        // Needs both the packet constructor and the send method, which resolveClientSync may have
        // left null, and only sends to server players.
        if (!isAvailable() || !(entity instanceof ServerPlayer player)
                || syncManaPacketConstructor == null || sendToPlayer == null) {
            return;
        }

        Object magicData = magicData(entity);
        if (magicData == null) {
            return;
        }

        try {
            Object packet = syncManaPacketConstructor.newInstance(magicData);
            // sendToPlayer is invoked as a static method, hence the null receiver.
            sendToPlayer.invoke(null, player, packet);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            logFailure("sync Iron's Spells mana to the client", exception);
        }
    }

    /**
     * Central gate for mana access: returns null when the bridge is unavailable or the entity is
     * null, and disables the bridge if the lookup itself fails.
     */
    private static Object magicData(LivingEntity entity) {
        if (!isAvailable() || entity == null) {
            return null;
        }

        try {
            return getPlayerMagicData.invoke(null, entity);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            logFailure("resolve Iron's Spells magic data", exception);
            return null;
        }
    }

    private static Attribute maxManaAttribute() {
        return isAvailable() ? maxManaAttribute : null;
    }

    private static void initialize() {
        synchronized (IronsSpellsCompat.class) {
            // Second check inside the lock, so only one thread performs resolution.
            if (initialized) {
                return;
            }
            // Marked before resolving, so a failed or partial resolution is never retried.
            initialized = true;

            if (!isLoaded()) {
                available = false;
                return;
            }

            try {
                ClassLoader classLoader = IronsSpellsCompat.class.getClassLoader();
                // Classes are loaded by name through this class's loader, so the mod's types never
                // appear in signatures here.
                Class<?> magicDataClass = Class.forName(MAGIC_DATA_CLASS, true, classLoader);
                getPlayerMagicData = magicDataClass.getMethod("getPlayerMagicData", LivingEntity.class);
                getMana = magicDataClass.getMethod("getMana");
                setMana = magicDataClass.getMethod("setMana", float.class);

                Class<?> attributeRegistryClass = Class.forName(ATTRIBUTE_REGISTRY_CLASS, true, classLoader);
                Field maxManaField = attributeRegistryClass.getField("MAX_MANA");
                Object registryObject = maxManaField.get(null);
                // The attribute is accepted only if the field holds a RegistryObject whose value
                // is an Attribute; otherwise the bridge stays unavailable.
                if (registryObject instanceof RegistryObject<?> registered && registered.get() instanceof Attribute attribute) {
                    maxManaAttribute = attribute;
                }

                // Availability depends only on the attribute, because the method lookups above
                // have either succeeded or thrown.
                available = maxManaAttribute != null;
                if (available) {
                    // The sync packet is looked up only after the core bridge works, and its
                    // absence does not affect availability.
                    resolveClientSync(magicDataClass, classLoader);
                    LOGGER.debug("Iron's Spells mana bridge resolved; Confluence mana mirroring is ready");
                } else {
                    LOGGER.warn("Iron's Spells max mana attribute was not resolved; Confluence mana mirroring stays disabled");
                }
            } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
                available = false;
                LOGGER.warn("Iron's Spells mana bridge is unavailable; Confluence mana mirroring stays disabled", exception);
            }
        }
    }

    /**
     * Resolves Iron's optional client sync packet reflectively. Its absence is a WARN-free degradation: the mana bar
     * simply refreshes on Iron's own sync cadence.
     */
    private static void resolveClientSync(Class<?> magicDataClass, ClassLoader classLoader) {
        try {
            Class<?> syncPacketClass = Class.forName("io.redspace.ironsspellbooks.network.SyncManaPacket", true, classLoader);
            Class<?> packetDistributorClass = Class.forName("io.redspace.ironsspellbooks.setup.PacketDistributor", true, classLoader);
            syncManaPacketConstructor = syncPacketClass.getConstructor(magicDataClass);
            sendToPlayer = packetDistributorClass.getMethod("sendToPlayer", ServerPlayer.class, Object.class);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            // Both are cleared together, so syncMana never runs with only one of them set.
            syncManaPacketConstructor = null;
            sendToPlayer = null;
            LOGGER.debug("Iron's Spells mana sync packet is unavailable; client mana bars update on Iron's own sync", exception);
        }
    }

    private static void logFailure(String action, Throwable throwable) {
        if (failureLogged) {
            return;
        }

        failureLogged = true;
        LOGGER.warn("Failed to {}; disabling further Iron's Spells mana mirroring calls", action, throwable);
        // Once available is false, every later call short-circuits in isAvailable, so the early
        // return above only guards calls already in flight.
        available = false;
    }
}
