/*
 * Reports that no protocol is available for a command type. The message names the type and appends
 * what ProtocolProvider.getInterfacesAndClasses returns for it, and the type is kept for
 * getCommandType.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class NoMatchingProtocolException extends RemoteExecutionException {
    
    private Class<? extends Command> fCommandType;

    public NoMatchingProtocolException(final Class<? extends Command> commandType) {
        super("No available protocol for command type "
                + commandType.getName() + " "
                + ProtocolProvider.getInterfacesAndClasses(commandType));
        fCommandType = commandType;
    }
    
    public Class<? extends Command> getCommandType() {
        return fCommandType;
    }
}
