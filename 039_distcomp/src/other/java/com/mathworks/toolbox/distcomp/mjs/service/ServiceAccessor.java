package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.CachedJobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.mjs.peerlookupservice.PeerLookupAccessor;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Global accessor for distcomp Jini services.
 */
public final class ServiceAccessor {

    /**
     * Holds only static methods and is never instantiated.
     */
    private ServiceAccessor() {
    }
    
    /**
     * Passed to CachedJobManagerProxy.create, so the proxy builds its own accessor instead of
     * being given one already built.
     */
    public interface AccessorFactory {
        Accessor getAccessor() throws DistcompException, AccessorException;
    }

    /**
     * Returns proxies to the specified services if available.
     *
     * @param lookupServiceUrl the address of the host running the service or null to perform automatic discovery.
     * @param jobManagerName the name of the job manager to search for.
     * @return the proxies to the services found.
     * @throws AccessorException if the service cannot be found.
     * @throws DistcompException if there is a serious problem such as a configuration error.
     */
    public static TestedJobManager[] getJobManagers(String lookupServiceUrl, String jobManagerName) throws DistcompException, AccessorException {
        // The factory receives the same lookupServiceUrl, so null or empty means automatic
        // discovery here as well.
        List<CachedJobManagerProxy> list = CachedJobManagerProxy.create(lookupServiceUrl, jobManagerName, new LookupServiceAccessorFactory(lookupServiceUrl));
        return list.toArray(new TestedJobManager[list.size()]);
    }

    /**
     * Returns a Future.  The get method of the Future will return TestedJobManager[] on success containing
     * proxies to the specified services if available.
     *
     * @param lookupServiceUrl the address of the host running the service or null to perform automatic discovery.
     * @param jobManagerName the name of the job manager to search for.
     * @return a Future for the proxies to the services.
     */
    public static Future<TestedJobManager[]> getJobManagersAsync(final String lookupServiceUrl, final String jobManagerName) {
        // Each call gets its own single-thread executor with daemon threads, so a discovery that
        // hangs does not keep the JVM alive.
        ExecutorService es = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory("ServiceAccessor.getJobManagersAsync executor-", com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER));
        Future<TestedJobManager[]> future = es.submit(new Callable<TestedJobManager[]>() {
            @Override
            public TestedJobManager[] call() throws Exception {
                return getJobManagers(lookupServiceUrl, jobManagerName);
            }
        });
        // shutdown still lets the submitted task finish but accepts no more work, so the thread
        // ends once the task completes. Failures reach the caller from Future.get, wrapped in
        // ExecutionException.
        es.shutdown();
        return future;
    }

    public static Object[] getMLWorkers(String lookupServiceURL, String jobManagerName) throws DistcompException, AccessorException {
        return new LookupServiceAccessorFactory(lookupServiceURL).getAccessor().getMLWorkers(jobManagerName);
    }

    /**
     * Follows the same pattern as getJobManagersAsync. The host string picks the accessor in the
     * same way as a lookup URL.
     */
    public static Future<Object[]> discoverMJS(String host) {
        ExecutorService es = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory("ServiceAccessor.discoverMJS executor-", com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER));
        Future<Object[]> future = es.submit(new Callable<Object[]>() {
            @Override
            public Object[] call() throws Exception {
                return doDiscoverMJS(host);
            }
        });
        es.shutdown();
        return future;
    }

    private static Object[] doDiscoverMJS(String host) throws AccessorException, DistcompException {
        return new LookupServiceAccessorFactory(host).getAccessor().discoverMJS();
    }

    private static class LookupServiceAccessorFactory implements AccessorFactory {

        private final String fUrl;

        private LookupServiceAccessorFactory( String url ) {
            fUrl = url;
        }

        /**
         * Null or empty means automatic discovery. A peer-lookup URL gets a PeerLookupAccessor.
         * Anything else is treated as a unicast host with an optional port.
         */
        @Override public Accessor getAccessor()
            throws DistcompException, AccessorException {
            Accessor accessor;
            if( fUrl == null || fUrl.isEmpty() ) {
                accessor = createAutomaticDiscoveryAccessor();
            } else if( PeerLookupAccessor.isPeerLookupUrl(fUrl) ) {
                accessor = createPeerLookupAccessor();
            } else {
                accessor = createUnicastAccessor();
            }
            return accessor;
        }

        /**
         * Multicast and DNS-based unicast are tried independently, and a failure in one is only
         * logged so the other can still be used. Only when both fail is an exception thrown, and
         * it is always MulticastServiceNotFoundException, even if only unicast was expected.
         */
        private Accessor createAutomaticDiscoveryAccessor() throws DistcompException, AccessorException {
            List<Accessor> accessors = new ArrayList<Accessor>();

            // Add multicast accessor if available
            try {
                accessors.add(createMulticastAccessor());
            } catch (DistcompException | AccessorException e) {
                com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER.log(DistcompLevel.THREE, "Unable to create MulticastAccessor", e);
            }

            // Add unicast accessor if lookup service found
            try {
                // The no-argument constructor reads SRV records from DNS and throws
                // DistcompException when there are none, which is caught below.
                UnicastAccessor unicastAccessor = new UnicastAccessor();
                if (unicastAccessor.lookupServiceFound()) {
                    accessors.add(unicastAccessor);
                } else {
                    com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER.log(DistcompLevel.THREE, "Lookup service for no arg Unicast Accessor not found");
                }
            } catch (DistcompException e) {
                com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER.log(DistcompLevel.THREE, "Unable to create UnicastAccessor", e);
            }

            if (accessors.isEmpty()) {
                // We found neither multicast nor unicast or we failed to create multicast or unicast accessors - for now we are only throwing MulticastServiceNotFoundException
                throw new MulticastServiceNotFoundException();
            }

            // Wraps one or two accessors, with the multicast one first when it is present.
            return new CompositeAccessor(accessors);
        }

        /**
         * Throws rather than returning an accessor with no lookup service, so automatic discovery
         * can skip it.
         */
        private JiniAccessor createMulticastAccessor() throws DistcompException, AccessorException {
            JiniAccessor accessor = new MulticastAccessor();
            if (!accessor.lookupServiceFound()) {
                throw new MulticastServiceNotFoundException();
            }
            return accessor;
        }

        private Accessor createPeerLookupAccessor() throws AccessorException {
            return new PeerLookupAccessor(fUrl);
        }

        /**
         * A unicast accessor that finds no lookup service becomes an exception naming the host; it
         * is never returned.
         */
        private Accessor createUnicastAccessor() throws DistcompException, AccessorException {
            UnicastAccessor accessor = new UnicastAccessor(fUrl);
            if (!accessor.lookupServiceFound()) {
                throw createUnicastLookupServiceNotFoundException(fUrl);
            }

            return accessor;
        }

        /**
         * Only a trailing colon and its digits are removed, so "host1:27350" and "host1:" both
         * give "host1". If the name resolves, the exception carries the canonical name and
         * address. If it does not, an UnresolvableLookupURLException is returned instead.
         */
        private static AccessorException createUnicastLookupServiceNotFoundException(String lookupHost) {
            // Strip the port component
            String host = lookupHost.replaceFirst(":[0-9]*$", "");

            try {
                // Do a DNS lookup to see if we can get a human-readable response
                InetAddress addr = InetAddress.getByName(host);
                String hostAddress = addr.getHostAddress();
                String hostName = addr.getCanonicalHostName();

                return new UnicastServiceNotFoundException(lookupHost, host, hostName, hostAddress);
            } catch (UnknownHostException e) {
                // If the DNS lookup fails the user has probably mistyped something, so create a really helpful exception
                return new UnresolvableLookupURLException(lookupHost, host, e);
            }
        }
    }
}
