// Stand-in for Minecraft's DefaultAttributes (net.minecraft.world.entity.ai.attributes.DefaultAttributes): the attribute
// supplier of each entity type (Forge's EntityAttributeModificationEvent extends them).
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    static {
        SUPPLIERS.put(EntityType.f_20532_, Player.createAttributes().build());
    }

    private DefaultAttributes() {
    }

    /** The supplier of a living entity type, or null when the type has none. */
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }

    /** Replaces the supplier of a type (used when attributes are added to existing types). */
    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
