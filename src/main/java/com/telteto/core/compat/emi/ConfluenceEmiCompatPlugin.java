/*
 * EMI plugin that adds the Confluence workstation recipe categories, but only when Confluence is
 * loaded and the matching config flag is enabled.
 */
package com.telteto.core.compat.emi;

import com.telteto.core.compat.ConfluenceCompat;
import com.telteto.core.config.LastOneCoreConfig;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;

@EmiEntrypoint
public final class ConfluenceEmiCompatPlugin implements EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        if (!ConfluenceCompat.isLoaded() || !LastOneCoreConfig.isEmiConfluenceCompatEnabled()) {
            return;
        }
        ConfluenceWorkbenchCompat.register(registry);
    }
}
