/*
 * Wraps another decision with a class-wide override: while a Boolean is set through
 * setUseRemoteJVM, every instance answers with it; otherwise the wrapped decision is consulted.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

import java.util.concurrent.atomic.AtomicReference;

public class RemoteJVMDecisionWithOverride implements RemoteJVMDecision {
    /**
     * Static and atomic, so one setting applies to all instances across threads; null means no
     * override.
     */
    private final static AtomicReference<Boolean> OVERRIDE_USE_REMOTE_JVM = new AtomicReference<>(null);

    private final RemoteJVMDecision fRemoteJVMDecision;

    public RemoteJVMDecisionWithOverride(final RemoteJVMDecision remoteJVMDecision) {
        fRemoteJVMDecision = remoteJVMDecision;
    }

    @Override
    public boolean useRemoteJVM() {
        final Boolean overrideValue = OVERRIDE_USE_REMOTE_JVM.get();
        return overrideValue != null ? overrideValue : fRemoteJVMDecision.useRemoteJVM();
    }

    /**
     * Sets the override for all instances; null means no override. Returns the previous override.
     */
    public static Boolean setUseRemoteJVM(Boolean overrideUseRemoteJVM) {
        return OVERRIDE_USE_REMOTE_JVM.getAndSet(overrideUseRemoteJVM);
    }
}
