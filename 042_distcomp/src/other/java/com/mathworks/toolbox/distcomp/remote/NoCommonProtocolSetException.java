/*
 * Reports that the given set of command classes has no protocol set in common, passing that set to
 * the error message.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

public final class NoCommonProtocolSetException extends RemoteExecutionException {
    private final Set<Class<? extends Command>> fCommandClasses;

    public NoCommonProtocolSetException(final Set<Class<? extends Command>> commandClasses) {
        super(RemoteErrorCode.NoCommonProtocolSet);
        fCommandClasses = commandClasses;
    }

    @Override
    protected Object[] getMessageArguments() {
        // The set object itself is kept, so it is formatted when the message is built and changes
        // made to it after construction show up.
        return new Object[] {fCommandClasses};
    }
}
