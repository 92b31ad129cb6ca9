package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.remote.DispatchException;

/**
 * Thrown by {@link WindowsRemoteExecutionSession} when it cannot execute a command on a remote host.
 */
final class WindowsRemoteExecutionException extends DispatchException {

    // Empty array, don't need to provide any parameters.
    private static final Object[] OBJECTS = {};

    /**
     * Get the parameters to be used when producing the error message.
     * The message is built entirely by {@link WindowsRemoteErrorMessageCreator}, so there are no parameters.
     *
     * @return A non-null, zero-length Object array
     */
    @Override
    protected Object[] getMessageArguments() {
        // The message is built without arguments, so one shared zero-length array serves every
        // instance. Having no elements, it cannot be altered.
        return OBJECTS;
    }

    /**
     * Construct a WindowsRemoteExecutionException.
     * @param failedOperation Windows Service Control Operation that failed.
     * @param e               Windows Service Control Exception that describes the failed operation in detail.
     * @param remoteHostName  Name of the host that MATLAB is trying to start the remote execution service on.
     * @param remoteMATLABRoot Root location of the MATLAB installation on the remote host.
     */
    WindowsRemoteExecutionException(final WindowsServiceControlOperation failedOperation,
                                    final WindowsServiceControlException e,
                                    final String remoteHostName,
                                    final String remoteMATLABRoot) {
        // The exception is handed over twice: to the creator, which reads its error and output,
        // and to the superclass as the cause.
        super(new WindowsRemoteErrorMessageCreator(failedOperation,e,remoteHostName,remoteMATLABRoot),e);
    }

    /**
     * Construct a WindowsRemoteExecutionException without providing a Windows Service Control Exception instance.
     * In this case, the "sc.noOutput" message is used as the command output.
     *
     * @param failedOperation Windows Service Control Operation that failed.
     * @param error           Windows Service Control Error.
     * @param remoteHostName  Name of the host that MATLAB is trying to start the remote execution service on.
     * @param remoteMATLABRoot Root location of the MATLAB installation on the remote host.
     */
    WindowsRemoteExecutionException(final WindowsServiceControlOperation failedOperation,
                                    final WindowsServiceControlError error,
                                    final String remoteHostName,
                                    final String remoteMATLABRoot) {
        // No cause is attached here, and the creator substitutes the "sc.noOutput" text for the
        // command output.
        super(new WindowsRemoteErrorMessageCreator(failedOperation, error, remoteHostName, remoteMATLABRoot));
    }
}
