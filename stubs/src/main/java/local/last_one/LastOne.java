// Stand-in for the pack's last_one mod (absent here): it registers last_one:crit_chance, the critical chance the
// pack's combat reads, as a percentage, and gives it to players.
package local.last_one;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod(LastOne.MODID)
@Mod.EventBusSubscriber(modid = LastOne.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LastOne {
    public static final String MODID = "last_one";
    /** last_one:crit_chance, critical chance in percent (0 to 100), synced to the client. */
    private static final Attribute CRIT_CHANCE = new RangedAttribute("attribute.name.last_one.crit_chance", 0.0D, 0.0D, 100.0D).m_22084_(true);

    public LastOne() {
        BuiltInRegistries.f_256951_.register(ResourceLocation.fromNamespaceAndPath(MODID, "crit_chance"), CRIT_CHANCE);
    }

    @SubscribeEvent
    public static void onAttributeModification(EntityAttributeModificationEvent event) {
        if (!event.has(EntityType.f_20532_, CRIT_CHANCE)) {
            event.add(EntityType.f_20532_, CRIT_CHANCE);
        }
    }
}
