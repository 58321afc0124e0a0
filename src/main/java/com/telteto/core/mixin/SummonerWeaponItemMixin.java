/*
 * Makes summoner weapon stacks that carry a prefix registered with source "custom" use that
 * configured prefix. Such a stack reports the configured prefix as its prefix, passes it to each
 * minion it creates, and gets its summon damage recomputed from the weapon's damage and the
 * player's summon-damage attribute. All three hooks share lastOneCore$configuredPrefix, which
 * returns null for anything else, and the original behaviour then stands. Because of @Pseudo and
 * require = 0, a missing target class or method does not stop loading.
 */
package com.telteto.core.mixin;

import com.telteto.core.prefix.ConfiguredPrefix;
import com.telteto.core.prefix.PrefixDefinitionRegistry;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.summoner.minion.Minion;
import org.confluence.mod.util.PrefixUtils;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.confluence.mod.common.item.summon.SummonerWeaponItem", remap = false)
public abstract class SummonerWeaponItemMixin {
    /**
     * The summon damage attribute is looked up in the Forge attribute registry under this id; if
     * nothing is registered there, the damage hook leaves the original computation alone.
     */
    private static final ResourceLocation SUMMON_DAMAGE_ID = ResourceLocation.m_135820_("confluence_magic_lib:player.summon_damage");

    /**
     * This is the weapon's base damage, which the damage hook multiplies by the player
     * contribution.
     */
    @Shadow
    @Final
    private float damage;

    @Inject(
            method = "getPrefix(Lnet/minecraft/world/item/ItemStack;)Lorg/confluence/mod/common/component/prefix/ModPrefix;",
            at = @At("RETURN"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private void lastOneCore$resolveConfiguredPrefix(ItemStack stack, CallbackInfoReturnable<ModPrefix> cir) {
        ConfiguredPrefix prefix = lastOneCore$configuredPrefix(stack);
        if (prefix != null) {
            cir.setReturnValue(prefix);
        }
    }

    @Inject(
            method = "createMinion(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)Lorg/confluence/mod/common/summoner/minion/Minion;",
            at = @At("RETURN"),
            require = 0,
            remap = false
    )
    private void lastOneCore$storeConfiguredPrefixOnMinion(Player player, ItemStack stack, CallbackInfoReturnable<Minion> cir) {
        ConfiguredPrefix prefix = lastOneCore$configuredPrefix(stack);
        Object minion = cir.getReturnValue();
        if (prefix == null || minion == null) {
            return;
        }
        try {
            minion.getClass().getMethod("setPrefix", ModPrefix.class).invoke(minion, prefix);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to store configured prefix on summon minion", exception);
        }
    }

    @Inject(
            method = "getSummonDamage(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)F",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private void lastOneCore$applyConfiguredSummonDamage(Player player, ItemStack stack, CallbackInfoReturnable<Float> cir) {
        if (lastOneCore$configuredPrefix(stack) == null) {
            return;
        }
        Holder<Attribute> summonDamageHolder = ForgeRegistries.ATTRIBUTES.getHolder(SUMMON_DAMAGE_ID).orElse(null);
        if (summonDamageHolder == null) {
            return;
        }
        Attribute summonDamage = summonDamageHolder.m_203334_();
        // The contribution stays 1.0 when there is no player or the player lacks the attribute, so
        // the result then depends only on damage and the held-item contribution.
        double playerContribution = 1.0;
        boolean prefixModifierAlreadyAppliedToPlayer = false;
        if (player != null) {
            AttributeInstance attribute = player.m_21051_(summonDamage);
            if (attribute != null) {
                playerContribution = attribute.m_22135_();
                // Avoid counting the prefix twice when the held stack already contributes it to the player
                prefixModifierAlreadyAppliedToPlayer = hasSameConfiguredPrefix(player.m_21205_(), stack)
                        && hasConfiguredSummonDamageModifier(attribute, stack, summonDamage);
            }
        }
        // Example: with damage 10 and attribute value 1.2, if the main-hand stack has the same
        // prefix and its modifier is already on the attribute, the result is 12. Otherwise the
        // stack's contribution is folded in first.
        if (!prefixModifierAlreadyAppliedToPlayer) {
            playerContribution = PrefixUtils.heldItemContribution(stack, playerContribution, summonDamage);
        }
        cir.setReturnValue((float) (this.damage * playerContribution));
    }

    /**
     * Returns null for null or empty stacks, stacks without a prefix component, and prefixes whose
     * source is not "custom".
     */
    private static ConfiguredPrefix lastOneCore$configuredPrefix(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        PrefixComponent component = PrefixUtils.getPrefix(stack);
        if (component == null) {
            return null;
        }
        ConfiguredPrefix prefix = PrefixDefinitionRegistry.findByComponentName(component.name(), component.type(), stack);
        return prefix != null && prefix.source().equals("custom") ? prefix : null;
    }

    /**
     * True when any summon-damage modifier from the stack's prefix is already present on the
     * player's attribute instance, matched by the modifier's id.
     */
    private static boolean hasConfiguredSummonDamageModifier(AttributeInstance attribute, ItemStack stack, Attribute summonDamage) {
        PrefixComponent component = PrefixUtils.getPrefix(stack);
        if (component == null) {
            return false;
        }
        for (Map.Entry<Attribute, AttributeModifier> entry : component.modifiers().get().entries()) {
            if (entry.getKey().equals(summonDamage) && attribute.m_22111_(entry.getValue().m_22209_()) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * An identical reference counts as a match at once. Otherwise both stacks must be non-empty,
     * be the same item and have equal prefix components that resolve to a custom configured
     * prefix.
     */
    private static boolean hasSameConfiguredPrefix(ItemStack left, ItemStack right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null || left.m_41619_() || right.m_41619_() || left.m_41720_() != right.m_41720_()) {
            return false;
        }
        PrefixComponent leftComponent = PrefixUtils.getPrefix(left);
        PrefixComponent rightComponent = PrefixUtils.getPrefix(right);
        return leftComponent != null && leftComponent.equals(rightComponent) && lastOneCore$configuredPrefix(left) != null;
    }
}
