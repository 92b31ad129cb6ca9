/*
 * Stand-in for the host engine's event listener (com.mathworks.mvm.eventmgr.MvmListener).
 */
package com.mathworks.mvm.eventmgr;

public interface MvmListener<T extends MvmEvent> {
    void mvmChanged(T event);
}
