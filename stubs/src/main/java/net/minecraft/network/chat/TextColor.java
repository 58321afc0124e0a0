// Stand-in for Minecraft's TextColor (net.minecraft.network.chat.TextColor): an RGB text colour,
// made from an int or parsed from "#RRGGBB" or a colour name.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class TextColor {
    private final int value;
    @Nullable
    private final String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    /** getValue: the 24-bit RGB value */
    public int m_131265_() {
        return value;
    }

    /** fromRgb */
    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb, null);
    }

    /** fromLegacyFormat: the colour of a colour entry of ChatFormatting, null for formats */
    @Nullable
    public static TextColor m_131270_(ChatFormatting formatting) {
        Integer color = formatting.getColor();
        return color == null ? null : new TextColor(color, formatting.getName());
    }

    /** parseColor: "#RRGGBB" or a colour name such as "gold"; null when it is neither */
    @Nullable
    public static TextColor m_131268_(String text) {
        if (text.startsWith("#")) {
            try {
                return m_131266_(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ChatFormatting formatting = ChatFormatting.getByName(text);
        return formatting == null ? null : m_131270_(formatting);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor other && other.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return name != null ? name : String.format("#%06X", value);
    }
}
