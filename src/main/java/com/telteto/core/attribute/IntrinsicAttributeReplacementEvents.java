/*
 * Declares nothing: a deprecated class whose private constructor blocks instantiation.
 */
package com.telteto.core.attribute;

@Deprecated
public final class IntrinsicAttributeReplacementEvents {
    private IntrinsicAttributeReplacementEvents() {
    }
}
