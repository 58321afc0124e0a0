// Stand-in for Minecraft's AttributeModifier (net.minecraft.world.entity.ai.attributes.AttributeModifier): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/** An amount added to an attribute by one operation; identified by its UUID (equality is by UUID). */
public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /** getId */
    public UUID m_22209_() {
        return id;
    }

    /** getName */
    public String m_22214_() {
        return name;
    }

    /** getAmount */
    public double m_22218_() {
        return amount;
    }

    /** getOperation */
    public Operation m_22217_() {
        return operation;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AttributeModifier modifier && id.equals(modifier.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "AttributeModifier{amount=" + amount + ", operation=" + operation + ", name='" + name + "', id=" + id + "}";
    }

    /** How a modifier's amount enters the value: added to the base, times the base, or times the running total. */
    public enum Operation {
        ADDITION,
        MULTIPLY_BASE,
        MULTIPLY_TOTAL
    }
}
