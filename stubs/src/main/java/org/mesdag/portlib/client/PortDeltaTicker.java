// Stand-in for PortLib's PortDeltaTicker (org.mesdag.portlib.client.PortDeltaTicker): the frame timing handed to HUD renderers; the mod only names the type.
package org.mesdag.portlib.client;

public interface PortDeltaTicker {
}
