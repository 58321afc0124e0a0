// Stand-in for EMI's EmiPlugin (dev.emi.emi.api.EmiPlugin): a plugin that adds its content to EMI's registry.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
