package com.mathworks.toolbox.distcomp.mjs.service;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.discovery.LookupLocatorDiscovery;

public final class LookupHelper {
    /**
     * A shared empty result, returned when lookup hosts are set to multicast.
     */
    private static final String[] ZERO_LENGTH_STRING_ARRAY = new String[] {};
    
    private LookupHelper() {
    }
    
    /**
     * Get an array of LookupLocators for one jini component that contains the
     * LUS hosts from the config and the supplied port.
     *
     * @param components Configuration for jini components
     * @param componentName The name of the component whose lookupHosts should be added to the list.
     * @param port The port at which communication takes place.
     * @return the lookup locators for the configured hosts
     * @throws ConfigurationException
     */
    public static LookupLocator[] getLookupLocators(final Configuration components, final String componentName, final int port) throws ConfigurationException {
        final String[] hosts = readLookupHosts(components, componentName);

        // A set drops duplicate hosts, so the order of the returned locators is unspecified.
        final Set<LookupLocator> lookupLocators = new HashSet<LookupLocator>();
        for (String host : hosts) {
            // split(" ") yields empty strings for repeated spaces. For example, "a  b" gives "a",
            // "", "b".
            if ((host == null) || host.isEmpty()) {
                continue;
            }
            final String hostPort = host + ":" + port;
            try {
                lookupLocators.add(new LookupLocator("jini://" + hostPort + "/"));
            } catch (final MalformedURLException e) {
                // Wrapped so callers see a ConfigurationException subtype with a catalog message.
                throw new MalformedHostnameException(e);
            }
        }
        return lookupLocators.toArray(new LookupLocator[lookupLocators.size()]);
    }

    private static String[] readLookupHosts(final Configuration components, final String componentName)
    throws ConfigurationException {
        // The entry must exist and be a String. Trimming stops leading or trailing spaces from
        // adding empty hosts.
        final String hostsEntry = ((String) components.getEntry(componentName, "lookupHosts", String.class)).trim();
        String[] hosts = ZERO_LENGTH_STRING_ARRAY;
        if (!hostsEntry.equals(LookupHostConstants.USE_MULTICAST)) {
            hosts = hostsEntry.split(" ");
        }
        return hosts;
    }
    
    /**
     * Create a DiscoveryManagment instance. If the array of LookupLocator
     * objects is null or empty, then a LookupDiscoveryManager is returned,
     * otherwise a LookupLocatorDiscovery.
     */
    public static DiscoveryManagement createDiscoveryManagement(final LookupLocator[] lookupLocs) throws IOException {
        // No locators means multicast discovery of all groups, with no locators and no listener.
        return (lookupLocs == null || lookupLocs.length <= 0) ?
                new LookupDiscoveryManager(DiscoveryGroupManagement.ALL_GROUPS, null, null) : new LookupLocatorDiscovery(lookupLocs);
    }
}
