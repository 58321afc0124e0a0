// Stand-in for Minecraft's Component (net.minecraft.network.chat.Component): a chat text tree node
// with contents, a style and sibling components appended after it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    /** getStyle */
    Style m_7383_();

    /** getContents */
    ComponentContents m_214077_();

    /** getSiblings */
    List<Component> m_7360_();

    /** copy: same contents and style, a new sibling list holding the same siblings */
    default MutableComponent m_6881_() {
        return new MutableComponent(m_214077_(), new ArrayList<>(m_7360_()), m_7383_());
    }

    /** The contents' text followed by every sibling's text, depth first. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(m_214077_().text());
        for (Component sibling : m_7360_()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text), new ArrayList<>(), Style.f_131099_);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key), new ArrayList<>(), Style.f_131099_);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args), new ArrayList<>(), Style.f_131099_);
    }
}
