/*
 * Holds the process-wide port range for exporting RMI objects and a reference-counted record of
 * the export port each socket factory provider registered. The default range starts at a
 * client-session export port derived from a base-port system property and spans 100 ports.
 * setPortRange and useEphemeralPort replace the range only while no provider is registered;
 * afterwards they just log. Providers call register and unregister in pairs, and getPort answers
 * from that record.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides information about the RMI port range, and tracks state about exported
 * objects.
 */
public final class ExportConfigInfo implements ConfigInfo {
    
    /**
     * Two elements, minimum then maximum; they are changed in place, so getPortRange hands out
     * copies.
     */
    private static final int[] sPortRange;
    
    static {
        int defaultBasePort = 27350;
        // An unset or non-numeric property yields the default base port.
        int basePort = Integer.getInteger("com.mathworks.toolbox.distcomp.base_port",
                defaultBasePort);

        int minClientSessionExportPort;
        try {
            minClientSessionExportPort = PortConfig.getMinClientSessionExportPort(String.valueOf(basePort));
        } catch (final IllegalArgumentException e) {
            // A base port that PortConfig rejects is replaced by the default, so a bad property
            // value does not make class loading fail.
            minClientSessionExportPort = PortConfig.getMinClientSessionExportPort(String.valueOf(defaultBasePort));
        }

        sPortRange = new int[2];
        sPortRange[0] = minClientSessionExportPort;
        // The default range runs from the minimum to 100 ports above it; a minimum of m gives m to
        // m+100.
        sPortRange[1] = minClientSessionExportPort + 100;
    }
    
    private static final ProviderPortMap sMap = new ProviderPortMap();
    
    public static void setPortRange(final int minPort, final int maxPort) {
        // Once any provider is registered, the range is left unchanged and the call only logs.
        if (!checkIfPortSet()) {
            // Equal bounds are rejected too, so a range of 5000-5000 throws.
            if (maxPort <= minPort) {
                throw new IllegalArgumentException("maxPort must be greater than minPort");
            }
            
            sPortRange[0] = minPort;
            sPortRange[1] = maxPort;
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "ExportPort range set to " + minPort + "-" + maxPort);
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Ignoring setPortRange as an RMI object has already been exported");
        }
    }

    public static int[] getPortRange() {
        return sPortRange.clone();
    }
    
    /**
     * Makes RMI objects exported from now on use an ephemeral, or arbitrary,
     * port instead of the configured port range. Ignored if an RMI object has
     * already been exported.
     */
    public static void useEphemeralPort() {
        if (!checkIfPortSet()) {
            // Both bounds are zeroed, so getPortRange returns {0, 0} to mark the ephemeral choice.
            sPortRange[0] = 0;
            sPortRange[1] = 0;
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Ignoring useEphemeralPort as an RMI object has already been exported");        
        }
    }
    
    public static void unregister(final RMISocketFactoryProvider provider) {        
        sMap.removePort(provider);
    }
    
    public static void register(final RMISocketFactoryProvider provider, final int port) {
        // Registering a provider that is already known only raises its count; the port argument is
        // then ignored.
        sMap.addPort(provider, port);
    }
    
    /**
     * Does this have a port at the moment
     * @return <code>true</code> if any provider has a registered export port
     */
    public static boolean checkIfPortSet() {
        return sMap.hasAnyPorts();
    }

    public static int getPort(final RMISocketFactoryProvider provider) {
        // Throws IllegalStateException when the provider has no registration.
        return sMap.getPort(provider);
    }
    
    /**
     * Returns defaultPort instead of throwing when the provider is unregistered.
     */
    public static int getPort(final RMISocketFactoryProvider provider, int defaultPort) {
        return sMap.getPort(provider, defaultPort);
    }

    /**
     * Maps each provider to its port and registration count. All methods except the constructor
     * synchronize on this instance, so each check-then-act step is atomic.
     */
    private static final class ProviderPortMap {
        private Map<RMISocketFactoryProvider, PortCounter> fMap;
        
        private ProviderPortMap() {
            fMap = new HashMap<RMISocketFactoryProvider, ExportConfigInfo.PortCounter>();
        }
        
        private synchronized void addPort(final RMISocketFactoryProvider provider, final int port) {
            if (hasPort(provider)) {
                fMap.get(provider).incrementCount();
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "Registering new export port " + port);
                fMap.put(provider, new PortCounter(port, 1));
            }
        }
        
        private synchronized void removePort(final RMISocketFactoryProvider provider) {
            // Unregistering a provider that was never registered does nothing.
            if (hasPort(provider)) {
                final PortCounter portCounter = fMap.get(provider);
                portCounter.decrementCount();
                // At zero the entry is removed. For example, two registers followed by two
                // unregisters drop the provider, and checkIfPortSet can then return false.
                if (portCounter.getCount() == 0) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unregistering export port " + portCounter.getPort());
                    fMap.remove(provider);
                }
            }
        }
        
        private synchronized int getPort(final RMISocketFactoryProvider provider)  {
            if (hasPort(provider) && fMap.get(provider).getCount() > 0) {
                return fMap.get(provider).getPort();
            } else {
                throw new IllegalStateException("No port for this provider");
            }
        }
        
        /**
         * Returns the port for provider or, if none exists, the port passed in
         * @param provider the provider whose port is wanted
         * @param port the port to return if the provider has none
         * @return the provider's port, or <code>port</code>
         */
        private synchronized int getPort(final RMISocketFactoryProvider provider, final int port)  {
            if (hasPort(provider) && fMap.get(provider).getCount() > 0) {
                return fMap.get(provider).getPort();
            } else {
                return port;
            }
        }
        
        private synchronized boolean hasAnyPorts() {
            return !fMap.isEmpty();
        }
        
        private synchronized boolean hasPort(final RMISocketFactoryProvider provider) {
            return fMap.containsKey(provider);
        }
    }
    
    /**
     * The port is fixed at creation; the count changes only inside ProviderPortMap's synchronized
     * methods.
     */
    private static final class PortCounter {
        private final int fPort;
        private int fCount;
        
        private PortCounter(final int port, final int count) {
            fPort = port;
            fCount = count;
        }
        
        private void incrementCount() {
            fCount++;
        }
        
        private void decrementCount() {
            fCount--;
        }
        
        private int getPort() {
            return fPort;
        }
        
        private int getCount() {
            return fCount;
        }
    }
}
