package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.util.LookupDiscoveryException;

import java.io.IOException;
import java.util.logging.Level;

import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationFile;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;

/**
 * Class providing access to an MJS service via multicast lookups.
 */
public class MulticastAccessor extends JiniAccessor {

    /** Maximum time to block during discovery before returning. */
    private static final long MAX_MULTICAST_DISCOVERY_TIME_MILLIS = 60000;

    /** Object responsible for Jini's multicast discovery. */
    private static DiscoveryManagement sMulticastDiscMgmt = null;
    /**
     * Guards both static fields. The discoverer is shared by every MulticastAccessor.
     */
    private static final Object MDM_LOCK = new Object();
    
    /** Config instance that may be set for use in tests. */
    private static ConfigurationFile sConfigForQE = null;
    
    /**
     * Constructor.
     *
     * @throws DistcompException
     */
    public MulticastAccessor() throws DistcompException {
        // Only the first construction, or the first after a qe reset, creates the discoverer. That
        // constructor then waits up to 60000 / 1000 = 60 seconds while holding MDM_LOCK, so
        // concurrent constructors block meanwhile. Later constructors return at once, whether or
        // not a lookup service was ever found.
        synchronized (MDM_LOCK) {
            if (sMulticastDiscMgmt == null) {
                PackageInfo.LOGGER.log(Level.FINE, "Creating multicast discoverer.");
                try {
                    sMulticastDiscMgmt = createDiscoverer();
                } catch (IOException e) {
                    throw new DistcompException(
                        new LookupDiscoveryException(
                            new mjs.MulticastLookupFailed(), e));
                }
                PackageInfo.LOGGER.log(Level.FINE, "Waiting for discovery for up to: "
                    + MAX_MULTICAST_DISCOVERY_TIME_MILLIS / 1000 + " seconds");
                // Returns early as soon as one registrar is visible. It synchronizes on this
                // instance, separately from MDM_LOCK.
                waitForDiscovery(MAX_MULTICAST_DISCOVERY_TIME_MILLIS);
            }
        }
        PackageInfo.LOGGER.log(Level.FINE, "Multicast discovery constructor complete.");
    }

    /**
     * Thread-safe accessor for the multicast discoverer.
     *
     * @return multicast discoverer
     */
    private static DiscoveryManagement getMulticastDiscMgmt() {
        synchronized (MDM_LOCK) {
            return sMulticastDiscMgmt;    
        }
    }
            
    /**
     * Create the discoverer.
     * @return a DiscoveryManagement instance.
     *
     * @throws IOException
     */
    private static DiscoveryManagement createDiscoverer() throws IOException {
        synchronized (MDM_LOCK) {
            if (sConfigForQE == null) {
                return new LookupDiscovery(DiscoveryGroupManagement.ALL_GROUPS);
            } else {
                try {
                    //Use the QE specified config if possible.
                    return new LookupDiscovery(DiscoveryGroupManagement.ALL_GROUPS, sConfigForQE);
                } catch (ConfigurationException e) {
                    PackageInfo.LOGGER.log(Level.WARNING, "Unable to use config in discovery.", e);
                    // If the test configuration is rejected, discovery falls back to the default
                    // settings rather than failing construction.
                    return new LookupDiscovery(DiscoveryGroupManagement.ALL_GROUPS);
                }
            }
        }
    }
    
    /**
     * Reset multicast discovery object to use a config which will cause it to search only
     * on the loopback interface.
     * 
     * @throws ConfigurationException 
     */
    public static void qeSetLocalOnlyLookup() throws ConfigurationException {
        synchronized (MDM_LOCK) {
            // A leading "-" means no configuration file; the remaining strings are read as
            // overrides.
            sConfigForQE = new ConfigurationFile(new String [] {"-",
                "net.jini.discovery.LookupDiscovery.multicastInterfaces = "
                + "new java.net.NetworkInterface[] {java.net.NetworkInterface.getByInetAddress(java.net.InetAddress.getLoopbackAddress())}" });
            // Clearing the discoverer makes the next MulticastAccessor construction build one with
            // the new configuration.
            if (sMulticastDiscMgmt != null) {
                sMulticastDiscMgmt.terminate();
            }
            sMulticastDiscMgmt = null;
        }
    }
    
    /**
     * Reset multicast discovery object to use a config which will cause it to search a default
     * group of interfaces. Reset the multicast discovery object so that it is reconstructed using
     * the same settings as in the standard case.
     */
    public static void qeSetAllInterfaceLookup() {
        synchronized (MDM_LOCK) {
            sConfigForQE = null;
            if (sMulticastDiscMgmt != null) {
                sMulticastDiscMgmt.terminate();
            }
            sMulticastDiscMgmt = null;
        }
    }
    
    /**
     * Reset multicast discovery object to use a configuration which means no interfaces
     * are used for discovery. Cause it to be reconstructed for the same reason.
     * 
     * @throws ConfigurationException 
     */
    public static void qeSetNoLookup() throws ConfigurationException {
        synchronized (MDM_LOCK) {
            sConfigForQE = new ConfigurationFile(new String [] {"-",
                "net.jini.discovery.LookupDiscovery.multicastInterfaces = new java.net.NetworkInterface[] {}"});
            if (sMulticastDiscMgmt != null) {
                sMulticastDiscMgmt.terminate();
            }
            sMulticastDiscMgmt = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    ServiceRegistrar[] getRegistrars() {
        PackageInfo.LOGGER.log(Level.FINEST, ">> Getting registrars for multicast discovery.");
        // Requires a discoverer to exist. After a qe reset, one is recreated only by constructing
        // a MulticastAccessor.
        ServiceRegistrar[] registrars = getMulticastDiscMgmt().getRegistrars();
        PackageInfo.LOGGER.log(Level.FINEST, "<< Got registrars for multicast discovery.");
        return registrars;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void discardServiceRegistrar(final ServiceRegistrar registrar) {
        getMulticastDiscMgmt().discard(registrar);
    }

}
