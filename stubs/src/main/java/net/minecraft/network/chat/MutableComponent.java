// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat.MutableComponent): the
// component whose style and sibling list can be changed.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;

/**
 * Holds fixed contents while setStyle and withStyle replace the style and append adds to the
 * constructor's sibling list, which is stored as given, so that list is shared with the caller.
 */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    public MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    /** setStyle */
    public MutableComponent m_6270_(Style newStyle) {
        this.style = newStyle;
        return this;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** withStyle(ChatFormatting): applies the format to this component's style */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        return m_6270_(style.m_131157_(formatting));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && contents.equals(other.contents)
                && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    @Override
    public String toString() {
        return contents + "[style=" + style + ", siblings=" + siblings + "]";
    }
}
