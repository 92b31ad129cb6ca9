/*
 * Reports that a protocol name has not been registered. The message quotes the name, and
 * getProtocolName returns it.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class NoSuchProtocolException extends RemoteExecutionException {
    
    private String fProtocolName;

    public NoSuchProtocolException(final String protocolName) {
        super("Protocol " + protocolName + " has not been registered.");
        fProtocolName = protocolName;
    }
    
    public String getProtocolName() {
        return fProtocolName;
    }
}
