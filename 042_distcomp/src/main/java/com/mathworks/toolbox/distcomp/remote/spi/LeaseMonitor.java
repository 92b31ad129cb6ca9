package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;

import java.util.HashSet;
import java.util.Set;

/**
 * Shares one connection to a host between up to a limit of leases, and tracks the leases
 * outstanding so that its {@link LeaseSource} disconnects it only when none are.
 *
 * @param <T> type of {@link LeasableConnection}.
 */
public final class LeaseMonitor<T extends LeasableConnection> {

    private final T fConnection;
    private final LeaseSource<T> fParentLeaseSource;
    private final String fHostname;
    private final ParameterMap fParameterMap;
    private final int fLeaseLimit;
    private final int fIdleSecondsBeforeDisconnect;
    private final Set<Lease<T>> fOutstandingLeases = new HashSet<Lease<T>>();
    private boolean fDisconnected = false;

    /**
     * Connects {@code connection}.
     *
     * @param parentLeaseSource the lease source that releases this monitor's leases, or null.
     * @param leaseLimit the most leases outstanding at once.
     * @param idleSecondsBeforeDisconnect how long the connection stays up with no lease.
     */
    public LeaseMonitor(final T connection,
                        final LeaseSource<T> parentLeaseSource,
                        final String hostname,
                        final ParameterMap parameterMap,
                        final int leaseLimit,
                        final int idleSecondsBeforeDisconnect) throws DispatchException {
        fConnection = connection;
        fParentLeaseSource = parentLeaseSource;
        fHostname = hostname;
        fParameterMap = parameterMap;
        fLeaseLimit = leaseLimit;
        fIdleSecondsBeforeDisconnect = idleSecondsBeforeDisconnect;
        fConnection.connect();
        Logger.LOGGER.fine(fHostname + ": connected");
    }

    /**
     * @return a new lease on the connection.
     * @throws ProtocolDispatchException if the connection is down or all its leases are out.
     */
    public synchronized Lease<T> claim() throws DispatchException {
        if (!isConnected()) {
            throw new ProtocolDispatchException(fHostname + ": the connection is closed.");
        }
        if (fOutstandingLeases.size() >= fLeaseLimit) {
            throw new ProtocolDispatchException(fHostname + ": all " + fLeaseLimit
                                                + " leases of the connection are in use.");
        }
        final Lease<T> lease = new Lease<T>(this);
        fOutstandingLeases.add(lease);
        return lease;
    }

    public synchronized void release(final Lease<T> lease) {
        fOutstandingLeases.remove(lease);
    }

    public synchronized boolean noLeasesOutstanding() {
        return fOutstandingLeases.isEmpty();
    }

    public synchronized boolean isConnected() {
        return !fDisconnected && fConnection.isConnected();
    }

    /**
     * Disconnects whatever leases are outstanding.
     */
    public synchronized void disconnectWithNoRelease() {
        fDisconnected = true;
        fConnection.disconnect();
        Logger.LOGGER.fine(fHostname + ": disconnected");
    }

    /**
     * @return true if no lease was outstanding, so the connection was disconnected.
     */
    public synchronized boolean disconnectIfNoLeasesOutstanding() {
        if (!fOutstandingLeases.isEmpty()) {
            return false;
        }
        disconnectWithNoRelease();
        return true;
    }

    public String getHostname() {
        return fHostname;
    }

    public ParameterMap getParameterMap() {
        return fParameterMap;
    }

    public int getIdleSecondsBeforeDisconnect() {
        return fIdleSecondsBeforeDisconnect;
    }

    T getConnection() {
        return fConnection;
    }

    LeaseSource<T> getParentLeaseSource() {
        return fParentLeaseSource;
    }
}
