package com.telteto.core.attribute;

/**
 * String-based policy for Confluence's critical-chance substitution, working
 * on attribute registry ids.
 */
public final class CriticalChanceAttributePolicy {

    public static final String MAGIC_LIB_CRITICAL_CHANCE =
            "confluence_magic_lib:generic.critical_chance";
    public static final String CONFLUENCE_CRITICAL_CHANCE = "confluence:crit_chance";
    public static final String LAST_ONE_CRITICAL_CHANCE = "last_one:crit_chance";

    private CriticalChanceAttributePolicy() {}

    public static String remap(String sourceAttributeId, String targetAttributeId) {
        return isConfluenceSource(sourceAttributeId) && targetAttributeId != null
                ? targetAttributeId : sourceAttributeId;
    }

    public static boolean isConfluenceSource(String attributeId) {
        return MAGIC_LIB_CRITICAL_CHANCE.equals(attributeId)
                || CONFLUENCE_CRITICAL_CHANCE.equals(attributeId);
    }

    /**
     * Multiplies the amount by 100 when a Confluence critical chance source is
     * replaced by {@code last_one:crit_chance}, and divides it by 100 when an
     * amount moves back from {@code last_one:crit_chance} to a Confluence source.
     */
    public static double scaleConfluenceReplacementAmount(
            String sourceAttributeId, String targetAttributeId, double amount,
            boolean replacementEnabled) {
        if (LAST_ONE_CRITICAL_CHANCE.equals(sourceAttributeId) && isConfluenceSource(targetAttributeId)) {
            return amount / 100.0;
        }
        return replacementEnabled && isConfluenceSource(sourceAttributeId)
                && LAST_ONE_CRITICAL_CHANCE.equals(targetAttributeId)
                ? amount * 100.0
                : amount;
    }

    /**
     * Multiplies the amount by 100 when both the configured replacement and the
     * resolved attribute are {@code last_one:crit_chance}.
     */
    public static double scaleConfiguredPrefixAmount(
            String resolvedAttributeId, String replacementAttributeId, double amount,
            boolean replacementEnabled) {
        return replacementEnabled
                && LAST_ONE_CRITICAL_CHANCE.equals(replacementAttributeId)
                && LAST_ONE_CRITICAL_CHANCE.equals(resolvedAttributeId)
                ? amount * 100.0
                : amount;
    }

    /**
     * Maps Confluence critical chance sources and the configured replacement
     * back to Magic Lib's critical chance; other ids are returned unchanged.
     */
    public static String restoreNativeSummonPrefixAttribute(String attributeId, String replacementAttributeId) {
        if (attributeId == null) return null;
        return isConfluenceSource(attributeId) || attributeId.equals(replacementAttributeId)
                ? MAGIC_LIB_CRITICAL_CHANCE
                : attributeId;
    }
}
