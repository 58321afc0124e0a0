/*
 * Makes Confluence's BaseGun implement GunDefinitionAccess by forwarding the interface method to
 * the gun's own shadowed getDefinition, so other code can read a gun's GunDefinition through the
 * interface without naming BaseGun.
 */
package com.telteto.core.mixin;

import com.telteto.core.attribute.GunDefinitionAccess;

import org.confluence.mod.common.item.gun.definition.GunDefinition;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "org.confluence.mod.common.item.gun.BaseGun", remap = false)
public abstract class ConfluenceGunDefinitionAccessor implements GunDefinitionAccess {
    @Shadow
    public abstract GunDefinition getDefinition();

    @Override
    public GunDefinition lastOneCore$getGunDefinition() {
        return getDefinition();
    }
}
