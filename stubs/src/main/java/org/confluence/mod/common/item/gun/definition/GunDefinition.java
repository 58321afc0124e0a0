// Stand-in for Confluence's GunDefinition (org.confluence.mod.common.item.gun.definition.GunDefinition): only the members this mod calls.
package org.confluence.mod.common.item.gun.definition;

/** A gun's fixed stats; here its own critical chance as a fraction (0.05 is 5%). */
public record GunDefinition(float critical) {
}
