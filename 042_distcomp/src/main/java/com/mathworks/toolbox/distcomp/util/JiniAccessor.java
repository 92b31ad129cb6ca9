package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryManagement;
import net.jini.lookup.entry.Name;

public abstract class JiniAccessor {

    private static final Entry[] ALL_ENTRIES = null;

    protected JiniAccessor() {
        Logger.getLogger("com.sun.jini.reggie").setLevel(Level.OFF);
        Logger.getLogger("net.jini.discovery").setLevel(Level.OFF);
    }

    public Object[] getMLWorkers( final String name ) {
        Entry[] idsToWorkers = ALL_ENTRIES;
        if (name != null && !name.isEmpty()) {
            idsToWorkers = new Entry[] {new Name(name)};
        }
        return getServicesByClass( new Class[] { Worker.class }, idsToWorkers );
    }

    public Object[] getJobManagers(final String name) {
        Entry[] idsToJobManagers = ALL_ENTRIES;
        if (name != null && !name.isEmpty()) {
            idsToJobManagers = new Entry[] { new Name(name) };
        }
        return getServicesByClass( new Class[] { JobManager.class }, idsToJobManagers );
    }

    public boolean lookupServiceFound() {
        return findLUS().length != 0;
    }

    private Object[] findLUS() {
        return getServicesByClass(new Class[]{ServiceRegistrar.class}, null);
    }

    protected synchronized void waitForDiscovery( final long waitTimeMillis ) {
        final long startTime = System.currentTimeMillis();
        long currentTime     = System.currentTimeMillis();
        while ( ( currentTime - startTime ) < waitTimeMillis && !lookupServiceFound() ) {
            try {
                // wait for discovery to run its course
                wait(500);
            } catch ( InterruptedException exp ) {
                // keep the interrupt status and stop waiting
                Thread.currentThread().interrupt();
                return;
            }
            currentTime = System.currentTimeMillis();
        }
    }

    private ServiceItem[] serviceLookup(
        final Class[] classes,
        final Entry[] ids ) {
        final ServiceTemplate template = new ServiceTemplate(null, classes, ids);
        ServiceItem[] collatedServices;

        // Get the known ServiceRegistrars
        final ServiceRegistrar[] registrars = getRegistrars();

        // Create a list to collate the retrieved services
        final List<ServiceItem> collatedServiceList = new LinkedList<ServiceItem>();

        // Iterate over the known ServiceRegistrars
        for ( ServiceRegistrar registrar : registrars ) {
            try {
                // Perform a lookup with the registrar (Integer.MAX_VALUE means we don't want to limit the number of returned services)
                final ServiceMatches matches = registrar.lookup( template, Integer.MAX_VALUE );
                // Add any matched services to the collated list
                collatedServiceList.addAll( Arrays.asList( matches.items ) );
            } catch ( RemoteException exp ) {
                // RemoteException, they may be down, just discard it and continue
                discardServiceRegistrar( registrar );
            }
        }

        // Return an array of the retrieved services
        collatedServices = collatedServiceList.toArray( new ServiceItem[ collatedServiceList.size() ] );
        return collatedServices;
    }

    private Object[] getServicesByClass(
        final Class[] classes,
        final Entry[] ids ) {

        // Perform a lookup for the services
        final ServiceItem[] collatedServices = serviceLookup( classes, ids );

        // Parse the returned results into a Hashtable of unique Id -> Service pairs
        final Hashtable serviceTable = new Hashtable( collatedServices.length );

        for ( int index = 0 ;  index < collatedServices.length ; index++ ) {
            if ( collatedServices[ index ].service != null ) {
                // Add the retrieved pair into the table. This will replace any previous entry
                serviceTable.put( collatedServices[ index ].serviceID, collatedServices[ index ].service );
            }
        }

        // Convert the previous results into an array of distinct services
        final Object[] services = serviceTable.values().toArray();

        return services;
    }

    protected abstract DiscoveryManagement getDiscoverer();

    private ServiceRegistrar[] getRegistrars() {
        return getDiscoverer().getRegistrars();
    }

    private void discardServiceRegistrar(ServiceRegistrar registrar) {
        getDiscoverer().discard( registrar );
    }
}
