// Stand-in for Iron's Spells' MagicData (io.redspace.ironsspellbooks.api.magic.MagicData): the spell data an
// entity carries; here its current mana.
package io.redspace.ironsspellbooks.api.magic;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    /** Each entity's data, kept as long as the entity is. */
    private static final Map<LivingEntity, MagicData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    private float mana;

    /** The entity's magic data, created (with no mana) on first use. */
    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, ignored -> new MagicData());
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        this.mana = mana;
    }
}
