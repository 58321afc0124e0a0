/*
 * Moves a Confluence gun's built-in critical chance onto a configured replacement attribute and
 * back again when a shot is made. register adds two listeners. When the item-attribute event fires
 * for a gun stack, addGunCriticalModifier adds a main-hand modifier worth the gun definition's
 * critical times 100. When Confluence builds ammo data, applyAttributeCritical reads the player's
 * value for that same attribute and writes it back, divided by 100, as the shot's critical. Both
 * listeners return early unless isActive holds, so the config can switch the takeover off without
 * removing them.
 */
package com.telteto.core.attribute;

import com.telteto.core.config.LastOneCoreConfig;
import com.mojang.logging.LogUtils;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.mod.api.event.GunEvent;
import org.confluence.mod.common.item.gun.definition.GunDefinition;
import org.mesdag.portlib.event.PortEventHandler;
import org.mesdag.portlib.event.PortEventPriority;
import org.mesdag.portlib.event.other.PortItemAttributeModifierEvent;
import org.mesdag.portlib.wrapper.world.entity.PortEquipmentSlotGroup;
import org.mesdag.portlib.wrapper.world.entity.ai.attributes.PortAttributeModifier;
import org.slf4j.Logger;

public final class ConfluenceGunCriticalChanceEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Fixed id for the one modifier this class adds; addGunCriticalModifier removes entries by
     * this id, so no other modifier may share it.
     */
    private static final ResourceLocation MODIFIER_ID = ResourceLocation.m_135820_("last_one_core:gun_base_critical");
    private static final String CONFIGURED_TARGET = CriticalChanceAttributePolicy.LAST_ONE_CRITICAL_CHANCE;

    /**
     * Set only after both listeners are added, so later calls to register return early instead of
     * adding a second pair.
     */
    private static boolean registered;

    private ConfluenceGunCriticalChanceEvents() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        PortEventHandler.addListener(
                PortEventPriority.NORMAL,
                true,
                PortItemAttributeModifierEvent.class,
                ConfluenceGunCriticalChanceEvents::addGunCriticalModifier
        );
        // LOWEST priority places this listener after higher-priority ones, so its setCritical is
        // made after theirs.
        PortEventHandler.addListener(
                PortEventPriority.LOWEST,
                true,
                GunEvent.AmmoData.class,
                ConfluenceGunCriticalChanceEvents::applyAttributeCritical
        );
        registered = true;
        LOGGER.info("Registered Confluence gun critical-chance attribute takeover");
    }

    /**
     * Whether the takeover should run: the replacement must be enabled, the configured target must
     * be {@code last_one:crit_chance}, and that target must resolve to a registered attribute.
     */
    public static boolean isActive() {
        if (!LastOneCoreConfig.isConfluenceCriticalChanceReplacementEnabled()) {
            return false;
        }
        if (!CONFIGURED_TARGET.equals(LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute())) {
            return false;
        }
        return targetAttribute() != null;
    }

    /**
     * The id comes from the configured string, which may differ from CONFIGURED_TARGET; a null id
     * from the parse gives null without a registry lookup.
     */
    public static Attribute targetAttribute() {
        ResourceLocation id = ResourceLocation.m_135820_(LastOneCoreConfig.confluenceCriticalChanceReplacementAttribute());
        return id == null ? null : ForgeRegistries.ATTRIBUTES.getValue(id);
    }

    private static void addGunCriticalModifier(PortItemAttributeModifierEvent event) {
        if (!isActive()) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) {
            return;
        }

        // Intrinsic critical chance is read from the gun's definition only; non-gun items yield zero.
        float intrinsic = intrinsicCritical(stack.m_41720_());
        if (intrinsic <= 0.0F) {
            return;
        }

        // isActive has already confirmed that targetAttribute is non-null, but a missing holder
        // still ends the method without adding anything.
        Holder<Attribute> holder = ForgeRegistries.ATTRIBUTES.getHolder(targetAttribute()).orElse(null);
        if (holder == null) {
            return;
        }

        // Drop any earlier copy of this module's own modifier before adding it again.
        event.removeIf(entry -> entry.modifier().id().equals(MODIFIER_ID));

        // The definition's critical is a fraction and the attribute holds a percentage: a critical
        // of 0.05 becomes an ADD_VALUE of 5.0, which applyAttributeCritical turns back into 0.05.
        double amount = intrinsic * 100.0;
        event.addModifier(
                holder,
                new PortAttributeModifier(MODIFIER_ID, amount, PortAttributeModifier.Operation.ADD_VALUE),
                PortEquipmentSlotGroup.MAINHAND
        );
        LOGGER.debug("Added gun critical-chance attribute modifier item={} amount={}", ForgeRegistries.ITEMS.getKey(stack.m_41720_()), amount);
    }

    /**
     * Only items that implement GunDefinitionAccess can have a critical; a null definition also
     * yields 0, which makes the caller skip the stack.
     */
    private static float intrinsicCritical(Item item) {
        if (item instanceof GunDefinitionAccess access) {
            GunDefinition definition = access.lastOneCore$getGunDefinition();
            return definition == null ? 0.0F : definition.critical();
        }
        return 0.0F;
    }

    private static void applyAttributeCritical(GunEvent.AmmoData ammoData) {
        // With no player the ammo data's critical stays as it was.
        if (!isActive() || ammoData.getPlayer() == null) {
            return;
        }

        Attribute target = targetAttribute();
        if (target == null) {
            return;
        }

        // The player's value for the target attribute replaces whatever critical the ammo data
        // held; for example, 15.0 becomes 0.15.
        double value = ammoData.getPlayer().m_21133_(target);
        ammoData.setCritical((float) (value / 100.0D));
    }
}
