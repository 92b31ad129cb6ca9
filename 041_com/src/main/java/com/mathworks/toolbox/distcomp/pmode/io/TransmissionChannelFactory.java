/*
 * Builds the channel for a connection. It always creates an unreliable channel first. If the
 * connection is reconnectable, that channel is wrapped in a reliable channel, and the reliable
 * channel is what gets returned. Before anything is returned, the inner channel is given a flow
 * controller and a message handler. These come from the wrapper in the reconnectable case and from
 * the channel itself otherwise.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;

import java.util.concurrent.atomic.AtomicInteger;

public final class TransmissionChannelFactory {
    /**
     * Shared by every build; getAndIncrement hands out 0, 1, 2 and so on, and the inner and outer
     * channel of one build share the same id.
     */
    private static final AtomicInteger LOG_ID_GENERATOR = new AtomicInteger(0);

    /**
     * Private constructor; the class offers only the static builder.
     */
    private TransmissionChannelFactory() {}

    public static TransmissionChannel buildTransmissionChannel(Connection connection, ErrorHandler errorHandler, RateLimiter receivingRateLimiter, RateLimiter sendingRateLimiter, final SessionProfilingListener profilingListener) {
        final int logId = LOG_ID_GENERATOR.getAndIncrement();
        UnreliableTransmissionChannel utc = new UnreliableTransmissionChannel(connection,
                                                                            errorHandler,
                                                                            receivingRateLimiter,
                                                                            sendingRateLimiter,
                                                                            profilingListener,
                                                                            logId);

        if (connection.getShouldBeReconnectable()) {
            final ReliableTransmissionChannel rtc = new ReliableTransmissionChannel(utc,
                                                                                connection.getReconnector(),
                                                                                connection.getResendCheckIntervalMills(),
                                                                                connection.getHeartbeatIntervalMillis(),
                                                                                connection.getReconnectionCheckIntervalMillis(),
                                                                                profilingListener,
                                                                                logId);
            // The inner channel's flow control and received messages are routed through the
            // reliable channel's objects, and this wiring happens before the reliability services
            // start.
            utc.setFlowControllerAndMessageHandler(rtc.getReliableFlowController(), rtc.getNewReliableMessageHandler());
            // Only the reconnectable path registers a listener on the receiving rate limiter; the
            // sending limiter goes only to the inner channel.
            receivingRateLimiter.registerListener(rtc.getRateLimiterListener());
            rtc.startReliabilityServices();
            return rtc;
        } else {
            // Without reconnection, the channel uses its own unreliable controller and handler and
            // is returned as is.
            utc.setFlowControllerAndMessageHandler(utc.getNewUnreliableFlowController(), utc.getNewUnreliableMessageHandler());
            return utc;
        }
    }
}
