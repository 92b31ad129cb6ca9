package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryManagement;
import net.jini.lookup.entry.Name;

/**
 * This class provides a simple Jini lookup implementation.
 *
 */
public abstract class Accessor {
    
    private static final Entry[] ALL_ENTRIES = null;
    
    public Accessor() throws DistcompException {

        // Turn down the logging levels - the defaults are way too verbose
        Logger.getLogger("com.sun.jini.reggie").setLevel(Level.OFF);
        Logger.getLogger("net.jini.discovery").setLevel(Level.OFF);  // turn down exception messages
    }
    
    
    
    /**
     * Get a list of MATLAB Workers by service name.
     * @param serviceName the name of the service to retrieve, or null to retrieve all services.
     * @return a array of Workers
     */
    public Object[] getMLWorkers(String serviceName) {
        Entry[] attr = ALL_ENTRIES;
        if (serviceName != null) {
            Name name  = new Name();
            name.name  = serviceName;
            attr           = new Entry[] { name };
        }
        return getServicesByClass(new Class[] { Worker.class }, attr);
    }
    
    /**
     * Get a list of MATLAB JobManagers by service name
     * @param serviceName the name of the service to retrieve, or null to retrieve all services.
     * @return array of JobManagers
     */
    public Object[] getJobManagers(String serviceName) {
        Entry[] attr = ALL_ENTRIES;
        if (serviceName != null) {
            Name name  = new Name();
            name.name  = serviceName;
            attr           = new Entry[] { name };
        }
        
        return getServicesByClass(new Class[] { JobManager.class }, attr);
    }
    
    /**
     * Looks for LUS registrations. Returns an array of the registered lookup services.
     *
     */
    public Object[] findLUS() {
        return getServicesByClass(new Class[] { ServiceRegistrar.class }, null);
    }
    
    /**
     * Check whether any lookup service has been found.
     * @return true if there is at least one lookup service.
     */
    public boolean lookupServiceFound() {
        return (findLUS().length != 0);
    }
    
    /**
     * Block for a time waiting for discovery
     * @param timeout The maximum time allowed to wait for a discovery.
     */
    protected synchronized void waitForDiscovery(long timeout) {
        long firstTime = System.currentTimeMillis();
        long currentTime = firstTime;
        while (((currentTime - firstTime)) < timeout) {
            try {
                // Ok to wait for a half second
                wait(500);
                if (lookupServiceFound()) {
                    // Found, stop waiting.
                    return;
                }
            }
            catch (InterruptedException e) {
                // Keep the interrupt status and stop waiting.
                Thread.currentThread().interrupt();
                return;
            }
            currentTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Do a service lookup, and return the items
     *
     * @param classes the classes of the services to retrieve
     * @param attr the Entry classes to use as the attributes for the query.
     * @return on array of ServiceItems
     */
    private ServiceItem[] serviceLookup(Class[] classes, Entry[] attr) {
        // A null service ID matches any service.
        ServiceTemplate template = new ServiceTemplate(null, classes, attr);
        ServiceRegistrar[] registrars = getRegistrars();
        ServiceItem[] moreItems, items = new ServiceItem[0];
        
        for (int i = 0; i < registrars.length; i++) {
            try {
                moreItems = registrars[i].lookup(template, Integer.MAX_VALUE).items;
                items = appendServiceItems(items, moreItems);
            } catch (RemoteException ex) {
                discardServiceRegistrar(registrars[i]);
            }
        }
        
        return items;
    }
    
    /**
     * Combine two arrays of ServiceItems into one.
     *
     * @param items1 The first array of ServiceItems
     * @param items2 The second array of ServiceItems
     * 
     * @return A combined array containing all ServiceItems from both input arrays
     */
    private ServiceItem[] appendServiceItems(ServiceItem[] items1, ServiceItem[] items2) {
        ServiceItem[] items = null;
        
        // Two good cases
        if ((items1 != null) && (items2 != null)) {
            items = new ServiceItem[items1.length + items2.length];
            System.arraycopy(items1, 0, items, 0, items1.length);
            System.arraycopy(items2, 0, items, items1.length, items2.length);
        }
        // Two special cases
        else if (items1 != null) {
            items = new ServiceItem[items1.length];
            System.arraycopy(items1, 0, items, 0, items1.length);
        }
        else if (items2 != null) {
            items = new ServiceItem[items2.length];
            System.arraycopy(items2, 0, items, 0, items2.length);
        }
        return items;
    }
    
    /**
     * Get a snapshot of the services of the given classes, one per service ID.
     *
     * @return An array of service objects.
     */
    private Object[] getServicesByClass(Class[] classes, Entry[] attr) {
        ServiceItem[] items = serviceLookup(classes, attr);
        Hashtable serviceTable = new Hashtable(items.length);
        
        for (int i = 0; i < items.length; i++) {
            if (items[i].service != null) {
                serviceTable.put(items[i].serviceID, items[i].service);
            }
        }
        return serviceTable.values().toArray();
    }
    
    protected abstract DiscoveryManagement getDiscoverer();
    
    private ServiceRegistrar[] getRegistrars() {
        return getDiscoverer().getRegistrars();
    }
    
    private void discardServiceRegistrar(ServiceRegistrar registrar) {
        getDiscoverer().discard(registrar);
    }
}
