/*
 * Adds three public methods to EMI's JemiRecipeSlot on top of two shadowed ones.
 * getAllIngredientsList collects getAllIngredients into a list, getDisplayedIngredients turns the
 * optional displayed ingredient into a stream of zero or one element, and getTagKey always returns
 * empty.
 */
package com.telteto.core.mixin;

import dev.emi.emi.jemi.impl.JemiRecipeSlot;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(value = JemiRecipeSlot.class, remap = false)
public abstract class JemiRecipeSlotBridgeMixin {
    @Shadow(remap = false)
    public abstract Stream<?> getAllIngredients();

    @Shadow(remap = false)
    public abstract Optional<?> getDisplayedIngredient();

    public List<Object> getAllIngredientsList() {
        return this.getAllIngredients().collect(Collectors.toList());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Stream<Object> getDisplayedIngredients() {
        // The raw Stream cast bridges Stream<?> to Stream<Object>; an empty Optional yields
        // Stream.empty().
        return (Stream) this.getDisplayedIngredient().map(Stream::of).orElseGet(Stream::empty);
    }

    public Optional<Object> getTagKey() {
        return Optional.empty();
    }
}
