/*
 * Finds job managers or MATLAB workers through a lookup service, and keeps the first
 * AccessorException of the latest call in a static slot that every caller shares. Each public
 * method clears the slot, then builds a LookupServiceAccessorFactory from the host string. If an
 * AccessorException escapes, the method stores it before rethrowing it. The factory picks the kind
 * of lookup from the host string: multicast discovery for a null or empty string, a peer lookup
 * accessor for strings that PeerLookupAccessor recognises, and unicast for anything else.
 * Multicast and unicast accessors are checked for a found lookup service before they are returned.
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
import java.util.concurrent.atomic.AtomicReference;

/**
 * The class provides access to the job manager(s) through the lookup server.
 */
public final class ServiceAccessor
{
    /**
     * Null until a call fails; after a failure it holds the exception from the first failure since
     * the last reset.
     */
    private static AtomicReference<AccessorException> sStashedException =
            new AtomicReference<AccessorException>();
    public static AccessorException getStashedException()
    {
        return sStashedException.get();
    }
    private static void resetStashedException()
    {
        sStashedException.set(null);
    }
    private static void stashFirstException(AccessorException exception)
    {
        // compareAndSet writes only when the slot is null, so a later failure never replaces the
        // first one stored.
        sStashedException.compareAndSet(null, exception);
    }

    private ServiceAccessor() { }

    public static TestedJobManager[] getJobManagers(
        final String hostName,
        final String name) throws DistcompException, AccessorException
    {
        // Clearing here means getStashedException reports only failures from this call onward.
        resetStashedException();
        try
        {
            // The host string is passed twice: as the host argument and as the URL the factory
            // uses to pick an accessor.
            final List<TestedJobManager> result =
                CachedJobManagerProxy.create(hostName, name, new LookupServiceAccessorFactory(hostName));
            return result.toArray(new TestedJobManager[result.size()]);
        }
        catch (final AccessorException e)
        {
            // The exception is stored and then rethrown, so the caller sees it either way.
            stashFirstException(e);
            throw e;
        }
    }

    public static Object[] getMLWorkers(
            final String hostName,
            final String name) throws DistcompException, AccessorException
    {
        resetStashedException();
        try
        {
            // The accessor is created and queried at once; lookup-not-found exceptions from the
            // factory pass through the same catch.
            return new LookupServiceAccessorFactory(hostName).getAccessor().getMLWorkers(name);
        }
        catch (final AccessorException e)
        {
            stashFirstException(e);
            throw e;
        }
    }
    
    /*
     * Creates the appropriate accessor based upon the specified url.
     */
    private static class LookupServiceAccessorFactory implements AccessorFactory
    {
        private final String fUrl;

        private LookupServiceAccessorFactory(final String url)
        {
            fUrl = url;
        }

        @Override
        public Accessor getAccessor() throws DistcompException, AccessorException
        {
            // TODO: move this into URL/Accessor classes...
            final Accessor accessor;
            // A missing host means no specific lookup service is named, so discovery falls back to
            // multicast.
            if (fUrl == null || fUrl.isEmpty())
            {
                accessor = createMulticastAccessor();
            }
            else if (PeerLookupAccessor.isPeerLookupUrl(fUrl))
            {
                accessor = createPeerLookupAccessor();
            }
            else
            {
                accessor = createUnicastAccessor();
            }

            return accessor;
        }

        private Accessor createMulticastAccessor() throws DistcompException, AccessorException
        {
            final JiniAccessor accessor = new MulticastAccessor();
            if (!accessor.lookupServiceFound())
            {
                throw new MulticastServiceNotFoundException();
            }
            return accessor;
        }

        private Accessor createPeerLookupAccessor() throws AccessorException
        {
            return new PeerLookupAccessor(fUrl);
        }

        private Accessor createUnicastAccessor() throws DistcompException, AccessorException
        {
            final UnicastAccessor accessor = new UnicastAccessor(fUrl);
            // The accessor is built first and then checked, so an unreachable host fails here and
            // not on a later query.
            if (!accessor.lookupServiceFound())
            {
                throw createUnicastLookupServiceNotFoundException(fUrl);
            }
            return accessor;
        }

        private static AccessorException createUnicastLookupServiceNotFoundException(final String url)
        {
            // The regex strips a trailing colon and any digits. For example, "node1:27350" becomes
            // "node1", "node1:" becomes "node1", and "node1" stays as it is.
            final String hostname = url.replaceFirst(":[0-9]*$", "");
            try
            {
                // Find IP and fqdn to provide in the error message.
                final InetAddress addr = InetAddress.getByName(hostname);
                final String ipAddress = addr.getHostAddress();
                // If the reverse lookup fails, getCanonicalHostName returns the IP address as
                // text, so fqdn may equal ipAddress.
                final String fqdn = addr.getCanonicalHostName();

                return new UnicastServiceNotFoundException(url, hostname, fqdn, ipAddress);
            }
            catch (final UnknownHostException e)
            {
                // The exception is returned rather than thrown, and createUnicastAccessor throws
                // it. A name that does not resolve gets its own error type, which carries the
                // cause.
                return new UnresolvableLookupURLException(url, hostname, e);
            }
        }
    }

    /**
     * Lets callers such as CachedJobManagerProxy receive a way to make accessors instead of a
     * ready accessor.
     */
    public static interface AccessorFactory
    {
        Accessor getAccessor() throws DistcompException, AccessorException;
    }
}
