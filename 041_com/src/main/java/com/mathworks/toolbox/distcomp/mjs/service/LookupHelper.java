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

/**
 * Utility functions for creating some Jini Lookup related objects.
 */
public final class LookupHelper {

    /**
     * Static utilities only; no instances.
     */
    private LookupHelper() { }

    /** Name under which the service's lookup locators are to be found in configs. */
    private static final String LOCATORS_PROP = "lookupHosts";

    /**
     * Create lookup locators for the lookup hosts in the given configuration.
     *
     * @param config The configuration being used.
     * @param componentName The component appearing in the config
     * @param port The port the LUS is running on
     * @return array of LookupLocators for the configured hosts.
     *
     * @throws ConfigurationException
     */
    public static LookupLocator[] getLookupLocators(final Configuration config, final String componentName, final int port) throws ConfigurationException {

        // Read the configuration to find out which host to check for LUS.
        final String[] lookupHosts = readLookupHosts(config, componentName);
        return getLookupLocators(lookupHosts, port);
    }

    /**
     * Create lookup locators for the given space-separated host names.
     *
     * @param hostNames hosts to search
     * @param port The port the LUS is running on
     * @return array of LookupLocators for the given hosts.
     *
     * @throws MalformedHostnameException
     */
    public static LookupLocator[] getLookupLocators(final String hostNames, final int port) throws MalformedHostnameException {
        return getLookupLocators(readLookupHosts(hostNames), port);
    }
    
    
    /**
     * Create lookup locators for the given hosts.
     *
     * @param lookupHosts
     * @param port The port the LUS is running on
     * @return array of LookupLocators for the given hosts.
     *
     * @throws MalformedHostnameException
     */
    private static LookupLocator[] getLookupLocators(final String[] lookupHosts, final int port) throws MalformedHostnameException {
        // Add a LookupLocator for each host we can find.
        final Set<LookupLocator> locators = new HashSet<LookupLocator>();
        for (final String lh : lookupHosts) {
            // Splitting on single spaces yields empty strings for repeated spaces. For example, "a
            // b" gives ["a", "", "b"], so those empty strings are skipped here.
            if (lh != null && !lh.isEmpty()) {
                try {
                    final String hostName = lh + ":" + port;
                    locators.add(new LookupLocator("jini://" + hostName + "/"));
                } catch (MalformedURLException e) {
                    throw new MalformedHostnameException(e);
                }
            }
        }

        // The HashSet drops duplicate hosts and does not keep the configured order. If there are
        // no usable hosts, the result is an empty array.
        return locators.toArray(new LookupLocator[locators.size()]);
    }

    /**
     * Find out which locator is being used for which component by reading a
     * configuration.
     *
     * @param config
     * @param componentName The component appearing in the config
     * @return The locator in the config file for this component.
     */
    private static String[] readLookupHosts(final Configuration config, final String componentName) throws ConfigurationException {
        // The entry must be a String. A missing entry or one of another type surfaces as a
        // ConfigurationException.
        final String locatorStr = (String) config.getEntry(componentName, LOCATORS_PROP, String.class);
        return readLookupHosts(locatorStr);
    }

    private static String[] readLookupHosts(final String locatorStr) {
        // A null string throws NullPointerException here.
        final String locatorStrCleaned = locatorStr.trim();
        String[] lookupHostStrs = new String[0];
        // Only an exact, case-sensitive "USE_MULTICAST" after trimming yields no hosts.
        // createDiscoveryManagement then falls back to multicast.
        if (!locatorStrCleaned.equals("USE_MULTICAST")) {
            lookupHostStrs = locatorStrCleaned.split(" ");
        }
        return lookupHostStrs;
    }

    /**
     * Create a DiscoveryManagement object using the provided lookupLocators.
     *
     * @param lookupLocators can be null, or, an empty array if only multicast should be used
     * @return a DiscoveryManagement object.
     *
     * @throws IOException
     */
    public static DiscoveryManagement createDiscoveryManagement(final LookupLocator[] lookupLocators) throws IOException {
        final DiscoveryManagement discoverer;
        // A null or empty array selects multicast discovery of all groups, with no unicast
        // locators and no listener.
        if (lookupLocators != null && lookupLocators.length > 0) {
            discoverer = new LookupLocatorDiscovery(lookupLocators);
        } else {
            discoverer = new LookupDiscoveryManager(DiscoveryGroupManagement.ALL_GROUPS, null, null);
        }
        return discoverer;
    }
}
