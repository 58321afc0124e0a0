// Stand-in for Minecraft's FormattedText (net.minecraft.network.chat.FormattedText): a piece of text
// that can be flattened to a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text, without styles. */
    String getString();
}
