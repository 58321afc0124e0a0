/*
 * Client-side diagnostics for the reforge screen, run after two of its methods return. When
 * canReforge() reports false, the local player, its open menu and this screen go to
 * explainClientClick. After any left click, explainClickOutcome receives the player, the reforge
 * menu and whether the cursor was over the tinkerer. Both hooks do nothing when there is no local
 * player or no suitable open menu.
 */
package com.telteto.core.mixin;

import com.telteto.core.prefix.PrefixReforgeDiagnostics;

import net.minecraft.client.Minecraft;

import org.confluence.mod.common.menu.NPCReforgeMenu;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.confluence.mod.client.gui.container.npc_screen.NPCReforgeScreen", remap = false)
public abstract class NPCReforgeScreenGateMixin {

    @Inject(method = "canReforge()Z", at = @At("RETURN"), remap = false)
    private void lastOneCore$explainGateRefusal(CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // The client has no player while it is outside a world, and the open menu is checked too,
        // so the diagnostics never receive null arguments.
        if (minecraft.f_91074_ == null || minecraft.f_91074_.f_36096_ == null) {
            return;
        }

        PrefixReforgeDiagnostics.explainClientClick(
                minecraft.f_91074_,
                minecraft.f_91074_.f_36096_,
                this
        );
    }

    @Inject(
            method = {
                    "mouseClicked(DDI)Z",
                    "m_6375_(DDI)Z"
            },
            at = @At("RETURN"),
            remap = false
    )
    private void lastOneCore$explainClickOutcome(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // Only left clicks can trigger a reforge
        if (button != 0) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null
                || !(minecraft.f_91074_.f_36096_ instanceof NPCReforgeMenu menu)) {
            return;
        }

        // This cast works because NPCReforgeScreenAccessor is mixed into the same screen class.
        NPCReforgeScreenAccessor accessor = (NPCReforgeScreenAccessor) this;
        boolean overTinkerer = accessor.lastOneCore$isHoveringTinkerer(mouseX, mouseY);
        PrefixReforgeDiagnostics.explainClickOutcome(minecraft.f_91074_, menu, overTinkerer);
    }
}
