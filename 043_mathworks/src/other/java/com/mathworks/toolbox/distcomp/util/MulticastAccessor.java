/*
 * Gives Accessor a multicast lookup discovery manager that one static field shares across the VM.
 * The first constructor to run creates the manager for all groups and then calls waitForDiscovery
 * with a 5000 ms limit; later constructors reuse it through getDiscoverer.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;

import java.io.IOException;

import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;

/**
 * Extending Accessor to provide discovery by multicast.
 *
 */
public class MulticastAccessor extends Accessor {
    
    private static final long MAX_MULTICAST_DISCOVERY_TIME_MILLIS = 5000L;
    private static DiscoveryManagement sMulticastDiscMgmt = null;
    
    public MulticastAccessor() throws DistcompException  {
        configureDiscoverer();
    }
    
    private void configureDiscoverer() throws DistcompException {
        // Locking on the class lets only one thread create the manager and wait; other
        // constructors block until it finishes and then see the field already set.
        synchronized (MulticastAccessor.class) {
            if (sMulticastDiscMgmt == null) {
                try {
                    sMulticastDiscMgmt = createDiscoverer(); 
                } catch (IOException e) {
                    // The field stays null after this failure, so the next constructor tries
                    // creating the manager again.
                    throw new DistcompException(new LookupDiscoveryException(
                            "Multicast lookup discovery failed", e));
                }
                // wait for results, this can take time depending on the network
                waitForDiscovery(MAX_MULTICAST_DISCOVERY_TIME_MILLIS);
            }
        }
    }
    
    private DiscoveryManagement createDiscoverer() throws IOException  {
        // ALL_GROUPS asks for lookup services of every group, and no locators or listener are
        // supplied.
        return (new LookupDiscoveryManager(DiscoveryGroupManagement.ALL_GROUPS, null, null));
    }
    
    protected DiscoveryManagement getDiscoverer() {
        return sMulticastDiscMgmt;
    }
    
}
