/*
 * Adds prefix attribute lines to the tooltips of Confluence summoner weapons after the Confluence
 * client tooltip handler has run. The TAIL injector checks the config switch, the stack and its
 * prefix component. It then formats every modifier of the prefix with the local fallback
 * formatter, including attributes that the native summon tooltip would otherwise cover. A second
 * path tries an optional attribute display style handler through reflection and falls back to the
 * same formatter when that handler is absent or throws. Both paths collect lines in a list and
 * hand them to the event in one call.
 */
package com.telteto.core.mixin;

import com.google.common.collect.ListMultimap;
import com.telteto.core.attribute.CriticalChanceAttributePolicy;
import com.telteto.core.config.LastOneCoreConfig;
import com.telteto.core.prefix.SummonPrefixTooltipPolicy;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;

import org.confluence.mod.common.component.prefix.PrefixComponent;
import org.confluence.mod.common.item.summon.SummonerWeaponItem;
import org.confluence.mod.util.PrefixUtils;
import org.mesdag.portlib.event.client.PortAddAttributeTooltipsEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "org.confluence.mod.client.event.GameClientEvents", remap = false)
public abstract class ConfiguredSummonPrefixTooltipMixin {
    /**
     * This class is looked up by name through reflection; the handler is optional, so its absence
     * must not break tooltips.
     */
    @Unique
    private static final String ATTRIBUTE_DISPLAY_STYLE_HANDLER = "local.attributedisplaystyle.client.AttributeTooltipHandler";

    /**
     * require = 1 makes mixin application fail if addAttributeTooltips cannot be found.
     */
    @Inject(
            method = "addAttributeTooltips(Lorg/mesdag/portlib/event/client/PortAddAttributeTooltipsEvent;)V",
            at = @At("TAIL"),
            remap = false,
            require = 1
    )
    private static void lastOneCore$useConfiguredSummonTooltips(
            PortAddAttributeTooltipsEvent event,
            CallbackInfo ci
    ) {
        if (!LastOneCoreConfig.isAllSummonPrefixTooltipRenderingEnabled()) {
            return;
        }

        ItemStack stack = event.getStack();
        // Only non-empty stacks whose item is a SummonerWeaponItem get the extra lines.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof SummonerWeaponItem)) {
            return;
        }

        PrefixComponent component = PrefixUtils.getPrefix(stack);
        if (component == null) {
            return;
        }

        // This path formats with includeNativeSummonAttributes = true, so attributes that the
        // policy would otherwise skip as native are listed too.
        lastOneCore$addAllPrefixModifierTooltips(event, component);
    }

    /**
     * Alternative path: it uses the display style handler when that handler produces lines, and
     * otherwise the fallback formatter with native summon attributes skipped.
     */
    private static void lastOneCore$addConfiguredModifierTooltips(
            PortAddAttributeTooltipsEvent event,
            PrefixComponent component
    ) {
        ListMultimap<Attribute, AttributeModifier> modifiers = component.modifiers().get();
        if (modifiers.isEmpty()) {
            return;
        }

        List<Component> lines = new ArrayList<>();
        if (!lastOneCore$formatWithAttributeDisplayStyle(event, modifiers, lines)) {
            lastOneCore$formatFallback(modifiers, lines, false);
        }
        if (!lines.isEmpty()) {
            event.addTooltipLines(lines.toArray(Component[]::new));
        }
    }

    private static void lastOneCore$addAllPrefixModifierTooltips(
            PortAddAttributeTooltipsEvent event,
            PrefixComponent component
    ) {
        ListMultimap<Attribute, AttributeModifier> modifiers = component.modifiers().get();
        if (modifiers.isEmpty()) {
            return;
        }

        List<Component> lines = new ArrayList<>();
        lastOneCore$formatFallback(modifiers, lines, true);
        if (!lines.isEmpty()) {
            event.addTooltipLines(lines.toArray(Component[]::new));
        }
    }

    /**
     * Returns true only if the handler added at least one line. Any reflection or runtime failure
     * removes the lines added so far and returns false, so the caller can use the fallback.
     */
    private static boolean lastOneCore$formatWithAttributeDisplayStyle(
            PortAddAttributeTooltipsEvent event,
            ListMultimap<Attribute, AttributeModifier> modifiers,
            List<Component> lines
    ) {
        // The starting size marks where rollback begins, so lines that were in the list before the
        // call survive a failure.
        int originalSize = lines.size();
        try {
            Class<?> handlerClass = Class.forName(
                    ATTRIBUTE_DISPLAY_STYLE_HANDLER,
                    true,
                    ConfiguredSummonPrefixTooltipMixin.class.getClassLoader()
            );
            Method addOperationLines = handlerClass.getDeclaredMethod(
                    "addOperationLines",
                    Attribute.class,
                    AttributeModifier.Operation.class,
                    List.class,
                    TooltipFlag.class,
                    List.class
            );
            // setAccessible lets the call reach addOperationLines even when that method is not
            // public.
            addOperationLines.setAccessible(true);

            for (Attribute attribute : modifiers.keySet()) {
                if (lastOneCore$isNativeSummonTooltipAttribute(attribute)) {
                    continue;
                }
                // Modifiers are grouped by operation because the handler takes one operation and
                // its list at a time; an attribute with one ADDITION and one MULTIPLY_TOTAL
                // modifier produces two calls.
                for (AttributeModifier.Operation operation : AttributeModifier.Operation.values()) {
                    List<AttributeModifier> operationModifiers = new ArrayList<>();
                    for (AttributeModifier modifier : modifiers.get(attribute)) {
                        if (modifier.m_22217_() == operation) {
                            operationModifiers.add(modifier);
                        }
                    }
                    if (!operationModifiers.isEmpty()) {
                        // addOperationLines is static, hence the null receiver; lines is passed in
                        // for the handler to append to.
                        addOperationLines.invoke(
                                null,
                                attribute,
                                operation,
                                operationModifiers,
                                event.getContext().flag(),
                                lines
                        );
                    }
                }
            }
            return lines.size() > originalSize;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            lines.subList(originalSize, lines.size()).clear();
            return false;
        }
    }

    /**
     * Builds vanilla-style modifier lines from translation keys, one line per modifier, and skips
     * native summon attributes unless includeNativeSummonAttributes is true.
     */
    private static void lastOneCore$formatFallback(
            ListMultimap<Attribute, AttributeModifier> modifiers,
            List<Component> lines,
            boolean includeNativeSummonAttributes
    ) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the system locale; the pattern
        // drops trailing zeros and keeps at most two decimals, so 12.50 shows as 12.5.
        DecimalFormat numberFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        for (Attribute attribute : modifiers.keySet()) {
            ResourceLocation attributeId = ForgeRegistries.ATTRIBUTES.getKey(attribute);
            // Attributes with no registry id are never skipped and never treated as percentage
            // additions.
            if (attributeId != null
                    && SummonPrefixTooltipPolicy.shouldSkipNativeModifier(attributeId.toString(), includeNativeSummonAttributes)) {
                continue;
            }
            // Flat additions on the critical chance attribute, or on a Confluence source
            // attribute, are shown as percentages, just like the multiplicative operations.
            boolean additionIsPercentage = attributeId != null && (attributeId.toString().equals(CriticalChanceAttributePolicy.LAST_ONE_CRITICAL_CHANCE)
                    || CriticalChanceAttributePolicy.isConfluenceSource(attributeId.toString()));
            for (AttributeModifier modifier : modifiers.get(attribute)) {
                AttributeModifier.Operation operation = modifier.m_22217_();
                boolean percentage = operation != AttributeModifier.Operation.ADDITION || additionIsPercentage;
                // Percentage additions use the multiply-total key so they render with a percent sign
                int operationIndex = operation == AttributeModifier.Operation.ADDITION && !percentage ? 0
                        : operation == AttributeModifier.Operation.MULTIPLY_BASE ? 1 : 2;
                // Examples: an ADDITION of 0.05 on critical chance becomes 5 under
                // attribute.modifier.plus.2; a MULTIPLY_BASE of -0.1 becomes 10 under
                // attribute.modifier.take.1; a plain ADDITION of 3 stays 3 under
                // attribute.modifier.plus.0.
                double amount = Math.abs(modifier.m_22218_()) * (percentage ? 100.0D : 1.0D);
                // The sign is carried by the key, while the amount is always formatted as its
                // absolute value; an amount of zero counts as plus.
                String sign = modifier.m_22218_() < 0.0D ? "take" : "plus";
                String translationKey = "attribute.modifier." + sign + "." + operationIndex;
                lines.add(Component.m_237110_(
                        translationKey,
                        numberFormat.format(amount),
                        Component.m_237115_(attribute.m_22087_())
                ));
            }
        }
    }

    /**
     * Applies the policy with includeNative set to false, the same rule the fallback uses when
     * native summon attributes are excluded.
     */
    private static boolean lastOneCore$isNativeSummonTooltipAttribute(Attribute attribute) {
        ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(attribute);
        return id != null && SummonPrefixTooltipPolicy.shouldSkipNativeModifier(id.toString(), false);
    }
}
