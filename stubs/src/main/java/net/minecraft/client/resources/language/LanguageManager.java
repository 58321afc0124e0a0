// Stand-in for Minecraft's LanguageManager (net.minecraft.client.resources.language.LanguageManager):
// the selected language code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected;

    public LanguageManager(String selected) {
        this.selected = selected;
    }

    /** getSelected: the language code, e.g. "en_us" */
    public String m_264236_() {
        return selected;
    }

    /** Switches the language (the host or a test picks it). */
    public void setSelected(String selected) {
        this.selected = selected;
    }
}
