/*
 * Stand-in for the host engine's failed-call error (com.mathworks.mvm.exec.MvmExecutionException).
 */
package com.mathworks.mvm.exec;

import java.util.concurrent.ExecutionException;

public class MvmExecutionException extends ExecutionException {
    private final MvmException fCause;

    public MvmExecutionException(MvmException cause) {
        super(cause);
        fCause = cause;
    }

    public MvmException getMvmCause() {
        return fCause;
    }
}
