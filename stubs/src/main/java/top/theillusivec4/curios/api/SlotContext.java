// Stand-in for Curios' SlotContext (top.theillusivec4.curios.api.SlotContext): which curio slot of which
// wearer an item sits in.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

/**
 * @param identifier the slot type, e.g. "ring"
 * @param entity     the wearer
 * @param index      the slot's index among the wearer's slots of that type
 * @param cosmetic   whether it is a cosmetic slot
 * @param visible    whether the item renders
 */
public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
