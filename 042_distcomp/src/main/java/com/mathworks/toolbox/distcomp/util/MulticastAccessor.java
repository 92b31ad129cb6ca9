/*
 * Supplies the discovery manager that JiniAccessor queries, using multicast discovery of lookup
 * services in every group. The first instance creates one manager, which all later instances
 * share, and then waits up to five seconds for a lookup service; later instances skip both steps.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;

import java.io.IOException;

import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;

public class MulticastAccessor extends JiniAccessor {

    /**
     * Maximum time to wait for multicast discovery of lookup services.
     */
    private static final long MAX_MULTICAST_DISCOVERY_TIME_MILLIS = 5*1000; // Wait for 5 secs max

    private static DiscoveryManagement sMulticastDiscMgmt = null;

    public MulticastAccessor() throws DistcompException {
        configureDiscoverer();
    }

    private void configureDiscoverer() throws DistcompException {
        // Locking on the class makes concurrent first constructors create only one manager. If
        // creation throws, the field stays null and the next constructor tries again.
        synchronized (MulticastAccessor.class) {
            if (sMulticastDiscMgmt == null) {
                try {
                    sMulticastDiscMgmt = createDiscoverer();
                } catch (IOException e) {
                    throw new DistcompException(
                            new LookupDiscoveryException("Multicast lookup discovery failed", e));
                }
                // Must follow the assignment, because the wait polls through getDiscoverer, which
                // reads this static field.
                waitForDiscovery(MAX_MULTICAST_DISCOVERY_TIME_MILLIS);
            }
        }
    }

    private DiscoveryManagement createDiscoverer() throws IOException {
        return new LookupDiscoveryManager(DiscoveryGroupManagement.ALL_GROUPS, null, null);
    }

    @Override
    protected DiscoveryManagement getDiscoverer() {
        return sMulticastDiscMgmt;
    }

}
