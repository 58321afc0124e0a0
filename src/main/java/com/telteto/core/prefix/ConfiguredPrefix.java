/*
 * Holds one configured prefix definition and builds Confluence PrefixComponents from it. The
 * constructor freezes the display names and wraps the template modifiers. Each createComponent
 * call then re-keys those templates with a fresh salt from PrefixModifierInstanceKeys. It passes
 * them, with manaCost, additionalMana, tier and value, to whichever PrefixComponent constructor
 * exists. key identifies the prefix through name() and getModifierId, while componentName is the
 * name the created component itself receives. All fields are final, so one instance can serve many
 * calls.
 */
package com.telteto.core.prefix;

import com.google.common.collect.ImmutableListMultimap;

import java.lang.reflect.Constructor;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.common.component.prefix.ModPrefix;
import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.component.prefix.PrefixType;
import org.confluence.terra_curio.api.primitive.AttributeModifiersValue;

public final class ConfiguredPrefix implements ModPrefix {
    /**
     * Backs name() and getModifierId; for example key "light" gives last_one_core:prefix/light.
     */
    private final String key;
    /**
     * Name stored in created components; it is independent of key.
     */
    private final String componentName;
    private final String source;
    private final PrefixType type;
    private final int tier;
    private final int weight;
    private final float value;
    private final float manaCost;
    private final int additionalMana;
    private final boolean canBeMercy;
    /**
     * Language code mapped to display name.
     */
    private final Map<String, String> displayNames;
    /**
     * Configured modifiers; components get re-keyed copies of these unless the template is empty.
     */
    private final AttributeModifiersValue templateModifiers;

    public ConfiguredPrefix(String key,
                            String componentName,
                            String source,
                            PrefixType type,
                            int tier,
                            int weight,
                            float value,
                            float manaCost,
                            int additionalMana,
                            boolean canBeMercy,
                            Map<String, String> displayNames,
                            ImmutableListMultimap<Attribute, AttributeModifier> modifiers) {
        this.key = key;
        this.componentName = componentName;
        this.source = source;
        this.type = type;
        this.tier = tier;
        this.weight = weight;
        this.value = value;
        this.manaCost = manaCost;
        this.additionalMana = additionalMana;
        this.canBeMercy = canBeMercy;
        // Map.copyOf takes an unmodifiable snapshot and throws NullPointerException for a null
        // map, key or value.
        this.displayNames = Map.copyOf(displayNames);
        this.templateModifiers = new AttributeModifiersValue(modifiers);
    }

    public PrefixComponent createComponent(PrefixType prefixType) {
        return createComponent(prefixType, null);
    }

    @Override
    public PrefixComponent createComponent(PrefixType prefixType, ItemStack stack) {
        // The stack is not read here; the caller's type is the fallback for a null stored type.
        return createPrefixComponent(prefixType);
    }

    @Override
    public boolean canBeMercy() {
        return canBeMercy;
    }

    @Override
    public ResourceLocation getModifierId() {
        return ResourceLocation.m_135820_("last_one_core:prefix/" + key);
    }

    @Override
    public String name() {
        return key;
    }

    public String componentName() {
        return componentName;
    }

    public String source() {
        return source;
    }

    public PrefixType type() {
        return type;
    }

    @Override
    public int tier() {
        return tier;
    }

    public int weight() {
        return weight;
    }

    @Override
    public float value() {
        return value;
    }

    public float manaCost() {
        return manaCost;
    }

    public int additionalMana() {
        return additionalMana;
    }

    public String displayName(String language) {
        // Tries the exact language first, then en_us; with only en_us configured, "de_de" returns
        // the en_us text, and with neither present the result is null.
        String displayName = displayNames.get(language);
        if (displayName == null) {
            displayName = displayNames.get("en_us");
        }
        return displayName;
    }

    private PrefixComponent createPrefixComponent(PrefixType fallbackType) {
        // A non-null type field always wins over the argument.
        PrefixType componentType = this.type == null ? fallbackType : this.type;
        // Modifiers are instantiated once per call, before the constructor probe, so every
        // component carries its own ids.
        AttributeModifiersValue componentModifiers = instantiateComponentModifiers();

        // Same three-shape constructor probe as ArmorPrefix, but passing manaCost, and
        // additionalMana, tier and value where the longer shapes accept them.
        try {
            Constructor<PrefixComponent> constructor = PrefixComponent.class.getConstructor(
                PrefixType.class,
                String.class,
                AttributeModifiersValue.class,
                float.class
            );
            return constructor.newInstance(componentType, this.componentName, componentModifiers, this.manaCost);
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
            return constructor.newInstance(componentType, this.componentName, componentModifiers, this.manaCost, this.additionalMana);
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
            return constructor.newInstance(componentType, this.componentName, componentModifiers, this.manaCost, this.additionalMana, this.tier, this.value);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unsupported Confluence PrefixComponent constructor", exception);
        }
    }

    private AttributeModifiersValue instantiateComponentModifiers() {
        // An empty template is shared as is and uses up no salt.
        if (this.templateModifiers.isEmpty()) {
            return this.templateModifiers;
        }

        // One salt per component, shared by all of its modifiers, so ids differ between components
        // yet stay derived from each template id.
        String componentSalt = PrefixModifierInstanceKeys.newComponentSalt();
        ImmutableListMultimap.Builder<Attribute, AttributeModifier> uniqueModifiers =
            ImmutableListMultimap.builder();
        // Attributes and entry order are kept; only the modifier UUIDs change.
        for (var modifierEntry : this.templateModifiers.get().entries()) {
            uniqueModifiers.put(
                modifierEntry.getKey(),
                PrefixModifierInstanceKeys.reKey(modifierEntry.getValue(), componentSalt)
            );
        }
        return new AttributeModifiersValue(uniqueModifiers.build());
    }
}
