/*
 * Finds lookup services through Jini multicast discovery across all groups, with one
 * LookupDiscovery shared by every instance. The first constructor creates it under a lock and
 * waits up to five seconds for a registrar; later instances reuse it without waiting.
 * JiniAccessor's lookups read registrars from it and discard failed ones into it.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.util.LookupDiscoveryException;

import java.io.IOException;

import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;

/**
 * Accessor implementation using the Jini multicast discovery protocol.
 */
public class MulticastAccessor extends JiniAccessor {
    private static final long MAX_MULTICAST_DISCOVERY_TIME_MILLIS = 5000;

    private static DiscoveryManagement sMulticastDiscMgmt = null;
    private static final Object MDM_LOCK = new Object();

    /**
     * If creating the discoverer fails, the field stays null, so the next constructor tries again.
     */
    public MulticastAccessor() throws DistcompException {
        synchronized (MDM_LOCK) {
            if (sMulticastDiscMgmt == null) {
                try {
                    sMulticastDiscMgmt = createDiscoverer();
                } catch (final IOException e) {
                    throw new DistcompException(new LookupDiscoveryException(new mjs.MulticastLookupFailed(), e));
                }
                // Because MDM_LOCK is held during this wait, other constructors running at the
                // same time block until it ends.
                waitForDiscovery(MAX_MULTICAST_DISCOVERY_TIME_MILLIS);
            }
        }
    }

    private static DiscoveryManagement createDiscoverer() throws IOException {
        return new LookupDiscovery(DiscoveryGroupManagement.ALL_GROUPS);
    }

    @Override
    ServiceRegistrar[] getRegistrars() {
        return sMulticastDiscMgmt.getRegistrars();
    }

    @Override
    void discardServiceRegistrar(ServiceRegistrar lus) {
        sMulticastDiscMgmt.discard(lus);
    }
}
