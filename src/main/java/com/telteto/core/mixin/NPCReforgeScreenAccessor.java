/*
 * Gives access to two private members of the reforge screen: the tinkerer hover test, invoked as
 * lastOneCore$isHoveringTinkerer, and the bestPrefixPauseTicks field. That field's getter also
 * fulfils ReforgeScreenGate, so callers can read it through that interface.
 */
package com.telteto.core.mixin;

import com.telteto.core.prefix.ReforgeScreenGate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Pseudo
@Mixin(targets = "org.confluence.mod.client.gui.container.npc_screen.NPCReforgeScreen", remap = false)
public interface NPCReforgeScreenAccessor extends ReforgeScreenGate {

    @Invoker("isHoveringTinkerer")
    boolean lastOneCore$isHoveringTinkerer(double mouseX, double mouseY);

    @Accessor("bestPrefixPauseTicks")
    @Override
    int lastOneCore$bestPrefixPauseTicks();
}
