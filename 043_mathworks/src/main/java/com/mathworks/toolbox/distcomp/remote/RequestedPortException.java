/*
 * Builds a dispatch failure that records the requested and the received port and appends both
 * numbers to the caller's message, so the text shows the mismatch.
 */
package com.mathworks.toolbox.distcomp.remote;

/**
 * Indicates that the port received differs from the port requested.
 * 
 */
public final class RequestedPortException extends DispatchException {

    private final int fRequestedPort;
    private final int fReceivedPort;

    public RequestedPortException(String message, int requestedPort, int receivedPort) {
        // The message is built in a static helper because the super call must come first, before
        // any field is set.
        super(createMessage(message, requestedPort, receivedPort));
        fRequestedPort = requestedPort;
        fReceivedPort = receivedPort;
    }

    /**
     * For message "Bind failed", 22 and 2222 this gives "Bind failed: requested port 22 received
     * 2222"; a null message shows up as "null".
     */
    private static String createMessage(String message, int requestedPort, int receivedPort) {
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        sb.append(": requested port ");
        sb.append(requestedPort);
        sb.append(" received ");
        sb.append(receivedPort);
        return sb.toString(); 
    }

    /**
     * @return The requested port.
     */
    public int getRequestedPort() {
        return fRequestedPort;
    }

    /**
     * @return The received port.
     */
    public int getReceivedPort() {
        return fReceivedPort;
    }
}
