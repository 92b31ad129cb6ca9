/*
 * Wraps an exception raised while running a tunnel future and reports it under the RunTunnelFuture
 * error code, with a log identifier and the cause's localized message as message arguments.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;

@SuppressWarnings("serial")
public final class RunTunnelFutureException extends ProtocolFulfillmentException {

    private final String fLogIDString;

    RunTunnelFutureException (final String logIDString, final Exception exception) {
        super(SpiRemoteErrorCode.RunTunnelFuture, exception);
        this.fLogIDString = logIDString;
    }

    @Override
    protected Object[] getMessageArguments() {
        // The log ID comes first and the cause's localized message second, so this order has to
        // match the RunTunnelFuture message text.
        return new Object[]{fLogIDString, getCause().getLocalizedMessage()};
    }
}
