/*
 * Collects service proxies with their Jini entries, then registers each one with lookup services
 * through its own JoinManager, unless the registrar was built for unit testing. Proxies must be
 * added with addServiceProxy before registerProxies runs, since registration walks only the pairs
 * stored by then. The JoinManagers kept here let getCurrentLookupServices report the host and port
 * of every lookup service joined. getDistcompService searches the same stored pairs for an entry
 * matching a release.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryManagement;
import net.jini.lookup.JoinManager;

/**
 * This class encapsulates the registration of the various MJS services.
 */
public final class ServiceRegistrar
{
    /**
     * Passed to LookupHelper each time a discovery manager is created, so every proxy is
     * discovered through the same locators.
     */
    private final LookupLocator[]  fLookupLocators;

    /**
     * Holds one JoinManager per registered proxy; stays empty in unit-testing mode, so
     * getCurrentLookupServices then returns an empty set.
     */
    private final List<JoinManager> fJoinManagers = new ArrayList<JoinManager>();
    
    /**
     * Kept in insertion order with duplicates allowed, so adding the same proxy twice registers it
     * twice.
     */
    private List<Pair<DistcompServiceProxy, Entry[]>> fServiceProxyEntryPairs =
        new ArrayList<Pair<DistcompServiceProxy, Entry[]>>();
    
    private final boolean fUnitTesting;

    public ServiceRegistrar(final LookupLocator[] aLookupLocators)
    {
        this(aLookupLocators, false);
    }
    
    /** Specify unitTesting as true if you don't expect this to register with any lookup services. */
    public ServiceRegistrar(final LookupLocator[] aLookupLocators, final boolean unitTesting)
    {
        fLookupLocators  = aLookupLocators;
        fUnitTesting      = unitTesting;
    }

    public void addServiceProxy(final DistcompServiceProxy aServiceProxy, 
                                final Entry[] entries)
    {
        final Pair<DistcompServiceProxy, Entry[]> pair = 
            new Pair<DistcompServiceProxy, Entry[]>(aServiceProxy, entries);
        fServiceProxyEntryPairs.add(pair);
    }
    
    public void registerProxies() throws ServiceStarterException
    {
        // Proxies register in the order they were added; an exception from one stops the loop, so
        // later proxies stay unregistered while earlier JoinManagers remain active.
        for (Pair<DistcompServiceProxy, Entry[]> pair : fServiceProxyEntryPairs) {
            DistcompServiceProxy serviceProxy = pair.getFirst();
            Entry[] entries = pair.getSecond();
            // The ServiceID is built from the most and least significant bits of the proxy's ID,
            // so it carries the same 128-bit value as getID.
            registerWithLookupServices(
                    serviceProxy, entries,
                    new ServiceID(serviceProxy.getID().getMostSignificantBits(),
                                  serviceProxy.getID().getLeastSignificantBits())
                    );
            // This is logged even in unit-testing mode, where registerWithLookupServices returned
            // without registering anything.
            PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                               "A proxy with classname: " +  serviceProxy.getClass().getName() + "\n" 
                                + " with service ID "  + serviceProxy.getID() + " and array of Entries: "
                                + getEntryString(entries) + " has been added to the lookup service");
        }
    }

    private String getEntryString(Entry[] entries)
    {
        final StringBuilder buffer = new StringBuilder();
        for (Entry e : entries) {
            buffer.append(e.toString());
            buffer.append("\n");
        }
        return buffer.toString();
    }

    private void registerWithLookupServices(final DistcompService aServiceProxy, 
                                            final Entry[] aServiceEntries,
                                            ServiceID aServiceID)
        throws ServiceStarterException
    {
        // Returns before any discovery or JoinManager is created, so fJoinManagers is never
        // filled.
        if (fUnitTesting) {
            return;
        }
        
        final JoinManager joinManager;
        
        try {
	        // A separate discovery manager is created for each proxy rather than shared between
	        // them.
	        final DiscoveryManagement discoveryMgr = 
	            LookupHelper.createDiscoveryManagement(fLookupLocators);
	        // Passing null as the lease renewal manager lets JoinManager create its own to keep
	        // the registrations' leases alive.
	        joinManager = new JoinManager(aServiceProxy, aServiceEntries, aServiceID, discoveryMgr, null);
	        
	        fJoinManagers.add(joinManager);
        } catch (IOException e) {
        	/* Cannot start registering service proxies until discovery started
        	 * successfully */
        	throw new ServiceStarterException(new mjs.LookupServiceDiscoveryNotStarted(), e);
        }
    }

    /**
     * This method allows the caller to retrieve a list of the lookup services
     * that this MjsService is currently registered with.  In particular,
     * it creates a STRING for each registered ServiceRegistrar containing a
     * concatenation of the hostname followed by a colon (':') and followed by the port.
     *
     * @return The set of strings.  Never null, but could be empty, although
     * this is unlikely.
     */
    public Set<String> getCurrentLookupServices()
    {
        final List<net.jini.core.lookup.ServiceRegistrar> serviceReg =
            new ArrayList<net.jini.core.lookup.ServiceRegistrar>();
        for (JoinManager joinManager : fJoinManagers) {
            if (joinManager != null) {
                // getJoinSet gives the lookup services this manager has joined so far; the same
                // service reached through several managers collapses to one string in the set
                // below.
                Collections.addAll(serviceReg, joinManager.getJoinSet());
            }
        }
        Set<String> serviceNames = new HashSet<String>();
        
        for (net.jini.core.lookup.ServiceRegistrar sr : serviceReg) {
            try {
                final LookupLocator locator = sr.getLocator();
                // A registrar whose locator cannot be fetched remotely is skipped, so the result
                // may hold fewer names than the join sets.
                serviceNames.add(locator.getHost()+":"+locator.getPort());
            } catch (RemoteException e) {
                // ignore
            }
        }
        
        return serviceNames;
    }

    public DistcompService getDistcompService(int releaseId) {
    	DistcompService consumingService = null;
    	Release rel = new Release(releaseId);
    	// Returns the first stored proxy with an entry equal to a Release built from releaseId; if
    	// no entry matches, the loop ends and null is returned.
    	for (Pair<DistcompServiceProxy, Entry[]> pair : fServiceProxyEntryPairs) {
    		consumingService = pair.getFirst();
    		Entry[] entries = pair.getSecond();
    		for (Entry e : entries) {
    			if (e.equals(rel)) {
    				return consumingService;
    			}
    		}
    	}
    	return null;
    }
}
