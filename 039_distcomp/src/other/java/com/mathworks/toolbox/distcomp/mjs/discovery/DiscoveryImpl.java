/*
 * Runs at activation: it gives the service a random UUID and loads a Jini configuration from the
 * file named by the first activation argument. It reads the lookup port and builds a DiscoveryInfo
 * holding the service name, host, lookup URL, version data and security level. It then registers
 * that DiscoveryInfo with lookup services through a JoinManager whose ServiceID uses the same UUID
 * bits. The constructor must assign the UUID and the port before building the DiscoveryInfo,
 * because createDiscoveryInfo reads both fields. The proxy handed out by getProxy is an empty
 * serializable marker.
 */
package com.mathworks.toolbox.distcomp.mjs.discovery;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.service.LookupHelper;
import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.distcomp.util.Version;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.activation.ActivationID;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryManagement;
import net.jini.export.ProxyAccessor;
import net.jini.lookup.JoinManager;

public final class DiscoveryImpl implements ProxyAccessor
{
    /**
     * Component name under which every configuration entry in this class is looked up, and which
     * is passed to LookupHelper to find lookup locators.
     */
    private static final String DISCOVERY_CONFIG = "com.mathworks.toolbox.distcomp.mjs.discovery";
    
    /**
     * Generated once per instance; it becomes both the DiscoveryInfo id and the lookup ServiceID.
     */
    private final UUID fServiceID;
    private final int fLookupPort;
    private JoinManager fJoinManager;

    public DiscoveryImpl(ActivationID aid, MarshalledObject<String[]> configArgs)
        throws com.mathworks.toolbox.distcomp.mjs.DistcompException
    {
        fServiceID = UUID.randomUUID();
        try {
            final Configuration config = parseConfig(configArgs);
            // Must run before createDiscoveryInfo on the next line, which builds the lookup URL
            // from this field rather than from a parameter.
            fLookupPort = (int) config.getEntry(DISCOVERY_CONFIG,
                    "lookupPort", int.class);
            registerWithLookupServices(config, fLookupPort,
                    createDiscoveryInfo(config));
        }
        catch (ServiceStarterException | ConfigurationException e) {
            // Configuration-file failures arrive here as ServiceStarterException subclasses and
            // are rewrapped together with missing-entry errors as a single DistcompException.
            throw new DistcompException(e);
        }
    }
    
    /**
     * Creates a JINI configuration object from the configuration file named by the first element
     * of {@code configArgs}.
     *
     * @param configArgs additional arguments to the activation group.
     * @throws ConfigurationFileServiceStarterException If the configuration file cannot be found or is invalid.
     */
    private Configuration parseConfig(MarshalledObject<String[]> configArgs) throws ServiceStarterException {
        try {
            // Only the first activation argument is used and any further elements are ignored; an
            // empty array throws ArrayIndexOutOfBoundsException, which this catch does not handle.
            final String[] emptyArray = new String[] { configArgs.get()[0] };
            return ConfigurationProvider.getInstance(emptyArray);
        }
        catch (ConfigurationException | IOException | ClassNotFoundException e) {
            throw new ConfigurationFileServiceStarterException(e);
        }
    }
    
    /**
     * Builds the {@link DiscoveryInfo} describing this service from the {@link Configuration}.
     */
    private DiscoveryInfo createDiscoveryInfo(Configuration config) throws ServiceStarterException {
        try
        {
            final String serviceName = (String)config.getEntry(DISCOVERY_CONFIG, "serviceName", String.class);
            final String hostName = LocalNetworkInfo.findHostName();
            // For example, host "node1" and port 27350 give "node1:27350".
            final String lookupURL = hostName + ":" + fLookupPort;
            // The version number is fixed here rather than read from configuration, and the
            // release string is derived from it by Version.
            final int version = 24;
            final String release = Version.getReleaseStringFromNumber(version);
            // The minimum compatible number is a literal, while its release string comes from a
            // separate Version constant rather than being derived from this number.
            final int minimumCompatibleVersion = 23;
            final String minimumCompatibleRelease = Version.MINIMUM_COMPATIBLE_VERSION_STRING;
            // The entry is read as a String and parsed, so a non-numeric value throws
            // NumberFormatException, which escapes the constructor without being wrapped.
            final int securityLevel = Integer.parseInt((String)config.getEntry(DISCOVERY_CONFIG, "securityLevel", String.class));
            
            // No extra key/value data is published; DiscoveryInfo copies this map, so it being
            // immutable is harmless.
            Map<String, String> additionalInfo = Collections.emptyMap();
            
            return new DiscoveryInfo(fServiceID, serviceName, hostName, lookupURL, version, release, securityLevel, minimumCompatibleVersion, minimumCompatibleRelease, additionalInfo);

        }
        catch (ConfigurationException e)
        {
            throw new ConfigurationFileServiceStarterException(e);
        }

    }

    private void registerWithLookupServices(Configuration config, int lookupPort, DiscoveryInfo discoveryInfo)
        throws ServiceStarterException, ConfigurationException
    {
        try
        {
            final LookupLocator[] lookupLocators = LookupHelper.getLookupLocators(config, DISCOVERY_CONFIG, lookupPort);
            final DiscoveryManagement discoveryMgmt = LookupHelper.createDiscoveryManagement(lookupLocators);
            // Copies the UUID's 128 bits so that lookup services index the registration under the
            // same id that DiscoveryInfo reports.
            final ServiceID serviceID = new ServiceID(fServiceID.getMostSignificantBits(), fServiceID.getLeastSignificantBits());
            // The DiscoveryInfo is registered as the service object, with no attributes.
            fJoinManager = new JoinManager(discoveryInfo, null, serviceID, discoveryMgmt, null);
        }
        catch (IOException e)
        {
            // IOException from building locators or discovery, or from starting the JoinManager,
            // becomes a startup failure with a localized message; ConfigurationException passes
            // through to the constructor.
            throw new ServiceStarterException(new mjs.LookupServiceDiscoveryNotStarted(),
                    e);
        }
    }


    @Override
    public Object getProxy() {
        // A new, stateless marker is returned on every call.
        return new DiscoveryRemote();
    }
    

    /**
     * It has no members of its own; its only role is to be an object that is both Serializable and
     * Remote.
     */
    public static final class DiscoveryRemote implements Serializable, Remote {
        private static final long serialVersionUID = 1L;
    }
}
