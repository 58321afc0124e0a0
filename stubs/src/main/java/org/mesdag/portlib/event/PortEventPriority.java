// Stand-in for PortLib's PortEventPriority (org.mesdag.portlib.event.PortEventPriority): listener order on PortLib's event bus.
package org.mesdag.portlib.event;

/** Listeners run from HIGHEST to LOWEST; the declaration order is the run order. */
public enum PortEventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
