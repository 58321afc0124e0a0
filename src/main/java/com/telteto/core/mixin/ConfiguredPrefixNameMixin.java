/*
 * Replaces the display name of a Confluence prefix component with a per-language name from the
 * prefix configuration when the component matches a configured prefix; otherwise getName runs
 * unchanged.
 */
package com.telteto.core.mixin;

import com.telteto.core.prefix.ConfiguredPrefix;
import com.telteto.core.prefix.PrefixDefinitionRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.confluence.mod.common.component.prefix.PrefixComponent", remap = false)
public abstract class ConfiguredPrefixNameMixin {
    @Inject(method = "getName()Lnet/minecraft/network/chat/MutableComponent;", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void lastOneCore$useConfiguredDisplayName(CallbackInfoReturnable<MutableComponent> cir) {
        PrefixComponent component = (PrefixComponent) (Object) this;
        // The lookup is keyed by both the component's name and its type, so the same name under
        // another type does not match.
        ConfiguredPrefix prefix = PrefixDefinitionRegistry.findByComponentName(component.name(), component.type());
        if (prefix == null) {
            return;
        }

        // The client's language setting is read on each getName call, so switching languages shows
        // up without rebuilding components.
        String language = Minecraft.m_91087_().m_91102_().m_264236_();
        String displayName = prefix.displayName(language);
        // A null display name for this language leaves the original name in place.
        if (displayName != null) {
            cir.setReturnValue(Component.m_237113_(displayName));
        }
    }
}
