package com.telteto.core.prefix;

/**
 * Exposes the reforge preview data carried by a reforge menu.
 */
public interface ReforgePreviewData {
    /** The cached preview data; may be {@code null}. */
    int[] lastOneCore$getReforgePreviewData();
}
