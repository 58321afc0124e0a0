/*
 * Redirects the getReforgeItem call inside the reforge screen's mouseClicked. When the
 * show-new-prefix option is on, the screen gets a copy of the item carrying the pending prefix
 * instead of the real stack. The type and prefix ids come from GoblinReforgeMenuAccessor, and the
 * menu's stored item is never changed.
 */
package com.telteto.core.mixin;

import com.telteto.core.config.LastOneCoreConfig;

import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.mod.common.menu.NPCReforgeMenu;
import org.confluence.mod.util.PrefixUtils;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "org.confluence.mod.client.gui.container.npc_screen.NPCReforgeScreen", remap = false)
public abstract class GoblinReforgeHistoryMixin {
    /**
     * Both method name forms are listed so the redirect matches whichever name the screen class
     * has at run time.
     */
    @Redirect(
            method = {
                    "mouseClicked(DDI)Z",
                    "m_6375_(DDI)Z"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/confluence/mod/common/menu/NPCReforgeMenu;getReforgeItem()Lnet/minecraft/world/item/ItemStack;",
                    remap = false
            ),
            remap = false
    )
    private ItemStack lastOneCore$previewNewPrefixInHistory(NPCReforgeMenu menu) {
        ItemStack currentStack = menu.getReforgeItem();
        // An empty stack has nothing to preview and is returned as is.
        if (!LastOneCoreConfig.isShowNewPrefixInHistoryEnabled() || currentStack.m_41619_()) {
            return currentStack;
        }

        // The menu data holds the prefix type id and prefix id of the pending reforge result.
        int[] previewData = ((GoblinReforgeMenuAccessor) menu).lastOneCore$getReforgePreviewData();
        // At least two entries are needed, with index 0 read as the type id and index 1 as the
        // prefix id.
        if (previewData == null || previewData.length <= 1) {
            return currentStack;
        }

        PrefixType prefixType = PrefixType.byId(previewData[0]);
        ModPrefix prefix = ModPrefix.ID_MAP.get(previewData[1]);
        // An unknown type, or a prefix id absent from ID_MAP, falls back to the real stack rather
        // than a partial preview.
        if (prefixType == PrefixType.UNKNOWN || prefix == null) {
            return currentStack;
        }

        // Only a copy receives the prefix, so the menu's item keeps its current prefix until the
        // real reforge happens.
        ItemStack previewStack = currentStack.m_41777_();
        PrefixUtils.setAndUpdate(previewStack, prefixType, prefix);
        return previewStack;
    }
}
