// Stand-in for Minecraft's TranslatableContents (net.minecraft.network.chat.contents.TranslatableContents):
// contents made of a translation key and its arguments. There is no language table here, so the
// key itself is the format: "%s" and "%1$s" are replaced by the arguments, "%%" by "%".
package net.minecraft.network.chat.contents;

import java.util.Arrays;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    /** getKey */
    public String m_237508_() {
        return key;
    }

    @Override
    public String text() {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c != '%' || i + 1 >= key.length()) {
                out.append(c);
                continue;
            }
            char d = key.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(argText(next++));
                i++;
            } else {
                int j = i + 1;
                while (j < key.length() && Character.isDigit(key.charAt(j))) {
                    j++;
                }
                if (j > i + 1 && j + 1 < key.length() && key.charAt(j) == '$' && key.charAt(j + 1) == 's') {
                    out.append(argText(Integer.parseInt(key.substring(i + 1, j)) - 1));
                    i = j + 1;
                } else {
                    // Any other '%' stays as plain text here, where Minecraft rejects the format
                    // and shows the raw string instead.
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private String argText(int index) {
        // An index outside the arguments gives an empty string here, where Minecraft treats it as
        // a format error and shows the whole unformatted string instead.
        if (index < 0 || index >= args.length) {
            return "";
        }
        Object arg = args[index];
        return arg instanceof FormattedText text ? text.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents other && key.equals(other.key) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
