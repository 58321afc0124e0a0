/*
 * Turns a fixed set of armor stat bonuses into a Confluence PrefixComponent. createComponent
 * collects each nonzero stat as an attribute modifier named from getModifierId and wraps them in
 * an AttributeModifiersValue. createPrefixComponent then picks whichever PrefixComponent
 * constructor exists at runtime. The record holds no mutable state, but every call draws new
 * random modifier UUIDs, so two components built from the same prefix never share modifier ids.
 */
package com.telteto.core.prefix;

import com.google.common.collect.ImmutableListMultimap;

import java.lang.reflect.Constructor;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.confluence.lib.common.LibAttributes;
import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;

@Deprecated(forRemoval = false)
public record ArmorPrefix(
    String name,
    int tier,
    float attackDamage,
    float criticalChance,
    int maxHealth,
    int additionalMana,
    float armor,
    float armorToughness,
    float value
) implements ModPrefix {

    /**
     * getModifierId cuts this many characters from the front of name; nothing checks that name
     * really begins with this string.
     */
    private static final String NAME_PREFIX = "lastone_";

    /**
     * Convenience form with no stack; the stack is never read by the two-argument form either.
     */
    public PrefixComponent createComponent(PrefixType type) {
        return createComponent(type, null);
    }

    @Override
    public PrefixComponent createComponent(PrefixType type, ItemStack stack) {
        var modifiers = ImmutableListMultimap.<Attribute, AttributeModifier>builder();
        // armor, armorToughness and maxHealth are flat additions; maxHealth is widened from int,
        // so 4 adds 4.0.
        addModifier(modifiers, Attributes.f_22284_, armor, AttributeModifier.Operation.ADDITION);
        addModifier(modifiers, Attributes.f_22285_, armorToughness, AttributeModifier.Operation.ADDITION);
        addModifier(modifiers, Attributes.f_22276_, maxHealth, AttributeModifier.Operation.ADDITION);
        // A nonzero attackDamage scales the four LibAttributes damage attributes with
        // MULTIPLY_TOTAL, so 0.05 multiplies each final value by 1.05; at zero the four lookups
        // are skipped entirely.
        if (attackDamage != 0.0f) {
            addModifier(modifiers, LibAttributes.getAttackDamage().m_203334_(), attackDamage, AttributeModifier.Operation.MULTIPLY_TOTAL);
            addModifier(modifiers, LibAttributes.getRangedDamage().m_203334_(), attackDamage, AttributeModifier.Operation.MULTIPLY_TOTAL);
            addModifier(modifiers, LibAttributes.getMagicDamage().m_203334_(), attackDamage, AttributeModifier.Operation.MULTIPLY_TOTAL);
            addModifier(modifiers, LibAttributes.getSummonDamage().m_203334_(), attackDamage, AttributeModifier.Operation.MULTIPLY_TOTAL);
        }
        // criticalChance is added flat, unlike the multiplicative damage bonus above.
        addModifier(modifiers, LibAttributes.getCriticalChance().m_203334_(), criticalChance, AttributeModifier.Operation.ADDITION);

        AttributeModifiersValue attributeModifiers = new AttributeModifiersValue(modifiers.build());
        return createPrefixComponent(type, attributeModifiers);
    }

    @Override
    public boolean canBeMercy() {
        return false;
    }

    @Override
    public ResourceLocation getModifierId() {
        // Example: name "lastone_sturdy" loses its first eight characters and yields
        // last_one_core:prefix/armor/sturdy; a name shorter than NAME_PREFIX makes substring throw
        // StringIndexOutOfBoundsException.
        return ResourceLocation.m_135820_("last_one_core:prefix/armor/" + name.substring(NAME_PREFIX.length()));
    }

    private void addModifier(ImmutableListMultimap.Builder<Attribute, AttributeModifier> modifiers,
                             Attribute attribute,
                             double amount,
                             AttributeModifier.Operation operation) {
        // Zero amounts add nothing, so a prefix with only armor set yields a one-entry multimap.
        // Each modifier gets a fresh random UUID and takes its name from m_135815_ of the modifier
        // id.
        if (amount != 0.0) {
            modifiers.put(attribute, new AttributeModifier(UUID.randomUUID(), getModifierId().m_135815_(), amount, operation));
        }
    }

    /**
     * Tries the four-, five- and seven-argument PrefixComponent constructors in that order;
     * NoSuchMethodException moves on to the next shape, while any other reflective failure stops
     * at once with IllegalStateException.
     */
    private PrefixComponent createPrefixComponent(PrefixType type, AttributeModifiersValue modifiers) {
        try {
            Constructor<PrefixComponent> constructor = PrefixComponent.class.getConstructor(
                PrefixType.class,
                String.class,
                AttributeModifiersValue.class,
                float.class
            );
            // The fourth argument is always 0.0f here, and this shape receives none of
            // additionalMana, tier or value.
            return constructor.newInstance(type, this.name, modifiers, 0.0f);
        } catch (NoSuchMethodException ignored) {
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to create Confluence PrefixComponent", exception);
        }

        try {
            Constructor<PrefixComponent> constructor = PrefixComponent.class.getConstructor(
                PrefixType.class,
                String.class,
                AttributeModifiersValue.class,
                float.class,
                int.class
            );
            return constructor.newInstance(type, this.name, modifiers, 0.0f, this.additionalMana);
        } catch (NoSuchMethodException ignored) {
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to create Confluence PrefixComponent", exception);
        }

        try {
            Constructor<PrefixComponent> constructor = PrefixComponent.class.getConstructor(
                PrefixType.class,
                String.class,
                AttributeModifiersValue.class,
                float.class,
                int.class,
                int.class,
                float.class
            );
            // Last shape; if this one is missing too, its NoSuchMethodException is wrapped and
            // thrown.
            return constructor.newInstance(type, this.name, modifiers, 0.0f, this.additionalMana, this.tier, this.value);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unsupported Confluence PrefixComponent constructor", exception);
        }
    }
}
