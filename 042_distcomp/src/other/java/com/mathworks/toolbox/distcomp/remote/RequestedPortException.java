/*
 * Dispatch failure carrying a requested port and a received port as message arguments; its error
 * code comes from SpiRemoteErrorCode rather than RemoteErrorCode.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.remote.spi.plugin.SpiRemoteErrorCode;

public final class RequestedPortException extends DispatchException {
    private final int fRequestedPort;
    private final int fReceivedPort;

    public RequestedPortException(final int requestedPort, final int receivedPort) {
        super(SpiRemoteErrorCode.RequestedPort);
        fRequestedPort = requestedPort;
        fReceivedPort = receivedPort;
    }

    @Override
    protected Object[] getMessageArguments() {
        // The ints are boxed to Integer for the argument array, requested port first.
        return new Object[] {fRequestedPort, fReceivedPort};
    }
}
