package com.telteto.core.attribute;

import org.confluence.mod.common.item.gun.definition.GunDefinition;

/**
 * Read-only access to a gun's static definition, used as the source of the gun's intrinsic
 * critical chance.
 */
public interface GunDefinitionAccess {
    /** The gun's static definition; may be {@code null}. */
    GunDefinition lastOneCore$getGunDefinition();
}
