/*
 * The generated accessor satisfies ReforgePreviewData by returning NPCReforgeMenu's data array
 * field itself, so callers see the live array rather than a copy.
 */
package com.telteto.core.mixin;

import com.telteto.core.prefix.ReforgePreviewData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the server-synced data array of Confluence's reforge menu as
 * reforge preview data.
 */
@Pseudo
@Mixin(targets = "org.confluence.mod.common.menu.NPCReforgeMenu", remap = false)
public interface GoblinReforgeMenuAccessor extends ReforgePreviewData {
    @Override
    @Accessor("data")
    int[] lastOneCore$getReforgePreviewData();
}
