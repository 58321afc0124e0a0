// Stand-in for Confluence's main class (org.confluence.mod.Confluence): the registration it does when constructed,
// its own critical chance attribute, an effect granting it, a held weapon's prefix modifiers, and the player tick
// that regenerates mana.
package org.confluence.mod;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.confluence.mod.client.event.GameClientEvents;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.common.init.block.FunctionalBlocks;
import org.confluence.mod.common.summoner.attachment.InfoData;
import org.confluence.mod.util.PlayerUtils;
import org.confluence.mod.util.PrefixUtils;
import org.mesdag.portlib.event.PortEventHandler;
import org.mesdag.portlib.event.PortEventPriority;
import org.mesdag.portlib.event.client.PortAddAttributeTooltipsEvent;
import org.mesdag.portlib.event.other.PortItemAttributeModifierEvent;
import org.mesdag.portlib.wrapper.world.entity.PortEquipmentSlotGroup;
import org.mesdag.portlib.wrapper.world.effect.PortMobEffect;

@Mod(Confluence.MODID)
@Mod.EventBusSubscriber(modid = Confluence.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Confluence {
    public static final String MODID = "confluence";
    private static final Set<PrefixType> WEAPON_PREFIX_TYPES = EnumSet.of(PrefixType.UNIVERSAL, PrefixType.MELEE,
            PrefixType.RANGED, PrefixType.MAGIC);
    /** confluence:crit_chance, Confluence's own flat critical chance (a fraction). */
    private static final Attribute CRIT_CHANCE = new RangedAttribute("attribute.name.confluence.crit_chance", 0.0D, 0.0D, 1.0D).m_22084_(true);

    public Confluence() {
        BuiltInRegistries.f_256951_.register(ResourceLocation.fromNamespaceAndPath(MODID, "crit_chance"), CRIT_CHANCE);
        // confluence:critical_boost: +10% critical chance at level I, 5% more per level above.
        BuiltInRegistries.MOB_EFFECT.register(ResourceLocation.fromNamespaceAndPath(MODID, "critical_boost"), new PortMobEffect(0xE0A030)
                .addAttributeModifier(CRIT_CHANCE, "8f1c2a3e-5b6d-4e7f-9a0b-1c2d3e4f5a6b", AttributeModifier.Operation.ADDITION, level -> 0.1D + 0.05D * level));
        FunctionalBlocks.register();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, Confluence::onPlayerTick);
        PortEventHandler.addListener(PortEventPriority.NORMAL, false, PortItemAttributeModifierEvent.class, Confluence::addPrefixModifiers);
        MinecraftForge.EVENT_BUS.register(InfoData.class);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            PortEventHandler.addListener(PortEventPriority.NORMAL, false, PortAddAttributeTooltipsEvent.class,
                    GameClientEvents::addAttributeTooltips);
        }
    }

    @SubscribeEvent
    public static void onAttributeModification(EntityAttributeModificationEvent event) {
        if (!event.has(EntityType.f_20532_, CRIT_CHANCE)) {
            event.add(EntityType.f_20532_, CRIT_CHANCE);
        }
    }

    /**
     * A weapon's prefix modifiers count while it is held in the main hand; a summon weapon's prefix works
     * through its minions instead, and accessories and armor are worn elsewhere.
     */
    private static void addPrefixModifiers(PortItemAttributeModifierEvent event) {
        PrefixComponent prefix = PrefixUtils.getPrefix(event.getItemStack());
        if (prefix != null && WEAPON_PREFIX_TYPES.contains(prefix.type())) {
            prefix.modifiers().get().forEach((attribute, modifier) -> event.addModifier(attribute, modifier, PortEquipmentSlotGroup.MAINHAND));
        }
    }

    /** Once a second, a server player regenerates mana. */
    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player && player.f_19797_ % 20 == 0) {
            PlayerUtils.regenerateMana(player);
        }
    }
}
