// Stand-in for Minecraft's ComponentContents (net.minecraft.network.chat.ComponentContents): what a
// chat component itself shows, before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text these contents show. */
    String text();
}
