// Stand-in for Minecraft's LiteralContents (net.minecraft.network.chat.contents.LiteralContents):
// contents that show a fixed string.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
    @Override
    public String toString() {
        return "literal{" + text + "}";
    }
}
