package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;

/**
 * A connection to one host that a {@link LeaseMonitor} shares out through leases: it is connected
 * once and disconnected once no lease needs it.
 */
public interface LeasableConnection {

    /**
     * Connects to the host; afterwards isConnected is true until disconnect.
     */
    void connect() throws DispatchException;

    boolean isConnected();

    void disconnect();
}
