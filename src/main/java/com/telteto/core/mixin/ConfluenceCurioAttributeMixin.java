/*
 * Exposes the builder stored in the Confluence BaseCurioItem, typed as Object because that builder
 * class is referenced only by name.
 */
package com.telteto.core.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "org.confluence.terra_curio.common.item.curio.BaseCurioItem", remap = false)
public interface ConfluenceCurioAttributeMixin {
    @Accessor("builder")
    Object lastOneCore$getBuilder();
}
