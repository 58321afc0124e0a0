// Stand-in for Minecraft's Rarity (net.minecraft.world.item.Rarity) with Forge's create(name, style modifier):
// only the members this mod calls. A class with enum-like constants, so new values can be created at run time.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Style;

public final class Rarity {
    private static final List<Rarity> VALUES = new ArrayList<>();

    public static final Rarity COMMON = create("COMMON", style -> style.m_178520_(0xFFFFFF));
    public static final Rarity UNCOMMON = create("UNCOMMON", style -> style.m_178520_(0xFFFF55));
    public static final Rarity RARE = create("RARE", style -> style.m_178520_(0x55FFFF));
    public static final Rarity EPIC = create("EPIC", style -> style.m_178520_(0xFF55FF));

    private final String name;
    private final int ordinal;
    private final UnaryOperator<Style> styleModifier;

    private Rarity(String name, int ordinal, UnaryOperator<Style> styleModifier) {
        this.name = name;
        this.ordinal = ordinal;
        this.styleModifier = styleModifier;
    }

    /** Forge: adds a rarity whose name style is made by {@code styleModifier}. */
    public static synchronized Rarity create(String name, UnaryOperator<Style> styleModifier) {
        for (Rarity rarity : VALUES) {
            if (rarity.name.equals(name)) {
                throw new IllegalArgumentException("Rarity " + name + " already exists");
            }
        }
        Rarity rarity = new Rarity(name, VALUES.size(), styleModifier);
        VALUES.add(rarity);
        return rarity;
    }

    /** Forge: the function that styles an item name of this rarity. */
    public UnaryOperator<Style> getStyleModifier() {
        return styleModifier;
    }

    public String name() {
        return name;
    }

    public int ordinal() {
        return ordinal;
    }

    public static synchronized Rarity[] values() {
        return VALUES.toArray(new Rarity[0]);
    }

    @Override
    public String toString() {
        return name;
    }
}
