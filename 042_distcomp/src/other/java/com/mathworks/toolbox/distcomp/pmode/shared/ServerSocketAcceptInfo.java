/*
 * Holds fixed settings for accepting joins on a server socket: a group UUID, a security
 * description, a port range with offset and step, a backlog, a handshake timeout and connect
 * attempts. The main constructor checks the port fields, and every other constructor and factory
 * goes through it. createTemplate fixes only the port range and backlog. createFromTemplate copies
 * those port settings into an instance with a given group, security description and timeout.
 * createWithNewPortOffsetAndStep copies everything except offset and step. equals and hashCode
 * cover all nine fields.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.UUID;

/**
 * Common information and regulations required for accepting a {@link java.nio.channels.SocketChannel} for joins
 * coming out of the server that is using a {@link java.nio.channels.ServerSocketChannel}.
 */

public final class ServerSocketAcceptInfo implements AcceptInfo {

    public static final int DEFAULT_BACKLOG = 10;

    /**
     * The single-port constructor and createTemplate both use this offset and DEFAULT_STEP.
     */
    public static final int DEFAULT_OFFSET = 0;

    public static final int DEFAULT_STEP = 1;

    /**
     * createTemplate gives every template this many connect attempts, and createFromTemplate
     * carries the value forward.
     */
    public static final int DEFAULT_CONNECT_ATTEMPTS = 5;

    private final UUID fGroupUuid;

    private final AcceptorSecurityDescription fSecurityDescription;

    private final int fMinPort;

    private final int fMaxPort;

    /**
     * Always zero or more, and minPort plus this offset never exceeds maxPort, as the constructor
     * enforces.
     */
    private final int fPortOffset;

    /**
     * Always greater than zero, as the constructor enforces.
     */
    private final int fPortStep;

    private final int fBacklog;

    /**
     * In milliseconds, taken from handShakeTimeoutMillis.
     */
    private final long fHandShakeTimeout;

    private final int fConnectAttempts;

    public ServerSocketAcceptInfo(final UUID groupUuid,
                                  final int minPort,
                                  final int maxPort,
                                  final int portOffset,
                                  final int portStep,
                                  final int backlog,
                                  final AcceptorSecurityDescription securityDescription,
                                  final long handShakeTimeoutMillis,
                                  final int connectAttempts) {
        // The checks run in this order, so a bad step is reported before a bad offset, and a bad
        // offset before a bad range. The port numbers themselves and the backlog are not
        // range-checked.
        if (portStep <= 0) {
            throw new IllegalArgumentException("portStep must be greater than zero but is " + portStep);
        }
        if (portOffset < 0) {
            throw new IllegalArgumentException("portOffset must be zero or greater but is " + portOffset);
        }
        // Example: minPort 27350, maxPort 27355 and offset 5 pass, because 27355 <= 27355; offset
        // 6 gives 27356 and throws. With offset 0, this is the only check that minPort does not
        // exceed maxPort.
        if (minPort + portOffset > maxPort) {
            throw new IllegalArgumentException("minPort "
                                               + minPort
                                               + " plus portOffset must be less than or equal to maxPort "
                                               + maxPort);
        }
        // equals and hashCode call methods on fGroupUuid and fSecurityDescription, so an instance
        // that is compared or hashed needs both to be non-null.
        fGroupUuid = groupUuid;
        fSecurityDescription = securityDescription;
        fMinPort = minPort;
        fMaxPort = maxPort;
        fPortOffset = portOffset;
        fPortStep = portStep;
        fBacklog = backlog;
        fHandShakeTimeout = handShakeTimeoutMillis;
        fConnectAttempts = connectAttempts;
    }

    public ServerSocketAcceptInfo(final UUID groupUuid,
                                  final int port,
                                  final int backlog,
                                  final AcceptorSecurityDescription securityDescription,
                                  final long handShakeTimeoutMillis,
                                  final int connectAttempts) {
        // Example: port 27350 gives min = max = 27350, offset 0 and step 1, and the range check
        // 27350 + 0 <= 27350 passes.
        this(groupUuid, port, port, DEFAULT_OFFSET, DEFAULT_STEP, backlog,
             securityDescription, handShakeTimeoutMillis, connectAttempts);
    }

    @Override
    public UUID getGroupUUID() {
        return fGroupUuid;
    }

    @Override
    public AcceptorSecurityDescription getAcceptorSecurityDescription() {
        return fSecurityDescription;
    }

    @Override
    public long getHandShakeTimeout() {
        return fHandShakeTimeout;
    }

    @Override
    public int getConnectAttempts() {
        return fConnectAttempts;
    }

    public int getMinPort() {
        return fMinPort;
    }

    public int getMaxPort() {
        return fMaxPort;
    }

    public int getPortOffset() {
        return fPortOffset;
    }

    public int getPortStep() {
        return fPortStep;
    }

    public int getBacklog() {
        return fBacklog;
    }

    @Override
    public String getLogString() {
        return getClass().getSimpleName() + " for group " + fGroupUuid;
    }

    @Override
    public boolean peersConnectingAsGroupShareBarrier() {
        return false;
    }

    /**
     * The class is final, so the getClass comparison matches exactly the same type. The primitive
     * fields are compared first, and the UUID and security description last.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final ServerSocketAcceptInfo that = (ServerSocketAcceptInfo) o;

        if (fBacklog != that.fBacklog) {
            return false;
        }
        if (fHandShakeTimeout != that.fHandShakeTimeout) {
            return false;
        }
        if (fConnectAttempts != that.fConnectAttempts) {
            return false;
        }
        if (fMaxPort != that.fMaxPort) {
            return false;
        }
        if (fMinPort != that.fMinPort) {
            return false;
        }
        if (fPortOffset != that.fPortOffset) {
            return false;
        }
        if (fPortStep != that.fPortStep) {
            return false;
        }
        if (!fGroupUuid.equals(that.fGroupUuid)) {
            return false;
        }
        if (!fSecurityDescription.equals(that.fSecurityDescription)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same nine fields that equals compares, using the usual 31 multiplier, so
        // equal instances hash alike. The long timeout is folded to an int by XOR of its high and
        // low 32 bits, as Long.hashCode does.
        int result = fGroupUuid.hashCode();
        result = 31 * result + fSecurityDescription.hashCode();
        result = 31 * result + fMinPort;
        result = 31 * result + fMaxPort;
        result = 31 * result + fPortOffset;
        result = 31 * result + fPortStep;
        result = 31 * result + fBacklog;
        result = 31 * result + (int) (fHandShakeTimeout ^ (fHandShakeTimeout >>> 32));
        result = 31 * result + fConnectAttempts;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ServerSocketAcceptInfo{");
        sb.append("fGroupUuid=").append(fGroupUuid);
        sb.append(", fSecurityDescription=").append(fSecurityDescription);
        sb.append(", fMinPort=").append(fMinPort);
        sb.append(", fMaxPort=").append(fMaxPort);
        sb.append(", fPortOffset=").append(fPortOffset);
        sb.append(", fPortStep=").append(fPortStep);
        sb.append(", fBacklog=").append(fBacklog);
        sb.append(", fHandShakeTimeout=").append(fHandShakeTimeout);
        // The connect attempts are printed under the label fConnectRetryAttempts, not under the
        // field name.
        sb.append(", fConnectRetryAttempts=").append(fConnectAttempts);
        sb.append('}');
        return sb.toString();
    }

    // Template related methods

    // Template constants
    private static final UUID TEMPLATE_UUID = new UUID(0L, 0L);

    /**
     * Templates are built with no security description. createFromTemplate supplies one, and
     * equals or hashCode on a template itself would dereference this null.
     */
    private static final AcceptorSecurityDescription TEMPLATE_SECURITY_DESCRIPTION = null;

    /**
     * Create a ServerSocketAcceptInfo using default values.
     *
     * Other offset and step values can be set through the
     * createWithNewPortOffsetAndStep(offset, step) method.
     */
    public static ServerSocketAcceptInfo createTemplate(final int minPort,
                                                        final int maxPort,
                                                        final int backlog) {
        // Goes through the validating constructor with offset 0, so minPort greater than maxPort
        // throws. The handshake timeout is fixed at 10000 ms and connect attempts at
        // DEFAULT_CONNECT_ATTEMPTS.
        return new ServerSocketAcceptInfo(TEMPLATE_UUID,
                                          minPort,
                                          maxPort,
                                          DEFAULT_OFFSET,
                                          DEFAULT_STEP,
                                          backlog,
                                          TEMPLATE_SECURITY_DESCRIPTION,
                                          10000L,
                                          DEFAULT_CONNECT_ATTEMPTS);
    }

    /**
     * Keeps this instance's ports, offset, step, backlog and connect attempts, and replaces the
     * group, security description and timeout. The template's own timeout of 10000 ms is dropped.
     */
    public ServerSocketAcceptInfo createFromTemplate(final UUID groupUuid,
                                                     final AcceptorSecurityDescription securityDescription,
                                                     final long handShakeTimeoutMillis) {
        return new ServerSocketAcceptInfo(groupUuid,
                                          fMinPort,
                                          fMaxPort,
                                          fPortOffset,
                                          fPortStep,
                                          fBacklog,
                                          securityDescription,
                                          handShakeTimeoutMillis,
                                          fConnectAttempts);
    }


    /**
     * Create and return a copy of this ServerSocketAcceptInfo but with different values. Only
     * the port offset and step are different, everything else is the same.
     *
     * @return A newly created ServerSocketAcceptInfo copied from this one.
     */
    public ServerSocketAcceptInfo createWithNewPortOffsetAndStep(final int offset,
                                                                 final int step) {
        // The new offset and step go through the constructor checks again. For example, offset 3
        // with minPort 100 and maxPort 102 gives 103 > 102 and throws IllegalArgumentException.
        return new ServerSocketAcceptInfo(fGroupUuid,
                                          fMinPort,
                                          fMaxPort,
                                          offset,
                                          step,
                                          fBacklog,
                                          fSecurityDescription,
                                          fHandShakeTimeout,
                                          fConnectAttempts);
    }
}
