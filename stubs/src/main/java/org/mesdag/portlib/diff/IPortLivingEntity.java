// Stand-in for PortLib's IPortLivingEntity (org.mesdag.portlib.diff.IPortLivingEntity): the damage containers of a living entity being hurt.
package org.mesdag.portlib.diff;

import java.util.Stack;

import org.mesdag.portlib.wrapper.common.damagesource.PortDamageContainer;

/** Implemented by living entities: one container per hurt in progress, the newest on top. */
public interface IPortLivingEntity {
    Stack<PortDamageContainer> portlib$getDamageContainers();
}
