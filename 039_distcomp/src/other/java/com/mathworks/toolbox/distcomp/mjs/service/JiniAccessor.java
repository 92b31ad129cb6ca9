package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.discovery.DiscoveryInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.util.Accessor;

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
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.entry.Name;

/**
 * Accessor implementation using the Jini unicast and multicast discovery
 * protocols.
 */
public abstract class JiniAccessor implements Accessor {
    /**
     * A null attribute set in a ServiceTemplate matches services with any attributes.
     */
    private static final Entry[] ALL_ENTRIES = null;
    private static final Logger REGGIE_LOGGER = Logger.getLogger("com.sun.jini.reggie");
    private static final Logger DISCOVERY_LOGGER = Logger.getLogger("net.jini.discovery");

    /*
     * Silence the Jini reggie and discovery logging.
     */
    static {
        // The loggers are shared, so this silences these Jini loggers for the whole JVM once the
        // class loads.
        REGGIE_LOGGER.setLevel(Level.OFF);
        DISCOVERY_LOGGER.setLevel(Level.OFF);
    }

    @Override
    public Object[] getMLWorkers(final String groupName) {
        final Entry[] entries = getEntries(groupName);
        return getServicesByClass(Worker.class, entries);
    }

    @Override
    public Object[] getJobManagers(final String groupName) {
        final Entry[] entries = getEntries(groupName);
        return getServicesByClass(JobManager.class, entries);
    }

    @Override
    public Object[] getJobManagers(final String groupName, final int minRelease) {
        final Entry[] entries = getEntries(groupName, minRelease);
        return getServicesByClass(JobManager.class, entries);
    }

    private Entry[] getEntries(final String groupName) {
        // Without an explicit minimum, a release of 24 is used.
        return getEntries(groupName, 24);
    }

    private Entry[] getEntries(final String groupName, final int minRelease) {
        final List<Entry> entries = new ArrayList<Entry>();

        // Always need to filter by release
        final Release releaseEntry = new Release(minRelease);
        // The Release entry is always present, so every lookup is filtered by minimum release.
        entries.add(releaseEntry);

        // A null or empty group adds no Name entry, so services of any name match.
        if ((groupName != null) && !groupName.isEmpty()) {
            entries.add(new Name(groupName));
        }

        final Entry[] entriesArray = new Entry[entries.size()];
        return entries.toArray(entriesArray);
    }

    @Override
    public Object[] discoverMJS() {
        final Entry[] entries = ALL_ENTRIES;
        return getServicesByClass(DiscoveryInfo.class, entries);
    }

    public boolean lookupServiceFound() {
        // Each call performs a full lookup against every registrar.
        return (findLUS().length != 0);
    }

    /**
     * @return a list of all service registrars found by this accessor
     */
    private Object[] findLUS() {
        final Entry[] entries = ALL_ENTRIES;
        return getServicesByClass(ServiceRegistrar.class, entries);
    }

    /**
     * Block until either we have found at least one ServiceRegistrar or the
     * timeToWait interval has expired, polling every 500 milliseconds.
     *
     * This method must be called sparingly as it blocks the calling thread.
     *
     * @param timeToWait the maximum time to wait, in milliseconds
     */
    protected synchronized void waitForDiscovery(final long timeToWait) {
        final long startTime = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        while (true) {
            try {
                // Time is checked before the lookup, so a zero or negative timeToWait returns at
                // once without contacting any registrar.
                if (now - startTime >= timeToWait || lookupServiceFound()) {
                    return;
                }
                // wait() releases this monitor between polls, and a notify on this object ends a
                // poll early. An interrupt ends the overall wait.
                wait(500);
            } catch (final InterruptedException e) {
                // Keep the interrupt status and stop waiting.
                Thread.currentThread().interrupt();
                return;
            }
            now = System.currentTimeMillis();
        }
    }

    /**
     * Look up a service.
     * 
     * @param serviceClasses Array of classes that may be implemented by the
     *        desired service.
     * @param attrSets Array of attribute sets that the desired service must
     *        support.
     * 
     * @return Array of matching service items.
     */
    private ServiceItem[] serviceLookup(final Class<?>[] serviceClasses, final Entry[] attrSets) {
        // A null service ID matches any service.
        final ServiceTemplate template = new ServiceTemplate(null, serviceClasses, attrSets);

        final ServiceRegistrar[] registrars = getRegistrars();
        final List<ServiceItem> serviceItems = new LinkedList<ServiceItem>();

        for (final ServiceRegistrar lus : registrars) {
            try {
                // Integer.MAX_VALUE asks for every match. A registrar that fails remotely is
                // discarded, and the lookup continues with the rest.
                serviceItems.addAll(Arrays.asList(lus.lookup(template, Integer.MAX_VALUE).items));
            } catch (final RemoteException e) {
                // Likely the ServiceRegistrar was terminated; discard it.
                discardServiceRegistrar(lus);
            }
        }

        return serviceItems.toArray(new ServiceItem[serviceItems.size()]);
    }

    /**
     * Find any services that implement a specified class.
     * 
     * @param query Class the service must implement.
     * @param attrSets Array of attribute sets the service must support.
     * 
     * @return Array of the matching services.
     */
    private Object[] getServicesByClass(final Class<?> query, final Entry[] attrSets) {
        final ServiceItem[] items = serviceLookup(new Class[] { query }, attrSets);

        // Keyed by ServiceID, so a service registered with several registrars is returned once.
        // Items whose service is null are skipped.
        final Map<ServiceID, Object> itemMap = new Hashtable<ServiceID, Object>(items.length);
        for (ServiceItem item : items) {
            if (item.service != null) {
                itemMap.put(item.serviceID, item.service);
            }
        }
        // The order of the returned services is unspecified.
        return itemMap.values().toArray();
    }
    
    abstract ServiceRegistrar[] getRegistrars();
    abstract void discardServiceRegistrar(ServiceRegistrar registrar);
}
