/*
 * Signals that a command could not be built, either with a given message or by wrapping a cause
 * under a fixed message.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

public final class CommandCreationException extends RemoteExecutionException {
    public CommandCreationException(String message) {
        super(message);
    }

    public CommandCreationException(Throwable cause) {
        super("Failed to create the command.", cause);
    }
}
