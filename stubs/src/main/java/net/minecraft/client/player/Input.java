// Stand-in for Minecraft's Input (net.minecraft.client.player.Input): the local player's movement keys
// as impulses from -1 to 1.
package net.minecraft.client.player;

public class Input {
    /** leftImpulse */
    public float f_108566_;
    /** forwardImpulse */
    public float f_108567_;
}
