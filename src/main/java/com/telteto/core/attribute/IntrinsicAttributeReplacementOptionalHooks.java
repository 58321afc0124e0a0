/*
 * Runs attribute setup that depends on PortLib, only when the portlib mod is loaded, and reaches
 * each class by name so none of them is linked otherwise.
 */
package com.telteto.core.attribute;

import java.lang.reflect.InvocationTargetException;

import net.minecraftforge.fml.ModList;

public final class IntrinsicAttributeReplacementOptionalHooks {
    private IntrinsicAttributeReplacementOptionalHooks() {
    }

    // Loaded reflectively so the PortLib-dependent classes are only touched when PortLib is present.
    public static void applyPortLibItemAttributes() {
        if (!ModList.get().isLoaded("portlib")) {
            return;
        }

        try {
            Class<?> rewriter = Class.forName("com.telteto.core.attribute.PortLibItemAttributeRewriter");
            // The order is fixed: item attributes are rewritten first, then the summon-prefix and
            // gun critical-chance hooks are registered. All three targets are invoked as static,
            // no-argument methods.
            rewriter.getMethod("apply").invoke(null);

            Class<?> summonPrefixHooks = Class.forName("com.telteto.core.attribute.SummonPrefixAttributeEvents");
            summonPrefixHooks.getMethod("register").invoke(null);

            Class<?> gunCriticalHooks = Class.forName("com.telteto.core.attribute.ConfluenceGunCriticalChanceEvents");
            gunCriticalHooks.getMethod("register").invoke(null);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("PortLib item attribute replacement failed", cause);
        } catch (ReflectiveOperationException exception) {
            // A missing class or method, or an access failure, surfaces as an
            // IllegalStateException.
            throw new IllegalStateException("Unable to load PortLib item attribute replacement", exception);
        }
    }
}
