// Stand-in for the AttributeDisplayStyle mod's AttributeTooltipHandler (local.attributedisplaystyle.client.AttributeTooltipHandler):
// writes attribute modifier tooltip lines in its own style, one merged line per attribute and operation.
package local.attributedisplaystyle.client;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.TooltipFlag;

public final class AttributeTooltipHandler {
    private AttributeTooltipHandler() {
    }

    /**
     * Adds one line for the summed amount of the modifiers (all of the given attribute and operation), as
     * "attribute.modifier.plus|take.&lt;operation&gt;" with the amount (multiplying operations as percent) and the
     * attribute's name. A sum of zero adds nothing. The tooltip flag does not change this style.
     */
    private static void addOperationLines(Attribute attribute, AttributeModifier.Operation operation,
                                          List<AttributeModifier> modifiers, TooltipFlag flag, List<Component> lines) {
        double sum = 0.0D;
        for (AttributeModifier modifier : modifiers) {
            sum += modifier.m_22218_();
        }
        if (sum == 0.0D) {
            return;
        }
        double shown = operation == AttributeModifier.Operation.ADDITION ? sum : sum * 100.0D;
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        lines.add(Component.m_237110_("attribute.modifier." + (sum < 0.0D ? "take" : "plus") + "." + operation.ordinal(),
                format.format(Math.abs(shown)), Component.m_237115_(attribute.m_22087_())));
    }
}
