// Stand-in for Confluence's Minion (org.confluence.mod.common.summoner.minion.Minion): only the members this mod calls.
package org.confluence.mod.common.summoner.minion;

import org.confluence.mod.common.component.prefix.ModPrefix;

/** A summoned minion: the damage it deals and the prefix of the weapon that summoned it. */
public class Minion {
    private final float damage;
    private ModPrefix prefix;

    public Minion(float damage, ModPrefix prefix) {
        this.damage = damage;
        this.prefix = prefix;
    }

    public float getDamage() {
        return damage;
    }

    public ModPrefix getPrefix() {
        return prefix;
    }

    public void setPrefix(ModPrefix prefix) {
        this.prefix = prefix;
    }
}
