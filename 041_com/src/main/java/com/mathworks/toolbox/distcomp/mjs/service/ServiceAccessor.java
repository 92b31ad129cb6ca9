package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.CachedJobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;
import com.mathworks.toolbox.distcomp.util.InterruptibleUtils;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Static helpers only, so the constructor is private.
 */
public final class ServiceAccessor {

    private ServiceAccessor() {
    }

    /**
     * Find the MJS at the given lookup URL, or any/all MJS on this network if
     * no URL is given.
     * 
     * @param url the lookup URL; may be null or empty
     * @param lookupServiceGroup
     * @return TestedJobManager array of any/all job managers that can be found.
     * @throws DistcompException if problems are encountered while trying to find an MJS
     * @throws AccessorException if any other problems are encountered
     */
    public static TestedJobManager[] getJobManagers(
            final String url, 
            final String lookupServiceGroup)
    throws DistcompException, AccessorException {
        // The default enables both peer session cleanup and the proxy cache.
        return getJobManagers(url, lookupServiceGroup, true);
    }
    
    public static TestedJobManager[] getJobManagers(
                                         final String url, 
                                         final String lookupServiceGroup,
                                         final boolean enablePeerSessionCleanup)
    throws DistcompException, AccessorException {
        return getJobManagers(url, lookupServiceGroup, enablePeerSessionCleanup, true);
    }

    public static TestedJobManager[] getJobManagersWithoutPeerSessionCleanup(
                                         final String url, 
                                         final String lookupServiceGroup)
    throws DistcompException, AccessorException {
        // Only peer session cleanup is disabled; the cache is still used.
        return getJobManagers(url, lookupServiceGroup, false);
    }
    
    private static TestedJobManager[] getJobManagers(
                                          final String url, 
                                          final String lookupServiceGroup, 
                                          final boolean enablePeerSessionCleanup,
                                          final boolean useCache)
            throws DistcompException, AccessorException {
        // The URL completed with the default port is passed both to the proxy factory and to the
        // accessor factory, so the two agree.
        String fullUrl = PortConfig.addDefaultPortIfNeeded(url);
        final List<TestedJobManager> jobManagers = CachedJobManagerProxy.create(
                                               fullUrl, 
                                               lookupServiceGroup, 
                                               new LookupServiceAccessorFactory(fullUrl), 
                                               enablePeerSessionCleanup,
                                               useCache);
        return jobManagers.toArray(new TestedJobManager[jobManagers.size()]);
    }

    /**
     * As
     * {@link com.mathworks.toolbox.distcomp.mjs.service.ServiceAccessor#getJobManagers(String, String)} 
     * but can be interrupted by other threads.
     * @param url the lookup URL; may be null or empty
     * @param lookupServiceGroup
     * @param mjsLookupTimeoutSecs the timeout in seconds.
     * @return TestedJobManager[] any/all job managers that can be found.
     * @throws CallableExecutionException if the search cannot be completed.
     */
    public static TestedJobManager[] getJobManagersInterruptibly(
                                         final String url,
                                         final String lookupServiceGroup,
                                         final long mjsLookupTimeoutSecs)
        throws CallableExecutionException
    {
        // Uses the two-argument overload, so peer session cleanup and caching stay enabled. The
        // timeout is in seconds.
        return InterruptibleUtils.execute(() -> getJobManagers(url, lookupServiceGroup), mjsLookupTimeoutSecs, TimeUnit.SECONDS);
    }

    public static Object[] discoverMJS(
                            final String url,
                            final long discoverMJSTimeoutSecs)
        throws CallableExecutionException
    {
        // Unlike getJobManagers, the URL is used as given; no default port is added.
        return InterruptibleUtils.execute(() -> (new LookupServiceAccessorFactory(url)).getAccessor().discoverMJS(),
                                          discoverMJSTimeoutSecs,
                                          TimeUnit.SECONDS);
    }

    /**
     * Remove the need for the calling service to work out whether the call to lookup creates a {@link UnicastAccessor}
     * or a {@link MulticastAccessor} or {@link CompositeAccessor}.
     */
    public static interface AccessorFactory {
    
        Accessor getAccessor() throws DistcompException, AccessorException;
    }
    
    /**
     * Construct the correct type of accessor to use. If the 
     * 'lookup by discovery/no argument' variant is called then both a multicast
     * and a no argument unicast accessor are tried.
     * 
     * If the lookup url is specified then just create a unicast accessor.
     */
    private static class LookupServiceAccessorFactory implements AccessorFactory {

        private final String fUrl;

        private LookupServiceAccessorFactory(final String url) {
            this.fUrl = url;
        }

        @Override
        public Accessor getAccessor() throws DistcompException,
                AccessorException {
            final Accessor accessor;
            // A null or empty URL selects automatic discovery; anything else is treated as a
            // unicast lookup address.
            if ((fUrl != null) && !fUrl.isEmpty()) {
                accessor = createUnicastAccessor();
            } else {
                accessor = createAutomaticDiscoveryAccessor();
            }
            return accessor;
        }

        /**
         * Create the relevant accessors of MJS discovered via multicast and
         * no argument unicast. Failing to create either one of them is
         * tolerated; only if neither can be created is an exception thrown.
         */
        private Accessor createAutomaticDiscoveryAccessor()
                throws DistcompException, AccessorException {
            // Each discovery method may fail on its own. Only when both yield nothing is an
            // exception thrown.
            final List<JiniAccessor> discoveredAccessors = new ArrayList<>();
            try {
                com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER.log(Level.FINE, "Creating multicast accessor.");
                discoveredAccessors.add(createMulticastAccessor());
            } catch (final DistcompException | AccessorException ex) {
                com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER.log(DistcompLevel.THREE,
                        "Unable to create MulticastAccessor", ex);
            }

            try {
                com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER.log(Level.FINE, "Creating unicast accessor.");
                // The no-argument unicast accessor throws only DistcompException, which is caught
                // below, so its failure is tolerated.
                final UnicastAccessor unicastAccessor = new UnicastAccessor();

                // Only add the Accessor if a lookup service was found.
                if (unicastAccessor.lookupServiceFound()) {
                    discoveredAccessors.add(unicastAccessor);
                } else {
                    com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER.log(
                            DistcompLevel.THREE,
                            "Lookup service for no arg Unicast Accessor not found");
                }
            } catch (final DistcompException ex) {
                com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER.log(DistcompLevel.THREE,
                        "Unable to create UnicastAccessor", ex);
            }

            // MulticastServiceNotFoundException is thrown when neither accessor was found, even if
            // the unicast attempt was the last to fail.
            if (discoveredAccessors.isEmpty()) {
                throw new MulticastServiceNotFoundException();
            }

            // Holds one or two accessors, with multicast first when present.
            return new CompositeAccessor(discoveredAccessors);
        }

        private JiniAccessor createMulticastAccessor()
                throws DistcompException, AccessorException {
            final JiniAccessor multicastAccessor = new MulticastAccessor();
            // Finding no lookup service counts as failure, so the caller's catch logs and skips
            // multicast.
            if (!multicastAccessor.lookupServiceFound()) {
                throw new MulticastServiceNotFoundException();
            }
            com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER.log(Level.FINE, "Multicast accessor created and found");

            return multicastAccessor;
        }

        private Accessor createUnicastAccessor() throws DistcompException,
                AccessorException {
            com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER.log(Level.FINE, "Creating unicast accessor for: " + fUrl);
            final UnicastAccessor unicastAccessor = new UnicastAccessor(fUrl);

            // Only return an Accessor if a lookup service was found.
            if (!unicastAccessor.lookupServiceFound()) {
                // Builds a diagnostic exception that says whether the host resolved.
                throw createUnicastLookupServiceNotFoundException(fUrl);
            }
            com.mathworks.toolbox.distcomp.util.PackageInfo.LOGGER.log(Level.FINE, "Unicast accessor for: " + fUrl
                    + " created and found");
            return unicastAccessor;
        }

        private static AccessorException createUnicastLookupServiceNotFoundException(
                final String url) {
            AccessorException unicastServiceNotFound;
            // Strips a trailing port, e.g. "host:27350" becomes "host". A bare trailing colon is
            // also removed.
            final String lookupHost = url.replaceFirst(":[0-9]*$", "");
            try {
                // A name that cannot be resolved yields UnresolvableLookupURLException with the
                // cause. Otherwise the address and canonical name (a reverse lookup) are put in
                // the exception.
                final InetAddress lookupAddress = InetAddress
                        .getByName(lookupHost);
                final String lookupHostAddress = lookupAddress
                        .getHostAddress();
                final String lookupHostName = lookupAddress
                        .getCanonicalHostName();
                unicastServiceNotFound = new UnicastServiceNotFoundException(
                        url, lookupHost, lookupHostName, lookupHostAddress);
            } catch (final UnknownHostException uhe) {
                unicastServiceNotFound = new UnresolvableLookupURLException(
                        url, lookupHost, uhe);
            }
            return unicastServiceNotFound;
        }
    }
}
