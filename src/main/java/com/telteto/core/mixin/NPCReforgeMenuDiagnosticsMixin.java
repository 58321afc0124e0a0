/*
 * Runs after the reforge menu has reacted to a slot change. When the item placed there cannot be
 * reforged, it hands that item to PrefixReforgeDiagnostics.explainRefusal. It reads the shadowed
 * data array and the reforge item, so it relies on slotsChanged having updated data[0] before it
 * returns.
 */
package com.telteto.core.mixin;

import com.telteto.core.prefix.PrefixReforgeDiagnostics;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.PrefixType;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "org.confluence.mod.common.menu.NPCReforgeMenu", remap = false)
public abstract class NPCReforgeMenuDiagnosticsMixin {

    /**
     * Shadow of the menu's int array. Only index 0 is read, and the null and length checks keep a
     * missing or empty array from throwing.
     */
    @Shadow(remap = false)
    @Final
    private int[] data;

    @Shadow(remap = false)
    public abstract ItemStack getReforgeItem();

    @Inject(
            method = {
                    "slotsChanged(Lnet/minecraft/world/Container;)V",
                    "m_6199_(Lnet/minecraft/world/Container;)V"
            },
            at = @At("RETURN"),
            remap = false
    )
    private void lastOneCore$explainReforgeRefusal(Container container, CallbackInfo ci) {
        // data[0] holds the prefix type of the item in the slot; UNKNOWN means it cannot be reforged
        if (data == null || data.length <= 0 || data[0] != PrefixType.UNKNOWN.ordinal()) {
            return;
        }

        ItemStack stack = getReforgeItem();
        if (stack.m_41619_()) {
            return;
        }

        PrefixReforgeDiagnostics.explainRefusal(stack);
    }
}
