// Stand-in for Iron's Spells' AttributeRegistry (io.redspace.ironsspellbooks.api.registry.AttributeRegistry):
// registers the max mana attribute and gives it to players.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The static block registers the max mana attribute (default 100, range 0 to 1,000,000) before
 * MAX_MANA is built from the same id, because static initializers run in textual order.
 */
@Mod.EventBusSubscriber(modid = "irons_spellbooks", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AttributeRegistry {
    private static final ResourceLocation MAX_MANA_ID = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "max_mana");

    static {
        BuiltInRegistries.f_256951_.register(MAX_MANA_ID,
                new RangedAttribute("attribute.irons_spellbooks.max_mana", 100.0D, 0.0D, 1000000.0D).m_22084_(true));
    }

    public static final RegistryObject<Attribute> MAX_MANA = RegistryObject.create(MAX_MANA_ID, ForgeRegistries.ATTRIBUTES);

    private AttributeRegistry() {
    }

    /** Players get max mana. */
    @SubscribeEvent
    public static void onEntityAttributeModification(EntityAttributeModificationEvent event) {
        event.add(EntityType.f_20532_, MAX_MANA.get());
    }
}
