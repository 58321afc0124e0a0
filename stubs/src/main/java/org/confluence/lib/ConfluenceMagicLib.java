// Stand-in for Confluence Magic Lib's main class (org.confluence.lib.ConfluenceMagicLib): only the members this mod calls,
// plus the registration a mod does when it is constructed.
package org.confluence.lib;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.confluence.lib.common.LibAttributes;

@Mod(ConfluenceMagicLib.MODID)
@Mod.EventBusSubscriber(modid = ConfluenceMagicLib.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ConfluenceMagicLib {
    public static final String MODID = "confluence_magic_lib";
    /** The player's max mana (base 20). */
    public static final RegistryObject<Attribute> MAX_MANA = RegistryObject.create(LibAttributes.MAX_MANA, ForgeRegistries.ATTRIBUTES);

    public ConfluenceMagicLib() {
        LibAttributes.register();
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(LibAttributes::prepareReplacements);
    }

    @SubscribeEvent
    public static void onAttributeModification(EntityAttributeModificationEvent event) {
        for (Attribute attribute : LibAttributes.playerAttributes()) {
            if (!event.has(EntityType.f_20532_, attribute)) {
                event.add(EntityType.f_20532_, attribute);
            }
        }
    }
}
