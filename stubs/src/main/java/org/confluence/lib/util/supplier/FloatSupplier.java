// Stand-in for Confluence Magic Lib's FloatSupplier (org.confluence.lib.util.supplier.FloatSupplier): only the members this mod calls.
package org.confluence.lib.util.supplier;

/** Supplies a float, such as an amount of mana to move. */
@FunctionalInterface
public interface FloatSupplier {
    float getAsFloat();
}
