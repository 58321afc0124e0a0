// Stand-in for EMI's WidgetHolder (dev.emi.emi.api.widget.WidgetHolder): the panel a recipe lays its widgets
// out in; here it keeps the widgets in the order they were added.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class WidgetHolder {
    private final List<Object> widgets = new ArrayList<>();

    /** Draws the region (u, v, regionWidth, regionHeight) of a textureWidth x textureHeight texture at (x, y), width x height big. */
    public TextureWidget addTexture(ResourceLocation texture, int x, int y, int width, int height, int u, int v,
                                    int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        return add(new TextureWidget(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight));
    }

    /** A slot showing the ingredient, its top-left corner at (x, y). */
    public SlotWidget addSlot(EmiIngredient ingredient, int x, int y) {
        return add(new SlotWidget(ingredient, x, y));
    }

    /** Lines shown while the pointer is over the area. */
    public TooltipWidget addTooltipText(List<Component> lines, int x, int y, int width, int height) {
        return add(new TooltipWidget(List.copyOf(lines), x, y, width, height));
    }

    /** The widgets, in the order they were added. */
    public List<Object> getWidgets() {
        return widgets;
    }

    private <W> W add(W widget) {
        widgets.add(widget);
        return widget;
    }

    /** A drawn texture region. */
    public record TextureWidget(ResourceLocation texture, int x, int y, int width, int height, int u, int v,
                                int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    /** Tooltip lines over an area. */
    public record TooltipWidget(List<Component> lines, int x, int y, int width, int height) {
    }
}
