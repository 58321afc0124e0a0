/*
 * The entity is captured when of returns a storage and refreshed by extractMana. Each
 * mana-changing method is bracketed by a HEAD hook calling beginMirror and a RETURN hook calling
 * endMirror, and the two share the baseline and mirroring fields. So each end relies on the begin
 * of the same call having run first. The canExtract and canReceive predicates and the current and
 * max getters are redirected to Iron's Spells only in Iron-mana-only mode. An owner that is not a
 * ServerPlayer turns every hook into a no-op.
 */
package com.telteto.core.mixin;

import com.telteto.core.compat.IronsSpellsCompat;
import com.telteto.core.config.LastOneCoreConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.confluence.lib.util.supplier.FloatSupplier;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mirrors Confluence's ManaStorage onto Iron's Spells mana.
 *
 * When Iron mana is enabled, each receive/extract call records the stored mana
 * before it runs and adds the resulting change to the Iron's Spells mana
 * afterwards.
 *
 * When Iron mana only is also enabled, the stored value is loaded from Iron's
 * Spells before each call and written back afterwards, and current and max
 * mana are read from Iron's Spells directly.
 */
@SuppressWarnings({"UnresolvedMixinReference"})
@Pseudo
@Mixin(targets = "org.confluence.mod.common.attachment.ManaStorage", remap = false)
public abstract class ConfluenceManaStorageMixin {
    @Shadow private int stars;
    // The field the target's receive and extract methods change; the mirror reads it before and
    // after each call and may overwrite it with Iron's Spells mana.
    @Shadow private float currentMana;

    // Null until of or extractMana sets it; while null, lastOneCore$serverPlayer returns null and
    // every hook below does nothing.
    @Unique private LivingEntity lastOneCore$owner;
    // The currentMana value captured in beginMirror; endMirror subtracts it from the new value to
    // get the change pushed to Iron's Spells.
    @Unique private float lastOneCore$mirrorBaseline;
    // True only between a beginMirror that passed all its checks and the matching endMirror, so a
    // call whose begin bailed out pushes nothing afterwards.
    @Unique private boolean lastOneCore$mirroring;

    // The returned object is matched against this mixin type, which the applied ManaStorage
    // satisfies; a null or unrelated return is ignored.
    @Inject(method = "of", at = @At("RETURN"))
    private static void lastOneCore$rememberOwner(LivingEntity living, CallbackInfoReturnable<Object> cir) {
        if (cir.getReturnValue() instanceof ConfluenceManaStorageMixin storage) {
            storage.lastOneCore$owner = living;
        }
    }

    @Inject(method = "receiveMana", at = @At("HEAD"))
    private void lastOneCore$beforeReceiveMana(FloatSupplier maxReceiveMana, CallbackInfoReturnable<Boolean> cir) {
        lastOneCore$beginMirror(lastOneCore$serverPlayer());
    }

    @Inject(method = "receiveMana", at = @At("RETURN"))
    private void lastOneCore$afterReceiveMana(FloatSupplier maxReceiveMana, CallbackInfoReturnable<Boolean> cir) {
        lastOneCore$endMirror(lastOneCore$serverPlayer());
    }

    @Inject(method = "extractMana", at = @At("HEAD"))
    private void lastOneCore$beforeExtractMana(FloatSupplier maxExtractMana, ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        // extractMana receives the player directly, so it replaces the stored owner before
        // mirroring; later calls that take no player then use this one.
        lastOneCore$owner = player;
        lastOneCore$beginMirror(player);
    }

    @Inject(method = "extractMana", at = @At("RETURN"))
    private void lastOneCore$afterExtractMana(FloatSupplier maxExtractMana, ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        lastOneCore$endMirror(player);
    }

    @Inject(method = "forceExtractMana", at = @At("HEAD"))
    private void lastOneCore$beforeForceExtractMana(FloatSupplier maxExtractMana, CallbackInfoReturnable<Boolean> cir) {
        lastOneCore$beginMirror(lastOneCore$serverPlayer());
    }

    @Inject(method = "forceExtractMana", at = @At("RETURN"))
    private void lastOneCore$afterForceExtractMana(FloatSupplier maxExtractMana, CallbackInfoReturnable<Boolean> cir) {
        lastOneCore$endMirror(lastOneCore$serverPlayer());
    }

    /**
     * In Iron mana only mode, the stored mana is loaded from Iron's Spells
     * before these two predicates are checked.
     */
    @Inject(method = "canExtract", at = @At("HEAD"))
    private void lastOneCore$seedIronManaForExtract(CallbackInfoReturnable<Boolean> cir) {
        // Only seeds the value, with no matching end step, so nothing is written back after the
        // predicate runs.
        lastOneCore$seedIronMana(lastOneCore$serverPlayer());
    }

    @Inject(method = "canReceive", at = @At("HEAD"))
    private void lastOneCore$seedIronManaForReceive(CallbackInfoReturnable<Boolean> cir) {
        lastOneCore$seedIronMana(lastOneCore$serverPlayer());
    }

    // Replaces the result only with a server player owner in Iron-mana-only mode; otherwise the
    // stored currentMana is returned by the original getter.
    @Inject(method = "getCurrentMana", at = @At("HEAD"), cancellable = true)
    private void lastOneCore$ironManaOnlyCurrentMana(CallbackInfoReturnable<Float> cir) {
        ServerPlayer player = lastOneCore$serverPlayer();
        if (player != null && lastOneCore$isIronManaOnly()) {
            cir.setReturnValue(IronsSpellsCompat.getMana(player));
        }
    }

    @Inject(method = "getMaxMana", at = @At("HEAD"), cancellable = true)
    private void lastOneCore$ironManaOnlyMaxMana(CallbackInfoReturnable<Float> cir) {
        ServerPlayer player = lastOneCore$serverPlayer();
        if (player != null && lastOneCore$isIronManaOnly()) {
            // Clamped to at least 1.0: an Iron's Spells maximum of 0 reports 1.0, and 0.4 also
            // reports 1.0.
            cir.setReturnValue(Math.max(1.0F, (float) IronsSpellsCompat.getMaxMana(player)));
        }
    }

    @Unique
    private ServerPlayer lastOneCore$serverPlayer() {
        // Any other owner, including null, yields null, and every caller treats null as a signal
        // to do nothing.
        return lastOneCore$owner instanceof ServerPlayer player ? player : null;
    }

    @Unique
    private boolean lastOneCore$isIronManaOnly() {
        return LastOneCoreConfig.isConfluenceIronManaEnabled()
                && LastOneCoreConfig.isConfluenceIronManaOnlyEnabled()
                && IronsSpellsCompat.isAvailable();
    }

    @Unique
    private void lastOneCore$seedIronMana(ServerPlayer player) {
        if (player == null || !lastOneCore$isIronManaOnly()) return;

        // A null result leaves currentMana as stored, so the predicate then judges the Confluence
        // value.
        Float iron = IronsSpellsCompat.tryGetMana(player);
        if (iron != null) currentMana = iron;
    }

    @Unique
    private void lastOneCore$beginMirror(ServerPlayer player) {
        // Reset first, so a true value left by an earlier begin without its end cannot carry into
        // this call.
        lastOneCore$mirroring = false;
        if (player == null
                || !LastOneCoreConfig.isConfluenceIronManaEnabled()
                || !IronsSpellsCompat.isAvailable()) {
            return;
        }

        // Captured before any Iron load; in Iron-mana-only mode endMirror writes the absolute
        // value instead, so the baseline goes unused there.
        lastOneCore$mirrorBaseline = currentMana;
        if (lastOneCore$isIronManaOnly()) {
            Float iron = IronsSpellsCompat.tryGetMana(player);
            // If Iron's Spells yields no value, mirroring stays false and endMirror writes nothing
            // back for this call.
            if (iron == null) return;
            currentMana = iron;
        }
        lastOneCore$mirroring = true;
    }

    @Unique
    private void lastOneCore$endMirror(ServerPlayer player) {
        if (!lastOneCore$mirroring) return;
        // Cleared before the remaining checks, so one begin permits at most one write-back.
        lastOneCore$mirroring = false;
        if (player == null) return;

        // In Iron-mana-only mode the Confluence method worked on the loaded Iron value, so the
        // final value is written back whole through setMana.
        if (lastOneCore$isIronManaOnly()) {
            IronsSpellsCompat.setMana(player, currentMana);
            return;
        }

        // Example: baseline 40 and an extract leaving 25 gives delta -15, which is passed to
        // addMana; a call that changes nothing sends nothing.
        float delta = currentMana - lastOneCore$mirrorBaseline;
        if (delta != 0.0F) IronsSpellsCompat.addMana(player, delta);
    }
}
