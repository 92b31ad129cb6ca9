package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitor;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitorFactory;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseSource;

/**
 * Leases the peer message sessions to the remote execution services: the shell futures to one
 * host share one session, which is disconnected once it has been idle for a while.
 * The session itself, {@code PeerSCMessageSession}, installs and starts the Windows remote
 * execution service on the host; it is not in this build (see the README), so a lease is
 * refused with a dispatch exception that says so.
 */
final class PeerMessageSessionLeaseSource {

    static final LeaseSource<PeerMessageSession> INSTANCE =
        new LeaseSource<PeerMessageSession>(new PeerMessageSessionMonitorFactory());

    private PeerMessageSessionLeaseSource() {
    }

    private static final class PeerMessageSessionMonitorFactory implements LeaseMonitorFactory<PeerMessageSession> {
        @Override
        public LeaseMonitor<PeerMessageSession> newLeaseMonitor(final String hostName,
                                                                final ParameterMap parameters,
                                                                final LeaseSource<PeerMessageSession> parentLeaseSource)
            throws DispatchException {
            throw new ProtocolDispatchException(hostName + ": no session to the Windows remote execution service"
                                                + " (PeerSCMessageSession is not in this build).");
        }
    }
}
