/*
 * Adds a diagnostic after the reforge menu's button-click handler returns. A false result means
 * the click was refused, and the player and menu are then passed to
 * PrefixReforgeDiagnostics.explainButtonRefusal; accepted clicks pass untouched. Both the m_ name
 * and the named descriptor are listed so the hook binds under either mapping.
 */
package com.telteto.core.mixin;

import com.telteto.core.prefix.PrefixReforgeDiagnostics;

import net.minecraft.world.entity.player.Player;

import org.confluence.mod.common.menu.NPCReforgeMenu;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.confluence.mod.common.menu.NPCReforgeMenu", remap = false)
public abstract class NPCReforgeMenuClickMixin {

    @Inject(
            method = {
                    "m_6366_(Lnet/minecraft/world/entity/player/Player;I)Z",
                    "clickMenuButton(Lnet/minecraft/world/entity/player/Player;I)Z"
            },
            at = @At("RETURN"),
            remap = false
    )
    private void lastOneCore$explainRefusedClick(Player player, int buttonId, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ()) {
            return;
        }
        // The cast goes through Object because the mixin class is not a subtype of NPCReforgeMenu
        // at compile time.
        PrefixReforgeDiagnostics.explainButtonRefusal(player, (NPCReforgeMenu) (Object) this);
    }
}
