// Stand-in for Curios' ClientEventHandler (top.theillusivec4.curios.client.ClientEventHandler): the client
// listener that adds the "When worn as ..." modifier block of a curio to its tooltip.
package top.theillusivec4.curios.client;

import com.google.common.collect.Multimap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import top.theillusivec4.curios.api.CuriosApi;

public class ClientEventHandler {
    /**
     * For each slot type the item fits (in name order) that gives modifiers: an empty line, the
     * "curios.modifiers.&lt;slot&gt;" heading and one "attribute.modifier.plus|take.&lt;operation&gt;" line per
     * modifier (multiplying operations shown as percent).
     */
    @SubscribeEvent
    public void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) {
            return;
        }
        List<Component> tooltip = event.getToolTip();
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        for (String slot : new TreeSet<>(CuriosApi.getCuriosHelper().getCurioTags(stack.m_41720_()))) {
            Multimap<Attribute, AttributeModifier> modifiers = CuriosApi.getCuriosHelper().getAttributeModifiers(slot, stack);
            if (modifiers.isEmpty()) {
                continue;
            }
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237115_("curios.modifiers." + slot));
            for (Map.Entry<Attribute, AttributeModifier> entry : modifiers.entries()) {
                AttributeModifier modifier = entry.getValue();
                AttributeModifier.Operation operation = modifier.m_22217_();
                double amount = modifier.m_22218_();
                double shown = operation == AttributeModifier.Operation.ADDITION ? amount : amount * 100.0D;
                String sign = amount < 0.0D ? "take" : "plus";
                tooltip.add(Component.m_237110_("attribute.modifier." + sign + "." + operation.ordinal(),
                        format.format(Math.abs(shown)), Component.m_237115_(entry.getKey().m_22087_())));
            }
        }
    }
}
