package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.discovery.DiscoveryInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.Version;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.entry.Name;

/**
 * Class providing access to an MJS service.
 */
public abstract class JiniAccessor implements Accessor {

    /** Null argument indicating that all entries should be searched for by Jini. */
    private static final Entry[] ALL_ENTRIES = null;

    // Silence the logging of the jini components.
    private static final Logger REGGIE_LOGGER = Logger.getLogger("com.sun.jini.reggie");
    /**
     * Each logger is held in a static final field because java.util.logging keeps loggers only
     * weakly. Without these fields, a logger could be collected and recreated at its default
     * level, undoing the silencing below.
     */
    private static final Logger DISCOVERY_LOGGER = Logger.getLogger("net.jini.discovery");
    static {
        REGGIE_LOGGER.setLevel(Level.OFF);
        DISCOVERY_LOGGER.setLevel(Level.OFF);
    }

    JiniAccessor() { }

    /**
     * {@inheritDoc}
     */
    public Object[] getJobManagers(final String mjsName) {
        final Entry[] entries = getEntries(mjsName);
        return getServicesByClass(JobManager.class, entries);
    }

    /**
     * {@inheritDoc}
     */
    public Object[] getJobManagers(final String mjsName, final int maxMJSRelease) {
        final Entry[] entries = getEntries(mjsName, maxMJSRelease);
        return getServicesByClass(JobManager.class, entries);
    }

    /**
     * Create an array of the Entries that need to match.  Only including a Name Entry
     * if the given mjsName is not null or empty.
     * @param mjsName
     * @return Entry[]
     */
    private Entry[] getEntries(final String mjsName) {
        // With no release given, the upper bound is this build's own VERSION_NUM.
        return getEntries(mjsName, Version.VERSION_NUM);
    }

    /**
     * Create an array of the Entries that need to match.  Only including a Name Entry
     * if the given mjsName is not null or empty.
     * @param mjsName
     * @param maxMJSRelease
     * @return Entry[]
     */
    private Entry[] getEntries(final String mjsName, final int maxMJSRelease) {

        // Create an entry list we can fill dynamically.
        final List<Entry> entryList = new ArrayList<Entry>();

        // Match services by the given release number.
        entryList.add(new Release(maxMJSRelease));

        // If we've specified a name to search for then include it.
        if (mjsName != null && !mjsName.isEmpty()) {
            // With only the Release entry in the template, services of any name match.
            entryList.add(new Name(mjsName));
        }

        // Create an array in which to put the content of the entry list.
        final Entry[] entries = new Entry[entryList.size()];
        entryList.toArray(entries);
        return entries;
    }

    /**
     * {@inheritDoc}
     */
    public Object[] discoverMJS() {
        // A null entry array makes the template match on service type alone.
        return getServicesByClass(DiscoveryInfo.class, ALL_ENTRIES);
    }

    /**
     * Determine whether we have found any lookup services yet.
     * @return true if at least one has been found, false otherwise.
     */
    boolean lookupServiceFound() {
        PackageInfo.LOGGER.log(Level.FINE, "About to find lookup service.");
        // Each call runs a full lookup against every registrar, not a cached check.
        return (findLUS().length != 0);
    }

    /**
     * Find all the lookup services.  Only checking for classes.
     * @return Object[]
     */
    private Object[] findLUS() {
        return getServicesByClass(ServiceRegistrar.class, ALL_ENTRIES);
    }

    /**
     * Wait up to the given amount of time for a lookup service to be found.
     * @param timeoutMillis milliseconds to wait
     */
    synchronized void waitForDiscovery(final long timeoutMillis) {
        // Poll roughly every 500 ms until a registrar is seen or the timeout passes. A timeout of
        // zero or less returns without any lookup. A lookup in progress can run past the timeout.
        long start = System.currentTimeMillis();
        long curr = System.currentTimeMillis();
        while (curr - start < timeoutMillis && !lookupServiceFound()) {
            try {
                // wait() releases this object's monitor while sleeping, so other synchronized
                // callers on this instance are not held out between polls.
                wait(500);
            } catch (InterruptedException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "Interrupted while waiting for discovery.");
                // Restore the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
                break;
            }
            curr = System.currentTimeMillis();
        }
    }

    /**
     * Performs a lookup and returns any services that match the provided classes and entries.
     * @param serviceTypes
     * @param entries
     * @return array of ServiceItems that match the request.
     */
    private ServiceItem[] serviceLookup(final Class<?>[] serviceTypes, final Entry[] entries) {

        // Create template used to match services we're looking for.
        final ServiceTemplate template = new ServiceTemplate(null, serviceTypes, entries);

        // Get all the registrars that we can use to perform lookups.
        final ServiceRegistrar[] registrars = getRegistrars();
        final List<ServiceItem> serviceItems = new LinkedList<ServiceItem>();

        for (final ServiceRegistrar registrar : registrars) {
            PackageInfo.LOGGER.log(Level.FINE, "Using registrar to perform lookup: " + registrar);
            try {
                PackageInfo.LOGGER.log(Level.FINE, "Registrar lookup locator: " + registrar.getLocator());
                // Integer.MAX_VALUE asks each registrar for every match rather than a capped
                // count.
                final ServiceMatches matches = registrar.lookup(template, Integer.MAX_VALUE);
                PackageInfo.LOGGER.log(Level.FINE, "Found " + matches.totalMatches + " matches");
                serviceItems.addAll(Arrays.asList(matches.items));
            } catch (RemoteException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to use registrar for lookup. ", e);
                // A failing registrar is dropped and the loop goes on. The result holds matches
                // only from registrars that answered.
                discardServiceRegistrar(registrar);
            }
        }

        final ServiceItem[] itemArray = new ServiceItem[serviceItems.size()];
        return serviceItems.toArray(itemArray);

    }

    /**
     * Get all services registered that match the given class and entries.
     * @param theClass
     * @param entries
     * @return an array of some kind of service objects.
     */
    private Object[] getServicesByClass(final Class<?> theClass, final Entry[] entries) {
        PackageInfo.LOGGER.log(Level.FINE, "About to perform service lookup for: " + theClass);

        final ServiceItem[] theServices = serviceLookup(new Class[] {theClass}, entries);

        /*
         * The same service can be returned by more than one ServiceRegistrar, so the
         * services are keyed by their ServiceID to keep only one object per service.
         */
        final Map<net.jini.core.lookup.ServiceID, Object> services =
            new Hashtable<net.jini.core.lookup.ServiceID, Object>(theServices.length);
        for (int i = 0; i < theServices.length; i++) {
            final ServiceItem item = theServices[i];
            // Items with a null service object are skipped. Hashtable would also throw on a null
            // value.
            if (item.service != null) {
                services.put(item.serviceID, item.service);
            }
        }

        // The result order is whatever the Hashtable yields, not the registrar order. It is empty
        // when nothing matched.
        return services.values().toArray();
    }

    /**
     * Subclasses have different methods of retrieving registrar objects.
     * @return an array of ServiceRegistrar objects.
     */
    abstract ServiceRegistrar[] getRegistrars();

    /**
     * Discards a ServiceRegistrar after a remote call to it has failed.
     */
    abstract void discardServiceRegistrar(final ServiceRegistrar registrar);
}
