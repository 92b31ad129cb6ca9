package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitor;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitorFactory;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseSource;

/**
 * Leases the peer message sessions to the remote execution services: the shell futures to one
 * host share one session, which is disconnected once it has been idle for a while.
 * The session, {@link PeerSCMessageSession}, installs and starts the Windows remote execution
 * service on the host when it connects.
 */
final class PeerMessageSessionLeaseSource {

    static final LeaseSource<PeerMessageSession> INSTANCE =
        new LeaseSource<PeerMessageSession>(new PeerMessageSessionMonitorFactory());

    /** The shell futures of one host share its session without a limit. */
    private static final int LEASE_LIMIT = Integer.MAX_VALUE;

    /** How long an unleased session stays connected. */
    private static final int IDLE_SECONDS_BEFORE_DISCONNECT = 5 * 60;

    private PeerMessageSessionLeaseSource() {
    }

    private static final class PeerMessageSessionMonitorFactory implements LeaseMonitorFactory<PeerMessageSession> {
        @Override
        public LeaseMonitor<PeerMessageSession> newLeaseMonitor(final String hostName,
                                                                final ParameterMap parameters,
                                                                final LeaseSource<PeerMessageSession> parentLeaseSource)
            throws DispatchException {
            return new LeaseMonitor<PeerMessageSession>(new PeerSCMessageSession(hostName, parameters),
                                                        parentLeaseSource, hostName, parameters,
                                                        LEASE_LIMIT, IDLE_SECONDS_BEFORE_DISCONNECT);
        }
    }
}
