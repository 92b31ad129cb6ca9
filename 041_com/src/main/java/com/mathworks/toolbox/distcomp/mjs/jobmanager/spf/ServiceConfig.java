/*
 * Collects what the job manager advertises about itself. The framework, host name and service name
 * are kept for building the SPFService. The constructor flattens every setting, plus the
 * framework's bind port and TLS flags, into a string map held by the nested ServiceMetadata.
 * getMetadata hands that map out read-only, and the job manager service adds each entry as
 * discovery info. Two assertions check that the security settings agree, but only when assertions
 * are enabled.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerPropertyName;
import com.mathworks.toolbox.distcomp.spf.SPFFramework;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class ServiceConfig parses and wraps the properties that constitute discovery info for the
 * MDCS Job Manager.
 */
public final class ServiceConfig {

    /**
     * Used by the job manager service to create its SPFService, and also the source of the port
     * and both TLS flags.
     */
    private final SPFFramework fFramework;
    private final String fServiceName;
    private final String fConnectHostname;
    private final int    fPort;
    private final ServiceMetadata fServiceMetadata;

    /**
     * Construct a ServiceConfig instance from a set of properties.
     */
    public ServiceConfig(final SPFFramework framework,
                         final String connectHostname,
                         final String serviceName,
                         final String sessionID,
                         final String adminUserName,
                         final int securityLevel,
                         final String release,
                         final int versionNum,
                         final String minimumCompatibleRelease,
                         final int minimumCompatibleVersionNum,
                         final boolean requireClientCertificate,
                         final String serverSigningCA) {

        fFramework = framework;
        fServiceName = serviceName;
        fConnectHostname = connectHostname;
        // The port is not a constructor argument; it is always the framework's bind port.
        fPort = framework.getBindPort();

        // TLS and mutual TLS are read from the framework rather than passed in, so the published
        // flags come from the same framework the service is built on.
        final boolean isTLSRequired = framework.usesTLS();
        final boolean isMutualTLSRequired = framework.verifiesTLSPeer();

        // Mutual TLS without TLS is rejected; for example, usesTLS false with verifiesTLSPeer true
        // fails here. Like the next check, this runs only with assertions enabled. Otherwise the
        // flags are published as they are.
        assert !isMutualTLSRequired || isTLSRequired : "Cannot set mutual TLS unless TLS is enabled";
        // When client certificates are required, no server signing CA may be passed;
        // requireClientCertificate true with a non-null CA trips this.
        assert !requireClientCertificate || serverSigningCA == null : "Server signing certificate should not be published when in untrusting mode";

        // Built once here; all fields are final and nothing in the class writes to the map after
        // construction.
        fServiceMetadata = new ServiceMetadata(fConnectHostname,
                                               serviceName,
                                               fPort,
                                               sessionID,
                                               adminUserName,
                                               securityLevel,
                                               release,
                                               versionNum,
                                               minimumCompatibleRelease,
                                               minimumCompatibleVersionNum,
                                               requireClientCertificate,
                                               isTLSRequired,
                                               isMutualTLSRequired,
                                               serverSigningCA);
    }

    /**
     * Package-private like the other getters, so only code in this package reads the config.
     */
    SPFFramework getFramework() {
        return fFramework;
    }

    /**
     * Gets the name of this service.
     */
    String getServiceName() {
        return fServiceName;
    }

    /**
     * Gets the hostname.
     * @return Hostname of the service.
     */
    String getHostName() {
        return fConnectHostname;
    }

    /**
     * Gets the port number for the service.
     * @return The port number.
     */
    int getPort() {
        return fPort;
    }

    /**
     * Gets Job Manager meta-data.
     */
    Map<String, String> getMetadata() {
        // Returns a read-only view of the metadata map; callers cannot add, change or remove
        // entries.
        return fServiceMetadata.getMetaData();
    }

    /**
     * Holds the advertised key-value pairs, with every value stored as a string.
     */
    private static final class ServiceMetadata {

        /**
         * The host name and name keys come from JobManagerPropertyName; the remaining keys are
         * literal strings.
         */
        private static final String SERVICE_HOST_NAME_KEY = JobManagerPropertyName.HOST_NAME.getPropertyName();
        private static final String SERVICE_NAME_KEY = JobManagerPropertyName.NAME.getPropertyName();
        private static final String SERVICE_PORT_KEY = "Port";
        private static final String SERVICE_SESSION_ID_KEY= "SessionID";
        private static final String SERVICE_ADMIN_USERNAME_KEY = "AdminUsername";
        private static final String SERVICE_SECURITY_LEVEL_KEY = "SecurityLevel";
        private static final String SERVICE_RELEASE = "Release";
        private static final String SERVICE_VERSION_NUM = "VersionNum";
        private static final String SERVICE_MINIMUM_COMPATIBLE_RELEASE = "MinimumCompatibleRelease";
        private static final String SERVICE_MINIMUM_COMPATIBLE_VERSION_NUM = "MinimumCompatibleVersionNum";
        private static final String SERVICE_REQUIRE_CLIENT_CERTIFICATE = "RequireClientCertificate";
        private static final String SERVICE_IS_TLS_COMMUNICATION = "IsTLSCommunication";
        private static final String SERVICE_IS_MUTUAL_TLS_COMMUNICATION = "IsMutualTLSCommunication";
        private static final String SERVICE_SIGNING_CA = "ServerSigningCA";

        private final Map<String, String> fMetadata = new HashMap<>();

        private ServiceMetadata(final String hostName,
                                final String name,
                                final int port,
                                final String sessionID,
                                final String adminUserName,
                                final int securityLevel,
                                final String release,
                                final int versionNum,
                                final String minimumCompatibleRelease,
                                final int minimumCompatibleVersionNum,
                                final boolean requireClientCertificate,
                                final boolean isTLSCommunication,
                                final boolean isMutualTLSCommunication,
                                final String serverSigningCA) {
            // Null arguments other than serverSigningCA are stored as null values, since HashMap
            // accepts them.
            fMetadata.put(SERVICE_HOST_NAME_KEY, hostName);
            fMetadata.put(SERVICE_NAME_KEY, name);
            // Numbers become decimal strings, for example port 27350 becomes "27350"; booleans
            // below become "true" or "false".
            fMetadata.put(SERVICE_PORT_KEY, Integer.toString(port));
            fMetadata.put(SERVICE_SESSION_ID_KEY, sessionID);
            fMetadata.put(SERVICE_ADMIN_USERNAME_KEY, adminUserName);
            fMetadata.put(SERVICE_SECURITY_LEVEL_KEY, Integer.toString(securityLevel));
            fMetadata.put(SERVICE_RELEASE, release);
            fMetadata.put(SERVICE_VERSION_NUM, Integer.toString(versionNum));
            fMetadata.put(SERVICE_MINIMUM_COMPATIBLE_RELEASE, minimumCompatibleRelease);
            fMetadata.put(SERVICE_MINIMUM_COMPATIBLE_VERSION_NUM, Integer.toString(minimumCompatibleVersionNum));
            fMetadata.put(SERVICE_REQUIRE_CLIENT_CERTIFICATE, Boolean.toString(requireClientCertificate));
            fMetadata.put(SERVICE_IS_TLS_COMMUNICATION, Boolean.toString(isTLSCommunication));
            fMetadata.put(SERVICE_IS_MUTUAL_TLS_COMMUNICATION, Boolean.toString(isMutualTLSCommunication));

            // The CA key is present only when a CA is given, so a missing key, not a null value,
            // means there is none.
            if (serverSigningCA != null) {
                fMetadata.put(SERVICE_SIGNING_CA, serverSigningCA);
            }
        }

        Map<String, String> getMetaData() {
            return Collections.unmodifiableMap(fMetadata);
        }
    }
}
