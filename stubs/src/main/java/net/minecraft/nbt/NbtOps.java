// Stand-in for Minecraft's NbtOps (net.minecraft.nbt.NbtOps): only the members this mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

/** The DynamicOps whose serialized form is an NBT Tag. */
public final class NbtOps implements DynamicOps<Tag> {
    /** INSTANCE */
    public static final NbtOps f_128958_ = new NbtOps();

    private NbtOps() {
    }
}
