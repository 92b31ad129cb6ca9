/*
 * Stand-in for the host engine's failed-call error (com.mathworks.mvm.exec.MvmExecutionException).
 */
package com.mathworks.mvm.exec;

public class MvmExecutionException extends Exception {
    private final MvmException fCause;

    public MvmExecutionException(MvmException cause) {
        super(cause);
        fCause = cause;
    }

    public MvmException getMvmCause() {
        return fCause;
    }
}
