/*
 * Reports an unknown protocol name; the name is the sole message argument and is readable through
 * getProtocolName by code handling the failure.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class NoSuchProtocolException extends RemoteExecutionException {
    private final String fProtocolName;

    public NoSuchProtocolException(final String protocolName) {
        super (RemoteErrorCode.NoSuchProtocol);
        fProtocolName = protocolName;
    }

    @Override
    protected Object[] getMessageArguments() {
        return new Object[] {fProtocolName};
    }

    public String getProtocolName() {
        return fProtocolName;
    }
}
