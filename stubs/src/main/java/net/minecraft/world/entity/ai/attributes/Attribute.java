// Stand-in for Minecraft's Attribute (net.minecraft.world.entity.ai.attributes.Attribute): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

/** A kind of entity attribute: a translation key and a default base value. */
public class Attribute {
    private final double defaultValue;
    private final String descriptionId;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    /** getDefaultValue */
    public double m_22082_() {
        return defaultValue;
    }

    /** setSyncable */
    public Attribute m_22084_(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    /** sanitizeValue: the base class accepts every value */
    public double m_6740_(double value) {
        return value;
    }

    /** getDescriptionId */
    public String m_22087_() {
        return descriptionId;
    }
}
