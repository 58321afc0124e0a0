// Stand-in for Minecraft's EquipmentSlot (net.minecraft.world.entity.EquipmentSlot): only the members this mod calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"),
    OFFHAND(Type.HAND, 1, "offhand"),
    FEET(Type.ARMOR, 0, "feet"),
    LEGS(Type.ARMOR, 1, "legs"),
    CHEST(Type.ARMOR, 2, "chest"),
    HEAD(Type.ARMOR, 3, "head");

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    /** Index within its type (hand 0-1, armor 0-3 from feet to head). */
    public int getIndex() {
        return index;
    }

    /** getName */
    public String m_20751_() {
        return name;
    }

    /** isArmor */
    public boolean m_254934_() {
        return type == Type.ARMOR;
    }

    public enum Type {
        HAND,
        ARMOR
    }
}
