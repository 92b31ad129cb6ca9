package com.mathworks.mvm.exec;

import java.util.concurrent.CancellationException;

/*
 * Stand-in for the host engine's cancellation of a request
 * (com.mathworks.mvm.exec.MvmCancellationException), with the interruption that caused it.
 */
public class MvmCancellationException extends CancellationException {

    private final MvmInterruptedException fCause;

    public MvmCancellationException(MvmInterruptedException cause) {
        super(cause.getMessage());
        fCause = cause;
    }

    public MvmInterruptedException getMvmCause() {
        return fCause;
    }
}
