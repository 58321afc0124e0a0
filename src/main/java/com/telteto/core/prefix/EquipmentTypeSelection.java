/*
 * Pure helpers for choosing configured prefix pools for an item. They match an item against
 * include and exclude lists and keep the highest-priority match per pool. They also decide whether
 * configured selection replaces the item's native prefix type.
 */
package com.telteto.core.prefix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public final class EquipmentTypeSelection {
    private EquipmentTypeSelection() {
    }

    public static boolean matches(String itemId,
                                  String namespace,
                                  Set<String> includedItems,
                                  Set<String> includedNamespaces,
                                  Set<String> includedTags,
                                  Set<String> excludedTags,
                                  Set<String> itemTags) {
        // Exclusions are checked first and win over any inclusion, so an item listed by id but
        // carrying an excluded tag is rejected.
        for (String tag : excludedTags) {
            if (itemTags.contains(tag)) {
                return false;
            }
        }

        // An exact item id or a whole namespace match comes next; included tags are consulted only
        // when neither hits.
        if (includedItems.contains(itemId) || includedNamespaces.contains(namespace)) {
            return true;
        }

        for (String tag : includedTags) {
            if (itemTags.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    public static <T> List<T> selectHighestPriority(List<T> matches,
                                                    ToIntFunction<T> priorityFunction,
                                                    Function<T, String> poolIdFunction) {
        if (matches.isEmpty()) {
            return List.of();
        }

        // matches is non-empty here, so the orElse default is never used.
        int highest = matches.stream()
            .mapToInt(priorityFunction)
            .max()
            .orElse(Integer.MIN_VALUE);
        Set<String> seenPools = new HashSet<>();
        List<T> selected = new ArrayList<>();
        for (T match : matches) {
            // Keeps only top-priority matches and only the first of each pool id, in input order.
            // Example: priorities 2,5,5,5 with pools a,a,b,a select the second and third entries.
            if (priorityFunction.applyAsInt(match) == highest && seenPools.add(poolIdFunction.apply(match))) {
                selected.add(match);
            }
        }
        return List.copyOf(selected);
    }

    public static boolean usesConfiguredSelection(boolean hasConfiguredPool,
                                                  boolean allConfluenceSources,
                                                  boolean hasNativeType,
                                                  boolean nativeTypeMatches) {
        // Treats the item as not a summon weapon.
        return usesConfiguredSelection(false, hasConfiguredPool, allConfluenceSources, hasNativeType, nativeTypeMatches);
    }

    public static boolean usesConfiguredSelection(boolean summonWeapon,
                                                  boolean hasConfiguredPool,
                                                  boolean allConfluenceSources,
                                                  boolean hasNativeType,
                                                  boolean nativeTypeMatches) {
        // A configured pool is required; it is then used for summon weapons, or when any source is
        // not Confluence, the item has no native type, or the native type does not match. Example:
        // pool present, all sources Confluence, native type matching, not a summon weapon gives
        // false.
        return hasConfiguredPool && (summonWeapon || !allConfluenceSources || !hasNativeType || !nativeTypeMatches);
    }
}
