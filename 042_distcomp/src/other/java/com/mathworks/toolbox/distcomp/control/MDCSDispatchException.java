package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.RemoteErrorCode;

/**
 * This is a distributed computing services DispatchException generated when an
 * MDCS client fails to dispatch a command to an MDCS server.
 */
public final class MDCSDispatchException extends DispatchException {
    private final MDCSCommand fCommand;
    private final String fHostname;

    public MDCSDispatchException(MDCSCommand command, String hostname, Exception exception) {
        super(RemoteErrorCode.MDCSDispatch, exception);
        fCommand = command;
        fHostname = hostname;
    }
    
    /**
     * Arguments for the error message: the command, the hostname and the
     * localized message of the cause.
     */
    @Override
    protected Object[] getMessageArguments() {
        // The cause's localized message is read here, so a cause must be present when the message
        // is built.
        return new Object[] { fCommand, fHostname, getCause().getLocalizedMessage() }; 
    }
}
