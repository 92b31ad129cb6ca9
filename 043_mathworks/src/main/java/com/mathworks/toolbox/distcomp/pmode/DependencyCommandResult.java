package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * Represents the result of a Dependency propogation command, recording
 * any exception that occurred while executing it.
 */
class DependencyCommandResult extends DefaultFinalReturnMessage {

    /**
     * Null means success, which is exactly what commandCompletedSucessfully reports.
     */
    private Throwable fException;

    protected DependencyCommandResult(long originatingSequenceNumber) {
        super(originatingSequenceNumber);
    }

    void setException(Throwable t) {
        // Passing null marks the result as successful again.
        fException = t;
    }

    public Throwable getException() {
        return fException;
    }

    public boolean commandCompletedSucessfully() {
        return (fException == null);
    }
}
