/*
 * Picks how to reach a lookup service from a URL string and uses the resulting accessor to list
 * job managers or ML workers. Both public methods wrap the URL in a private factory.
 * getJobManagers passes that factory to CachedJobManagerProxy.create along with the URL and
 * scheduler, while getMLWorkers asks the factory for an accessor at once and queries it. Multicast
 * and unicast accessors are checked for a found lookup service, and a failure is raised as a
 * specific exception.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.jobmanager.CachedJobManagerProxy;
import com.mathworks.toolbox.distcomp.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.mjs.peerlookupservice.PeerLookupAccessor;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.distcomp.util.JiniAccessor;
import com.mathworks.toolbox.distcomp.util.MulticastAccessor;
import com.mathworks.toolbox.distcomp.util.UnicastAccessor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Finds job managers and workers through a lookup service, using multicast discovery when no
 * lookup URL is given.
 */
public final class ServiceAccessor {
    /**
     * Only static methods are offered, so no instances are made.
     */
    private ServiceAccessor() {
    }

    /**
     * Supplies an accessor on demand; the factory in this class builds a new one on each call.
     */
    public static interface AccessorFactory {
        Accessor getAccessor() throws DistcompException, AccessorException;
    }

    /**
     * Returns the job managers found through the given lookup URL
     */
    public static TestedJobManager[] getJobManagers(String peerLookupServiceUrl, final String scheduler)
            throws DistcompException, AccessorException {

        final AccessorFactory factory = new LookupServiceAccessorFactory(peerLookupServiceUrl);
        final List<TestedJobManager> jobManagers = CachedJobManagerProxy.create(peerLookupServiceUrl, scheduler, factory);
        // Sizing the array to the list lets toArray fill it rather than allocate another.
        return jobManagers.toArray(new TestedJobManager[jobManagers.size()]);
    }

    public static Object[] getMLWorkers(String peerLookupServiceUrl, final String scheduler) throws DistcompException,
            AccessorException {

        final AccessorFactory factory = new LookupServiceAccessorFactory(peerLookupServiceUrl);
        // The scheduler name goes straight to the accessor's query, and any failure to reach a
        // lookup service surfaces here as the factory's exception.
        return factory.getAccessor().getMLWorkers(scheduler);
    }

    private static class LookupServiceAccessorFactory implements AccessorFactory {

        private final String fUrl;

        private LookupServiceAccessorFactory(final String peerLookupServiceUrl) {
            fUrl = peerLookupServiceUrl;
        }

        @Override
        public Accessor getAccessor() throws DistcompException, AccessorException {
            final Accessor accessor;
            // Order matters: a null or empty URL means multicast discovery, only a non-empty URL
            // is tested as a peer lookup URL, and anything else is treated as a unicast lookup
            // host.
            if (fUrl == null || fUrl.isEmpty()) {
                accessor = createMulticastAccessor();
            } else if (PeerLookupAccessor.isPeerLookupUrl(fUrl)) {
                accessor = createPeerLookupAccessor();
            } else {
                accessor = createUnicastAccessor();
            }
            return accessor;
        }

        private Accessor createMulticastAccessor() throws DistcompException, AccessorException {
            final JiniAccessor accessor = new MulticastAccessor();
            // Multicast discovery that finds no lookup service is reported as an error instead of
            // returning an accessor that can see no service.
            if (! accessor.lookupServiceFound()) {
                throw new MulticastServiceNotFoundException();
            }
            return accessor;
        }

        private Accessor createPeerLookupAccessor() throws AccessorException {
            // Unlike the other two paths, no found-service check is made here.
            return new PeerLookupAccessor(fUrl);
        }

        private Accessor createUnicastAccessor() throws DistcompException, AccessorException {
            final UnicastAccessor accessor = new UnicastAccessor(fUrl);
            if (! accessor.lookupServiceFound()) {
                throw createUnicastLookupServiceNotFoundException(fUrl);
            }
            return accessor;
        }

        /**
         * Resolves the host so the error can carry its canonical name and IP address; a host that
         * cannot be resolved gives an UnresolvableLookupURLException instead.
         */
        private static AccessorException createUnicastLookupServiceNotFoundException(final String lookupURL) {
            // Strip a trailing port from the lookup URL to get the hostname to resolve.
            final String hostname = lookupURL.replaceFirst(":[0-9]*$", "");
            try {
                final InetAddress address = InetAddress.getByName(hostname);
                final String ipAddress = address.getHostAddress();
                final String canonicalName = address.getCanonicalHostName();
                return new UnicastServiceNotFoundException(lookupURL, hostname, canonicalName, ipAddress);
            } catch (final UnknownHostException e) {
                return new UnresolvableLookupURLException(lookupURL, hostname, e);
            }
        }
    }
}
