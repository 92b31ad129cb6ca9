package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupLocatorDiscovery;

import sun.net.dns.ResolverConfiguration;

/**
 * Accesses services through lookup services that are discovered by unicast.
 */
public class UnicastAccessor extends JiniAccessor {

    /** Maximum amount of time we're prepared to wait for discovery, in millis */
    private static final long MAX_UNICAST_DISCOVERY_TIME_MILLIS = 60000;

    /** DNS Service name for MDCS */
    private static final String MDCS_DNS_SERVICE_NAME = "_mdcs._tcp";

    /**
     * For QE only. If this is set to false (default), DNS SRV lookups query
     * the DNS service as normal. If set to true, only the stubbed QE entries
     * are returned.
     */
    private static boolean sQENoRemoteDiscovery = false;

    /**
     * Provides access to all lookup servers known to this client. It is shared
     * by all instances, so the locators are replaced whenever a new
     * UnicastAccessor is configured.
     */
    private static DiscoveryManagement sUnicastDiscMgmt = createDiscoverer();

    /**
     * Every constructor replaces the locators of the static discoverer, so the latest
     * UnicastAccessor decides what all instances see.
     */
    public UnicastAccessor(final String aLocatorString) throws DistcompException {
        configureDiscoverer(new LookupLocator[] { createLookupLocator(aLocatorString) });
    }

    public UnicastAccessor(final String[] aLocators) throws DistcompException {
        final LookupLocator[] lookupLocators = new LookupLocator[aLocators.length];
        for (int i=0; i<aLocators.length; i++) {
            lookupLocators[i] = createLookupLocator(aLocators[i]);
        }
        configureDiscoverer(lookupLocators);
    }

    /**
     * Default constructor to look up the lookup services registered in DNS
     * 
     * @throws DistcompException
     *            if no MDCS service records are found
     */    
    UnicastAccessor() throws DistcompException {
        final List<String> serviceNames = DnsLookup.getLookupServicesRegisteredInDNS(MDCS_DNS_SERVICE_NAME);

        // Fails fast instead of configuring discovery with no locators.
        if (serviceNames.isEmpty()) {
            throw new DistcompException(new NoMDCSServiceRecordsFoundException());
        }

        final LookupLocator[] lookupLocators = new LookupLocator[serviceNames.size()];
        for (int iservice = 0; iservice < serviceNames.size(); iservice++) {
            lookupLocators[iservice] = createLookupLocator(serviceNames.get(iservice));
        }

        configureDiscoverer(lookupLocators);
    }

    public UnicastAccessor(final LookupLocator[] lookupLocators) {
        configureDiscoverer(lookupLocators);
    }

    private LookupLocator createLookupLocator(final String aLookupString) throws DistcompException {
        try {
            final String lookupServerWithPort = PortConfig.addDefaultPortIfNeeded(aLookupString);
            return new LookupLocator("jini://" + lookupServerWithPort + "/");
        } catch (final MalformedURLException e) {
            throw new DistcompException(e);
        }
    }

    private void setDiscovererProperties(final LookupLocator[] lookupLocators) {
        // The cast holds because createDiscoverer only ever creates a LookupLocatorDiscovery.
        final LookupLocatorDiscovery locatorDiscovery = (LookupLocatorDiscovery) sUnicastDiscMgmt;
        locatorDiscovery.setLocators(lookupLocators);
        // Blocks the constructor for up to MAX_UNICAST_DISCOVERY_TIME_MILLIS (60000 ms) while
        // discovery runs.
        waitForDiscovery(MAX_UNICAST_DISCOVERY_TIME_MILLIS);
    }

    private void configureDiscoverer(final LookupLocator[] locators) {
        setDiscovererProperties(locators);
    }

    /** {@inheritDoc} */
    @Override
    net.jini.core.lookup.ServiceRegistrar[] getRegistrars() {
        return sUnicastDiscMgmt.getRegistrars();
    }

    /** {@inheritDoc} */
    @Override
    void discardServiceRegistrar(final net.jini.core.lookup.ServiceRegistrar aRegistrar) {
        sUnicastDiscMgmt.discard(aRegistrar);
    }

    /**
     * Starts with no locators; a constructor must supply them before any registrar can be found.
     */
    private static DiscoveryManagement createDiscoverer() {
        return new LookupLocatorDiscovery(new LookupLocator[0]);
    }

    @Override
    public String toString() {
        final LookupLocatorDiscovery locatorDiscovery = (LookupLocatorDiscovery) sUnicastDiscMgmt;
        return "UnicastAccessor{" + Arrays.deepToString(locatorDiscovery.getLocators()) + "}";
    }

    public static class DnsLookup implements AutoCloseable {

        /* Obtain host and port of HTTP server using DNS SRV records of this
         * form:
         * 
         * priority weight port target
         */
        private static final Map<String, List<String>> QE_DNS_ENTRIES = new HashMap<String, List<String>>();
        private static final String SRV_ATTRIB = "SRV";
        private static final String[] SRV_ATTRIBS = { SRV_ATTRIB };
        private final InitialDirContext fContext;
        private boolean fShouldTryRecursingOnDnsServers = false;

        private static final int SRV_HOST_INDEX = 3;
        private static final int SRV_PORT_INDEX = 2;
        private static final String SPACE_CHAR = " ";

        /**
         * With "dns:" and no server, the JNDI DNS provider uses the platform's configured servers.
         * Only this instance may fall back to querying servers one by one.
         */
        DnsLookup() throws UnableToCreateDnsLookupContextException {
            this("dns:");
            fShouldTryRecursingOnDnsServers = true;
        }

        /**
         * Creates a DNS lookup context for the given provider URL.
         */
        DnsLookup(final String url) throws UnableToCreateDnsLookupContextException {
            try {
                PackageInfo.LOGGER.log(Level.FINER, "Creating InitialDirContext.");
                final Hashtable<String, String> env = new Hashtable<String, String>();
                env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
                env.put(Context.PROVIDER_URL, url);
                fContext = new InitialDirContext(env);
            } catch (NamingException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to create DNS lookup context." + e.toString(true));
                throw new UnableToCreateDnsLookupContextException();
            }
        }

        /**
         * Get a set of SRV records from DNS servers.
         * 
         * If this fails, then iterate over the server list and try each in turn.
         * 
         * @param srvRecord
         *            The record associated with this service.
         * @return set of records, empty if failure to get records
         */
        Set<String> lookupSrvRecords(final String srvRecord) {
            // Records are collected in a set, so a record returned by several servers appears
            // once.
            Set<String> records = new HashSet<String>();

            // Always look in the (empty by default) QE_DNS_ENTRIES store to
            // allow for stubbing required entries.
            final List<String> qeRecords = QE_DNS_ENTRIES.get(srvRecord);
            if (qeRecords != null) {
                records.addAll(qeRecords);
            }

            // Override DNS lookup with forced QE list
            if (sQENoRemoteDiscovery) {
                // Stub mode: the stubbed entries (possibly none) are the whole answer and DNS is
                // never queried.
                return records;
            }

            Attribute attribute;
            try {
                PackageInfo.LOGGER.log(Level.FINE, "Getting DNS records from InitialDirContext");
                attribute = fContext.getAttributes(srvRecord, SRV_ATTRIBS).get(SRV_ATTRIB);
            } catch (NamingException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to get records from DNS service with search pattern:" + " " + srvRecord
                        + ". Original error: " + e.toString(true));

                // A lookup failure never throws: at most one per-server retry, and whatever
                // records were gathered are returned.
                if (fShouldTryRecursingOnDnsServers) {
                    tryHarderToGetRecords(srvRecord, records);
                }

                return records;
            }

            if (attribute != null) {
                addItemsToRecords(attribute, records);
            }

            return records;
        }

        /**
         * A value that is not a String is logged and skipped; the remaining values are still read.
         */
        private void addItemsToRecords(final Attribute attribute, final Set<String> records) {
            for (int i = 0; i < attribute.size(); i++) {
                try {
                    final String record = (String) attribute.get(i);
                    PackageInfo.LOGGER.log(Level.FINE, "Adding record: " + record);
                    records.add(record);
                } catch (ClassCastException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unexpected error casting attribute.", e);
                } catch (NamingException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unexpected error casting attribute." + e.toString(true));
                }
            }
        }

        /**
         * Attempts to lookup the records in a slightly different manner after
         * doing the initial lookup fails.
         * 
         * <p>We attempt to run the DnsLookup on each server that we were
         * originally trying to use individually (instead of all at the same
         * time) in case one of the servers is down.
         * 
         * @param srvRecord
         *            The record associated with this service.
         * @param records
         *            The set to update with any retrieved records.
         */
        private void tryHarderToGetRecords(final String srvRecord, final Set<String> records) {
            String originalUrls;

            try {
                originalUrls = (String) fContext.getEnvironment().get(Context.PROVIDER_URL);
                PackageInfo.LOGGER.log(Level.FINE, "Original provider URL: " + originalUrls);
            } catch (NamingException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to get the environment from the context." + e.toString(true));
                return;
            }

            // split the space separated provider url into separate servers and
            // place each server into a list
            List<String> serverAddresses = Arrays.asList(originalUrls.split(SPACE_CHAR));

            for (String server : serverAddresses) {
                PackageInfo.LOGGER.log(Level.FINE, "Performing new DNS lookup with URL: " + server);
                try ( DnsLookup lookup = new DnsLookup(server) ) {
                    // Stubbed entries for srvRecord are added again here; the set removes the
                    // duplicates.
                    records.addAll(lookup.lookupSrvRecords(srvRecord));
                } catch (UnableToCreateDnsLookupContextException e) {
                    PackageInfo.LOGGER.log(Level.WARNING, "Failed to create the DnsLookup for URL: " + server + ". " + e.toString());
                }
            }
        }

        /**
         * Each SRV record has the form "priority weight port target", so "0 0 27350 host" becomes
         * "host:27350". Records that do not split into exactly four fields are dropped. The same
         * host can appear once per search domain.
         */
        static List<String> getLookupServicesRegisteredInDNS(final String dnsKey) {
            PackageInfo.LOGGER.log(Level.FINE, "Performing DNS lookup");

            final List<String> serviceNames = new ArrayList<String>();
            // Attempt to use DnsLookup to find services in DNS.
            // If DnsLookup cannot be set up, an empty list is returned.
            try ( DnsLookup lookup = new DnsLookup() ) {
                final List<String> searchList = getDomainSearchList();
                if (searchList.isEmpty()) {
                    PackageInfo.LOGGER.log(DistcompLevel.THREE, "No domains to search for DNS records");
                }
                for (String searchDomain : searchList) {
                    PackageInfo.LOGGER.log(Level.FINE, "Searching for SRV Records: " + dnsKey + "." + searchDomain);
                    for (String dnsEntry : lookup.lookupSrvRecords(dnsKey + "." + searchDomain)) {
                        final String[] parts = dnsEntry.split(" ");
                        if (parts.length == 4) {
                            serviceNames.add(parts[SRV_HOST_INDEX] + ":" + parts[SRV_PORT_INDEX]);
                        }
                    }
                }
            } catch (UnableToCreateDnsLookupContextException e) {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Unable to get Services registered in DNS", e);
            }
            return serviceNames;
        }
        
        /**
         * Gets a list of domains in which to search for MDCS SRV records.
         * 
         * <p>This is formed by taking all of the domains in the search list and
         * adding the domain associated with the machine's host if needed.
         * 
         * @return All domains to search for SRV records.
         */
        private static List<String> getDomainSearchList() {
            PackageInfo.LOGGER.log(Level.FINE, "Getting search list from ResolverConfiguration.");
            // The host's own domain may be appended to this list below.
            final List<String> searchList = ResolverConfiguration.open().searchlist();
            
            String hostDomain = null;
            try {
                final String canonicalHostName = InetAddress.getLocalHost().getCanonicalHostName();
                // indexOf returns -1 when there is no dot, so idxDotAfterHost is 0 and is
                // rejected. For "a.b", idx is 2 and the domain is "b". For "a.", idx equals the
                // length and is rejected.
                final int idxDotAfterHost = canonicalHostName.indexOf('.') + 1;
                // Only accept a domain if a dot was found and is not the last character
                if ((idxDotAfterHost > 0) && (idxDotAfterHost < canonicalHostName.length())) {
                    hostDomain = canonicalHostName.substring(idxDotAfterHost); 
                }
            } catch (UnknownHostException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to get a valid local domain name.", e);
            }

            // Adds the host's domain only if the search list lacks it, so that domain is not
            // queried twice.
            if ((hostDomain != null) && !searchList.contains(hostDomain)) {
                searchList.add(hostDomain);
            }
            
            return searchList;
        }

        
        @Override
        public void close() {
            // Closing failures are ignored so try-with-resources never throws from close.
            try {
                fContext.close();
            } catch (NamingException e) {
                // Do nothing
            }
            
        }
    }

    /** Exception thrown when not able to make a DnsLookup context */
    private static class UnableToCreateDnsLookupContextException extends Exception {
        private static final long serialVersionUID = 5189393918968254505L;

    }
    private static class NoMDCSServiceRecordsFoundException extends Exception {
        private static final long serialVersionUID = 2429753235567524040L;
    }

    // for qe use only
    public static void qeAddDnsSrvRecords(final String searchKey, final String[] hostPortArray) {
        // Replaces any earlier list for the key. The map is static, so the stub applies to every
        // DnsLookup until removed.
        DnsLookup.QE_DNS_ENTRIES.put(searchKey, Arrays.asList(hostPortArray));
    }

    // for qe use only
    public static void qeRemoveDnsSrvRecords(final String searchKey) {
        DnsLookup.QE_DNS_ENTRIES.remove(searchKey);
    }

    // for qe use only
    public static List<String> qeGetLookupServicesRegisteredInDNS(final String dnsKey) {
        return DnsLookup.getLookupServicesRegisteredInDNS(dnsKey);
    }

    // for qe use only
    public static void qeSetLocalOnlyLookup() {
        // After this, lookupSrvRecords returns only stubbed records until qeSetAllInterfaceLookup
        // is called.
        sQENoRemoteDiscovery = true;
    }

    // for qe use only
    public static void qeSetAllInterfaceLookup() {
        sQENoRemoteDiscovery = false;
    }

}
