// Stand-in for PortLib's PortDamageContainer (org.mesdag.portlib.wrapper.common.damagesource.PortDamageContainer): the damage of one hurt in progress.
package org.mesdag.portlib.wrapper.common.damagesource;

/** Starts with the damage the hurt was called with; listeners may change the damage it will deal. */
public class PortDamageContainer {
    private float newDamage;

    public PortDamageContainer(float damage) {
        this.newDamage = damage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }
}
