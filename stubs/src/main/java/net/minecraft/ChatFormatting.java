// Stand-in for Minecraft's ChatFormatting (net.minecraft.ChatFormatting): the legacy chat colours and
// text formats, only what this mod and the chat stand-ins use.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public enum ChatFormatting {
    BLACK('0', 0x000000),
    DARK_BLUE('1', 0x0000AA),
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', null),
    BOLD('l', null),
    STRIKETHROUGH('m', null),
    UNDERLINE('n', null),
    ITALIC('o', null),
    RESET('r', null);

    private final char code;
    @Nullable
    private final Integer color;

    ChatFormatting(char code, @Nullable Integer color) {
        this.code = code;
        this.color = color;
    }

    /** The RGB colour of a colour entry; null for the text formats and RESET. */
    @Nullable
    public Integer getColor() {
        return color;
    }

    /** True for the text formats (bold, italic, ...), false for colours and RESET. */
    public boolean isFormat() {
        return color == null && this != RESET;
    }

    /** The lower-case name, e.g. "dark_red". */
    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The entry with the given lower-case name, or null. */
    @Nullable
    public static ChatFormatting getByName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        for (ChatFormatting formatting : values()) {
            if (formatting.getName().equals(name.toLowerCase(java.util.Locale.ROOT))) {
                return formatting;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
