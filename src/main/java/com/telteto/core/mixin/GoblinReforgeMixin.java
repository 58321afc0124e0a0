/*
 * Hooks the reforge menu's button handler right after PrefixUtils.setAndUpdate writes a new
 * prefix. It removes the "upgraded" entry from the reforged item's CompoundTag, and drops the tag
 * entirely if that leaves it empty. It runs only with the config option on and only for a
 * ServerPlayer.
 */
package com.telteto.core.mixin;

import com.telteto.core.config.LastOneCoreConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.confluence.mod.common.menu.NPCReforgeMenu", remap = false)
public abstract class GoblinReforgeMixin {
    /**
     * Shadow of the menu's own getReforgeItem, so the hook edits the same stack the prefix was
     * just written to.
     */
    @Shadow(remap = false)
    public abstract ItemStack getReforgeItem();

    /**
     * Shift AFTER places the hook right after setAndUpdate returns. Both name forms are listed so
     * either method name matches.
     */
    @Inject(
            method = {
                    "clickMenuButton(Lnet/minecraft/world/entity/player/Player;I)Z",
                    "m_6366_(Lnet/minecraft/world/entity/player/Player;I)Z"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/confluence/mod/util/PrefixUtils;setAndUpdate(Lnet/minecraft/world/item/ItemStack;Lorg/confluence/mod/common/component/prefix/PrefixType;Lorg/confluence/mod/common/component/prefix/ModPrefix;)Lorg/confluence/mod/common/component/prefix/PrefixComponent;",
                    shift = At.Shift.AFTER,
                    remap = false
            ),
            remap = false
    )
    private void lastOneCore$clearUpgradedAfterReforge(Player player, int buttonId, CallbackInfoReturnable<Boolean> cir) {
        // Calls for any player that is not a ServerPlayer return early, leaving the tag untouched
        // there.
        if (!LastOneCoreConfig.isClearUpgradedOnReforgeEnabled() || !(player instanceof ServerPlayer)) {
            return;
        }

        ItemStack stack = this.getReforgeItem();
        CompoundTag tag = stack.m_41783_();
        // A null tag, or one without the "upgraded" key, leaves nothing to clear.
        if (tag == null || !tag.m_128441_("upgraded")) {
            return;
        }

        tag.m_128473_("upgraded");
        // When no other entries remain, the tag is set to null rather than leaving an empty tag on
        // the stack.
        if (tag.m_128456_()) {
            stack.m_41751_(null);
        }
    }
}
