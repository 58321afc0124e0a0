// Stand-in helper for Minecraft's weapon items (net.minecraft.world.item): builds the main-hand attack damage and
// speed modifiers that SwordItem, DiggerItem and TridentItem hold as their default modifiers.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

final class WeaponModifiers {
    static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.nameUUIDFromBytes("item/base_attack_damage".getBytes(StandardCharsets.UTF_8));
    static final UUID BASE_ATTACK_SPEED_UUID = UUID.nameUUIDFromBytes("item/base_attack_speed".getBytes(StandardCharsets.UTF_8));

    private WeaponModifiers() {
    }

    static Multimap<Attribute, AttributeModifier> of(double attackDamage, double attackSpeed) {
        return ImmutableMultimap.of(
                Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION),
                Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_UUID, "Weapon modifier", attackSpeed, AttributeModifier.Operation.ADDITION));
    }
}
