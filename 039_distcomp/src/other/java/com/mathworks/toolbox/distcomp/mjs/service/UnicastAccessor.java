package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupLocatorDiscovery;

import sun.net.dns.ResolverConfiguration;

/**
 * Locates services using the unicast discovery protocol.  Unicast discovery
 * protocol is used to locate a LookupService running on a known host:port
 * pair.
 *
 */

public class UnicastAccessor extends JiniAccessor {

    /**
     * Each constructor blocks for up to this long while waiting for discovery.
     */
    private static final long MAX_UNICAST_DISCOVERY_TIME_MILLIS = 5000;

    private static final String MDCS_DNS_SERVICE_NAME = "_mdcs._tcp";

    /**
     * One static discoverer is shared by all instances. Each constructor replaces its locators, so
     * creating a new UnicastAccessor changes what earlier instances return from getRegistrars,
     * discardServiceRegistrar and toString.
     */
    private static DiscoveryManagement sUnicastDiscMgmt = createDiscoverer();

    /**
     * Constructor.
     * @param locator the IP or name of the host running the LookupService along with an optional port number.
     * If no port is specified, then port 27350 is used.
     */
    public UnicastAccessor(String locator) throws DistcompException {
        super();
        LookupLocator[] locators = new LookupLocator[] {
            createLookupLocator(locator)
        };
        configureDiscoverer(locators);
    }

    /**
     * Constructor.
     * @param locators the IPs of the hosts running the LookupService along with optional port numbers.
     * If no port is specified, then port 27350 is used.
     */
    public UnicastAccessor(String[] locators) throws DistcompException {
        super();
        LookupLocator[] lookupLocators = new LookupLocator[locators.length];
        for ( int i = 0; i < locators.length; i++ ) {
            lookupLocators[i] = createLookupLocator(locators[i]);
        }
        configureDiscoverer(lookupLocators);
    }

    /**
     * Constructor.
     * @throws DistcompException if there is a configuration error.
     */
    public UnicastAccessor() throws DistcompException {
        super();

        // Looks up SRV records for this name in every search domain. An empty result is an error
        // here, and its checked cause is wrapped in DistcompException.
        List<String> lookupServiceLocators = DnsLookup.getLookupServicesRegisteredInDNS(MDCS_DNS_SERVICE_NAME);
        if ( lookupServiceLocators.isEmpty() ) {
            throw new DistcompException(new NoMDCSServiceRecordsFoundException());
        }
        LookupLocator[] lookupLocators = new LookupLocator[lookupServiceLocators.size()];
        for ( int i = 0; i < lookupServiceLocators.size(); i++ ) {
            lookupLocators[i] = createLookupLocator(lookupServiceLocators.get(i));
        }
        configureDiscoverer(lookupLocators);
    }

    /**
     * Constructor.
     */
    public UnicastAccessor(LookupLocator[] lookupLocators) {
        super();
        configureDiscoverer(lookupLocators);
    }

    private LookupLocator createLookupLocator( String locator ) throws DistcompException {
        try {
            String hostDotPort = addDefaultPortIfNeeded(locator);
            return new LookupLocator("jini://" + hostDotPort + '/');
        } catch ( MalformedURLException e ) {
            throw new DistcompException(e);
        }
    }

    /**
     * The locators must be set before waiting, because the wait covers discovery of exactly those
     * locators.
     */
    private void setDiscovererProperties(LookupLocator[] locators) {
        // Cast the managed disc mgmt object to the more specific known interface
        LookupLocatorDiscovery unicastIface = (LookupLocatorDiscovery) sUnicastDiscMgmt;
        // Set the desired locators
        unicastIface.setLocators(locators);
        // Wait until lookup service is discovered
        waitForDiscovery(MAX_UNICAST_DISCOVERY_TIME_MILLIS);
    }

    private void configureDiscoverer(LookupLocator[] lookupLocators) {
        setDiscovererProperties(lookupLocators);
    }

    private String addDefaultPortIfNeeded(String locator) {
        String fullLocator = locator;
        // Any colon is taken to mean a port is already given.
        if (locator.indexOf(':') == -1) {
            fullLocator = locator + ':' + 27350; // Append default
        }

        return fullLocator;
    }

    @Override
    ServiceRegistrar[] getRegistrars() {
        return sUnicastDiscMgmt.getRegistrars();
    }

    @Override
    void discardServiceRegistrar(ServiceRegistrar registrar) {
        sUnicastDiscMgmt.discard(registrar);
    }

    private static DiscoveryManagement createDiscoverer() {
        return new LookupLocatorDiscovery(new LookupLocator[0]);
    }

    /**
     * A utility class used to perform DNS lookups.
     */
    public static class DnsLookup implements AutoCloseable {

        /**
         * Simulated SRV records keyed by the full lookup name. They stay for the life of the JVM
         * until removed.
         */
        private static final Map<String, List<String>> QE_DNS_ENTRIES = new HashMap<>();
        private static final String SRV_ATTRIB = "SRV";
        private static final String[] SRV_ATTRIBS = {SRV_ATTRIB};
        /**
         * SRV text is "priority weight port target". For example, "0 5 27350 host1.example.com."
         * yields "host1.example.com.:27350", keeping the trailing dot.
         */
        private static final int SRV_HOST_INDEX = 3;
        private static final int SRV_PORT_INDEX = 2;
        private static final String SPACE_CHAR = " "; // used to split SRV records

        /**
         * Get a list of local services registered in DNS.
         * @param serviceName name of service
         * @return list of lookup services
         */
        static List<String> getLookupServicesRegisteredInDNS(String serviceName) {
            List<String> servicesList = new ArrayList<>();
            try (DnsLookup dnsLookup = new DnsLookup()) {
                List<String> domains = getDomainSearchList();
                if ( domains.isEmpty() ) {
                    PackageInfo.LOGGER.log(DistcompLevel.THREE, "No domains to search for DNS records");
                }
                for ( String domain : domains ) {
                    String srvLookupName = serviceName + '.' + domain;
                    List<String> srvRecords = dnsLookup.lookupSrvRecords(srvLookupName);
                    for (String srvRecord : srvRecords) {
                        String[] srvFields = srvRecord.split(SPACE_CHAR);
                        // Records that do not split into exactly four space-separated fields are
                        // skipped.
                        if (srvFields.length == 4) {
                            servicesList.add(srvFields[SRV_HOST_INDEX] + ':' + srvFields[SRV_PORT_INDEX]);
                        }
                    }
                }
            } catch ( UnableToCreateDnsLookupContextException e) {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Unable to get Services registered in DNS", e);
            }
            return servicesList;
        }

        /**
         * Starts from the resolver's search list and appends the local host's canonical-name
         * suffix if it is not already present. A name without a dot, or an unresolvable local
         * host, adds nothing.
         */
        private static List<String> getDomainSearchList() {
            List<String> domains = ResolverConfiguration.open().searchlist();
            String domain = null;
            // Also search the domain suffix of the local host's canonical name
            try {
                domain = InetAddress.getLocalHost().getCanonicalHostName();
                int index = domain.indexOf('.');
                domain = index >= 0 ? domain.substring(index + 1) : null;
            } catch (UnknownHostException e) {
                //ignore
            }
            if (domain != null && !domains.contains(domain)) {
                domains.add(domain);
            }
            return domains;
        }

        private final InitialDirContext fContext;

        /**
         * The JNDI DNS provider with a bare "dns:" URL queries the platform's configured DNS
         * servers.
         */
        DnsLookup() throws UnableToCreateDnsLookupContextException {

            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
            env.put(Context.PROVIDER_URL, "dns:");

            try {
                fContext = new InitialDirContext(env);
            } catch ( NamingException e ) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to create DNS lookup context."
                                       + e.toString(true));
                throw new UnableToCreateDnsLookupContextException();
            }
        }

        /**
         * Looks up SRV records for the specified hostname.
         * @param name a hostname for which to find SRV records.
         * @return the SRV records for the specified hostname.  These records
         * are composed of priority, weight, port and target separated by space
         * as is defined for DNS SRV records.
         */
        List<String> lookupSrvRecords(String name) {

            // Simulated records come first, followed by any real ones, and both are returned.
            List<String> srvRecords = new ArrayList<String>();

            //look up directly in DNS handler
            List<String> recordsFromHandler = QE_DNS_ENTRIES.get(name);
            if ( recordsFromHandler != null ) {
                srvRecords.addAll(recordsFromHandler);
            }

            try {
                // Get all the attributes
                Attributes attributes = fContext.getAttributes(name, SRV_ATTRIBS);
                // Walk through each attribute and get the SRV records
                Attribute srvAttr = attributes.get(SRV_ATTRIB);
                for ( int i = 0; srvAttr != null && i < srvAttr.size(); i++ ) {
                    // A single unreadable attribute value is logged and skipped; the other values
                    // are kept.
                    try {
                        // Cast to known constituent type (which is a String)
                        String srvRecord = (String) srvAttr.get(i);
                        // Drop the srvRecord in the list
                        srvRecords.add(srvRecord);
                    } catch ( ClassCastException e ) {
                        // Should never get here, because the type should always match: any failure here is a programming error
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unexpected error casting attribute.", e);
                    } catch ( NamingException e ) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unexpected error casting attribute." + e.toString(true));
                    }
                }
            } catch (NamingException e) {
                // Records collected before the failure, including simulated ones, are still
                // returned.
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Unable to get list of attributes from DNS service" + e.toString(true));
                // Return the SRV records collected so far
            }

            return srvRecords;
        }

        /**
         * Close failures are swallowed so try-with-resources never replaces the lookup's own
         * result.
         */
        @Override
        public void close() {
            try {
                fContext.close();
            } catch (NamingException e) {
                // ignore exception
            }
        }
    }

    private static class UnableToCreateDnsLookupContextException extends Exception {
    }
    
    private static class NoMDCSServiceRecordsFoundException extends Exception {
    }

    ///////////**Testing Hooks**////////////////////////////////////////////////////////////////
    
    /**
     * Add simulated DNS SRV records for testing purposes.
     * @param name name for records.
     * @param records dns simulation records.
     */
    public static void qeAddDnsSrvRecords(String name, String[] records) {
        // Arrays.asList keeps a fixed-size view backed by the caller's array.
        UnicastAccessor.DnsLookup.QE_DNS_ENTRIES.put(name, Arrays.asList(records));
    }

    /**
     * Remove simulated DNS SRV records for testing purposes.
     * @param name name for records.
     */
    public static void qeRemoveDnsSrvRecords(String name) {
        UnicastAccessor.DnsLookup.QE_DNS_ENTRIES.remove(name);
    }

    /**
     * Get lookup services registered in DNS, including simulated records, for testing purposes.
     * @param name service name
     * @return the list of lookup services
     */
    public static List<String> qeGetLookupServicesRegisteredInDNS(String name) {
        return UnicastAccessor.DnsLookup.getLookupServicesRegisteredInDNS(name);
    }

    /**
     * Shows the locators of the shared discoverer, which are those set by the most recently
     * constructed instance.
     */
    @Override
    public String toString() {
        LookupLocatorDiscovery unicastIface = (LookupLocatorDiscovery) UnicastAccessor.sUnicastDiscMgmt;
        LookupLocator[] lookupLocators = unicastIface.getLocators();

        return "UnicastAccessor{" + Arrays.deepToString(lookupLocators) + '}';
    }
}
