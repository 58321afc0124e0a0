// Stand-in for Confluence's ManaStorage (org.confluence.mod.common.attachment.ManaStorage): only the members this mod calls or targets.
package org.confluence.mod.common.attachment;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.confluence.lib.util.supplier.FloatSupplier;
import org.confluence.mod.util.PlayerUtils;

/** An entity's mana: the current amount, the maximum, and the number of mana stars (20 mana each) the HUD shows. */
public class ManaStorage {
    /** Mana one star holds. */
    public static final float MANA_PER_STAR = 20.0F;
    private static final Map<LivingEntity, ManaStorage> STORAGES = new WeakHashMap<>();

    private int stars = 1;
    private float currentMana;
    private float maxMana = MANA_PER_STAR;

    /** The storage attached to the entity, created empty on first use. */
    public static ManaStorage of(LivingEntity living) {
        return STORAGES.computeIfAbsent(living, ignored -> new ManaStorage());
    }

    public float getCurrentMana() {
        return currentMana;
    }

    public float getMaxMana() {
        return maxMana;
    }

    public int getStars() {
        return stars;
    }

    public void setCurrentMana(float currentMana) {
        this.currentMana = Math.max(0.0F, Math.min(currentMana, getMaxMana()));
    }

    /** Sets the maximum, the stars that show it, and keeps the current mana within it. */
    public void setMaxMana(float maxMana) {
        this.maxMana = Math.max(0.0F, maxMana);
        this.stars = (int) Math.ceil(this.maxMana / MANA_PER_STAR);
        this.currentMana = Math.min(currentMana, this.maxMana);
    }

    public boolean canReceive() {
        return currentMana < getMaxMana();
    }

    public boolean canExtract() {
        return currentMana > 0.0F;
    }

    /** Adds up to the supplied amount, without passing the maximum; false when already full. */
    public boolean receiveMana(FloatSupplier maxReceiveMana) {
        if (!canReceive()) {
            return false;
        }
        currentMana = Math.min(getMaxMana(), currentMana + maxReceiveMana.getAsFloat());
        return true;
    }

    /** Takes the supplied amount (a spell's cost) if there is that much, and tells the player's client. */
    public boolean extractMana(FloatSupplier maxExtractMana, ServerPlayer player) {
        float cost = maxExtractMana.getAsFloat();
        if (!canExtract() || currentMana < cost) {
            return false;
        }
        currentMana -= cost;
        PlayerUtils.syncMana2Client(player, this);
        return true;
    }

    /** Takes the supplied amount, or all there is when that is less; true when there was enough. */
    public boolean forceExtractMana(FloatSupplier maxExtractMana) {
        float cost = maxExtractMana.getAsFloat();
        boolean enough = currentMana >= cost;
        currentMana = Math.max(0.0F, currentMana - cost);
        return enough;
    }
}
