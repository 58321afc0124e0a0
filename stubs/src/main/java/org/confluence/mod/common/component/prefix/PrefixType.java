// Stand-in for Confluence's PrefixType (org.confluence.mod.common.component.prefix.PrefixType): the kinds of prefix
// an item can take, each with the list of prefixes it can roll.
package org.confluence.mod.common.component.prefix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** The prefix kind of an item; its ordinal is the id the reforge menu syncs. UNKNOWN takes no prefix. */
public enum PrefixType {
    UNKNOWN(List.of()),
    UNIVERSAL(ModPrefix.Native.UNIVERSAL),
    // Weapons also roll the universal prefixes.
    MELEE(concat(ModPrefix.Native.MELEE, ModPrefix.Native.UNIVERSAL)),
    RANGED(concat(ModPrefix.Native.RANGED, ModPrefix.Native.UNIVERSAL)),
    MAGIC(concat(ModPrefix.Native.MAGIC, ModPrefix.Native.UNIVERSAL)),
    SUMMON(concat(ModPrefix.Native.SUMMON, ModPrefix.Native.UNIVERSAL)),
    ACCESSORY(ModPrefix.Native.ACCESSORY);

    /** Every prefix of this type. */
    private final List<ModPrefix> available;

    PrefixType(List<ModPrefix> available) {
        this.available = available;
    }

    private static List<ModPrefix> concat(List<ModPrefix> own, List<ModPrefix> shared) {
        List<ModPrefix> all = new ArrayList<>(own);
        all.addAll(shared);
        return List.copyOf(all);
    }

    /** The type with the given ordinal, UNKNOWN for any other number. */
    public static PrefixType byId(int id) {
        PrefixType[] types = values();
        return id >= 0 && id < types.length ? types[id] : UNKNOWN;
    }

    /** The prefixes a stack of this type can roll. */
    public List<ModPrefix> getRollablePrefixes(ItemStack stack) {
        return available;
    }

    /** One rollable prefix picked evenly, or null when there is none. */
    public ModPrefix randomPrefix(RandomSource random, ItemStack stack) {
        List<ModPrefix> prefixes = getRollablePrefixes(stack);
        return prefixes.isEmpty() ? null : prefixes.get(random.m_188503_(prefixes.size()));
    }

    /** One of the highest-tier rollable prefixes, or null when there is none. */
    public ModPrefix bestPrefix(RandomSource random, ItemStack stack) {
        List<ModPrefix> best = new ArrayList<>();
        int bestTier = Integer.MIN_VALUE;
        for (ModPrefix prefix : getRollablePrefixes(stack)) {
            if (prefix.tier() > bestTier) {
                best.clear();
                bestTier = prefix.tier();
            }
            if (prefix.tier() == bestTier) {
                best.add(prefix);
            }
        }
        return best.isEmpty() ? null : best.get(random.m_188503_(best.size()));
    }
}
