/*
 * Reports that no protocol matches a command type, giving the type name and ProtocolProvider's
 * interfaces and classes for that type as message text.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class NoMatchingProtocolException extends RemoteExecutionException {
    private final String fCommandTypeName;
    private final String fInterfacesAndClasses;

    public NoMatchingProtocolException(final Class<? extends Command> commandType) {
        super (RemoteErrorCode.NoMatchingProtocol);
        fCommandTypeName = commandType.getName();
        // The list from ProtocolProvider is captured as a string at construction, so later calls
        // to getMessage do not query the provider again.
        fInterfacesAndClasses = ProtocolProvider.getInterfacesAndClasses(commandType).toString();
    }

    @Override
    protected Object[] getMessageArguments() {
        return new Object[] {fCommandTypeName, fInterfacesAndClasses};
    }
}
