/*
 * Reports that no protocol options match a command type, carrying the type's name and the
 * supported command types as text for the error message built by RemoteExecutionException.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

public final class NoMatchingProtocolOptionsException extends RemoteExecutionException {
    private final String fCommandTypeName;
    private final String fSupportedCommands;

    NoMatchingProtocolOptionsException(final Class<? extends Command> commandType,
                                      final Set<Class<? extends Command>> supportedCommandTypes) {

        super (RemoteErrorCode.NoMatchingProtocolOptions);
        // Both values are turned into strings here, so the message shows the set as it was when
        // the exception was created, not any later changes to it.
        fCommandTypeName = commandType.getName();
        fSupportedCommands = supportedCommandTypes.toString();
    }

    @Override
    protected Object[] getMessageArguments() {
        return new Object[] {fCommandTypeName, fSupportedCommands};
    }
}
