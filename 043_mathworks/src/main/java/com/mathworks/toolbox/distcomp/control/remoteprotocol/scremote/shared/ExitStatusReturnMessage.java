package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

/**
 * The last reply for a command that ran to its end: the exit status of its process.
 */
public final class ExitStatusReturnMessage extends RemoteExecutionFinalReturnMessage {

    private final int fExitStatus;

    public ExitStatusReturnMessage(final long originalSequenceNumber, final int exitStatus) {
        super(originalSequenceNumber);
        fExitStatus = exitStatus;
    }

    public int getExitStatus() {
        return fExitStatus;
    }

    @Override
    public String toString() {
        return "ExitStatusReturnMessage{fOriginalSequenceNumber=" + fOriginalSequenceNumber
               + " fExitStatus=" + fExitStatus + '}';
    }
}
