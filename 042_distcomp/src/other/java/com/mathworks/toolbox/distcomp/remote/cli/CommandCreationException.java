package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.util.MatlabRootUnknownException;

/**
 * Signals that the command-line tool could not determine what commands to
 * execute.
 */
public abstract class CommandCreationException
    extends RemoteExecutionException {

    /**
     * Assigns a new CommandCreationException with the provided message code.
     * 
     * @param messageCode The message code for this exception.
     */
    public CommandCreationException(CommandCreationErrorCode messageCode) {
        // Only a CommandCreationErrorCode is accepted, so every creation failure carries a
        // "parallel:remote:CommandCreation:" id.
        super(messageCode);
    }

    /**
     * Assigns a new CommandCreationException with the provided message code and
     * cause.
     * 
     * @param messageCode The message code for this exception.
     * @param cause The exception thrown when calculating the command.
     */
    public CommandCreationException(CommandCreationErrorCode messageCode,
            MatlabRootUnknownException cause) {
        // The only cause this type can carry is a MatlabRootUnknownException.
        super(messageCode, cause);
    }

}
