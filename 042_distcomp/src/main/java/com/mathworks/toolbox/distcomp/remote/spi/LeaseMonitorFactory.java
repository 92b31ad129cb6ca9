package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * Makes the connection of a {@link LeaseSource} for a host and its parameters, inside the
 * LeaseMonitor that shares it.
 *
 * @param <T> type of {@link LeasableConnection}.
 */
public interface LeaseMonitorFactory<T extends LeasableConnection> {

    /**
     * @param hostname host to connect to, also used in log messages.
     * @param parameters connection parameters.
     * @param parentLeaseSource the lease source that releases the monitor's leases, or null.
     * @return a monitor whose connection is connected.
     */
    LeaseMonitor<T> newLeaseMonitor(String hostname,
                                    ParameterMap parameters,
                                    LeaseSource<T> parentLeaseSource) throws DispatchException;
}
