/*
 * Publishes a DiscoveryInfo describing this host to Jini lookup services when the activation
 * system constructs the object. The constructor reads the configuration named by the first
 * activation data string and takes the lookup port from it. It builds the DiscoveryInfo from
 * configuration entries, the local host name and version constants, then hands it to a JoinManager
 * for registration. A random UUID generated per instance serves as both the DiscoveryInfo ID and
 * the Jini ServiceID, so the two match. Configuration and startup failures are rethrown as
 * DistcompException.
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
import java.util.UUID;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryManagement;
import net.jini.export.ProxyAccessor;
import net.jini.lookup.JoinManager;

public final class DiscoveryImpl implements ProxyAccessor {
    private static final String DISCOVERY_CONFIG = "com.mathworks.toolbox.distcomp.mjs.discovery";

    /**
     * Random per instance, so each construction registers under a new identity.
     */
    private final UUID fServiceID = UUID.randomUUID();
    private final int fLookupPort;
    private JoinManager fJoinManager;

    public DiscoveryImpl(ActivationID activationID, MarshalledObject<String[]> data)
            throws DistcompException {
        try {
            Configuration config = parseConfig(data);
            // Must be assigned before createDiscoveryInfo, which reads fLookupPort to build the
            // lookup URL.
            fLookupPort = (Integer) config.getEntry(DISCOVERY_CONFIG, "lookupPort", int.class);
            DiscoveryInfo discoveryInfo = createDiscoveryInfo(config);
            registerWithLookupServices(config, fLookupPort, discoveryInfo);
        } catch (ServiceStarterException | ConfigurationException e) {
            throw new DistcompException(e);
        }
    }

    private Configuration parseConfig(MarshalledObject<String[]> data)
            throws ServiceStarterException {
        try {
            String configFile = data.get()[0];
            Configuration config = ConfigurationProvider.getInstance(new String[]{configFile});
            return config;
        } catch (ConfigurationException | IOException | ClassNotFoundException e) {
            throw new ConfigurationFileServiceStarterException(e);
        }
    }

    private DiscoveryInfo createDiscoveryInfo(Configuration config)
            throws ServiceStarterException {
        try {
            String name = (String) config.getEntry(DISCOVERY_CONFIG, "serviceName", String.class);
            String hostName = LocalNetworkInfo.findHostName();
            // For example, host node1 and lookup port 27350 give node1:27350.
            String lookupURL = hostName + ":" + fLookupPort;
            int versionNum = Version.VERSION_NUM;
            String release = Version.getReleaseStringFromNumber(versionNum);
            // Hard-coded here, independent of the minimum compatible release string taken from
            // Version on the next line.
            int minimumCompatibleVersionNum = 23;
            String minimumCompatibleRelease = Version.MINIMUM_COMPATIBLE_VERSION_STRING;
            // Stored as a string and parsed; a non-numeric value throws NumberFormatException,
            // which neither this catch nor the constructor's handles.
            int securityLevel = Integer.parseInt((String) config.getEntry(DISCOVERY_CONFIG,
                    "securityLevel", String.class));
            boolean requireClientCertificate = (Boolean) config.getEntry(DISCOVERY_CONFIG,
                    "requireClientCertificate", boolean.class);
            DiscoveryInfo discoveryInfo = new DiscoveryInfo(fServiceID, name, hostName, lookupURL,
                    versionNum, release, securityLevel, requireClientCertificate,
                    minimumCompatibleVersionNum, minimumCompatibleRelease, Collections.emptyMap());
            return discoveryInfo;
        } catch (ConfigurationException e) {
            throw new ConfigurationFileServiceStarterException(e);
        }
    }

    private void registerWithLookupServices(Configuration config, int lookupPort,
            DiscoveryInfo discoveryInfo)
            throws ServiceStarterException, ConfigurationException {
        try {
            DiscoveryManagement discoveryManagement = LookupHelper.createDiscoveryManagement(
                    LookupHelper.getLookupLocators(config, DISCOVERY_CONFIG, lookupPort));
            // Uses the same 128 bits as fServiceID, so the Jini registration ID equals the
            // DiscoveryInfo ID.
            ServiceID serviceID = new ServiceID(
                    fServiceID.getMostSignificantBits(), fServiceID.getLeastSignificantBits());
            // The DiscoveryInfo itself is the registered service object, with no attribute entries
            // and null for the lease renewal manager argument.
            fJoinManager = new JoinManager(discoveryInfo, null, serviceID, discoveryManagement,
                    null);
        } catch (IOException e) {
            // A failure to start lookup discovery is reported with a specific message resource,
            // keeping the IOException as the cause.
            throw new ServiceStarterException(new mjs.LookupServiceDiscoveryNotStarted(), e);
        }
    }

    /**
     * Returns a new empty marker object on each call, not the DiscoveryInfo.
     */
    @Override
    public Object getProxy() {
        return new DiscoveryRemote();
    }

    /**
     * Serializable Remote type with no members, used only as the proxy returned above.
     */
    public static final class DiscoveryRemote implements Serializable, Remote {
        private static final long serialVersionUID = 1L;
    }
}
