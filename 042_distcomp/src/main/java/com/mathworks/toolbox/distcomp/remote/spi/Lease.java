package com.mathworks.toolbox.distcomp.remote.spi;

/**
 * One user's claim on the connection of a {@link LeaseMonitor}. Released once, when the user is done
 * with the connection.
 *
 * @param <T> type of {@link LeasableConnection}.
 */
public final class Lease<T extends LeasableConnection> {

    private final LeaseMonitor<T> fLeaseMonitor;

    Lease(final LeaseMonitor<T> leaseMonitor) {
        fLeaseMonitor = leaseMonitor;
    }

    public T getLeasedConnection() {
        return fLeaseMonitor.getConnection();
    }

    public LeaseMonitor<T> getLeaseMonitor() {
        return fLeaseMonitor;
    }

    /**
     * Gives the lease back, through the lease source that handed it out where there is one, so that
     * the source can disconnect its connection once it has stayed idle.
     */
    public void release() {
        final LeaseSource<T> leaseSource = fLeaseMonitor.getParentLeaseSource();
        if (leaseSource != null) {
            leaseSource.release(this);
        } else {
            fLeaseMonitor.release(this);
        }
    }
}
