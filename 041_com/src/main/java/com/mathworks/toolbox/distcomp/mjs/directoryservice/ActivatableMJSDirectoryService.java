/*
 * Starts a directory service when the activation system constructs this object, reading every
 * setting from a configuration file whose path is the first string in the activation data. The
 * constructor parses that configuration, attaches a console log handler at the configured level,
 * builds and starts the directory service, and then creates a multicast SRV publisher if multicast
 * is enabled. If creating the publisher fails, the running directory service is stopped before the
 * error propagates, so a failed construction does not leave it running. Configuration errors are
 * rethrown as ConfigurationFileServiceStarterException.
 */
package com.mathworks.toolbox.distcomp.mjs.directoryservice;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.distcomp.spf.MulticastSRVPublisher;
import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompConsoleHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.spf.directoryservice.DirectoryService;
import com.mathworks.toolbox.parallel.spf.endpoint.BindEndpoint;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.activation.ActivationID;
import java.util.logging.Level;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.export.ProxyAccessor;

/**
 * Activatable service that starts a directory service and, if multicast is enabled,
 * publishes the host name and base port via mDNS as a multicast SRV record.
 */
public final class ActivatableMJSDirectoryService implements ProxyAccessor {
    /**
     * Component name under which every entry below is looked up in the configuration.
     */
    private static final String CONFIG_PREFIX = "com.mathworks.toolbox.distcomp.mjs.directoryservice";
    private static final String BIND_AND_PUBLISH_TIMEOUT = "bindAndPublishTimeout";
    private static final String EXCHANGE_PORT = "exchangePort";
    private static final String HOST_NAME = "hostName";
    private static final String BASE_PORT = "basePort";
    private static final String MULTICAST_ENABLED = "multicastEnabled";
    private static final String LOG_DIRECTORY = "logDirectory";
    private static final String LOG_FILE = "logfile";
    private static final String MAX_LOG_FILE_SIZE_BYTES = "maxLogFileSizeBytes";
    private static final String MAX_NUM_LOG_FILES = "maxNumLogFiles";
    private static final String LOG_LEVEL = "logLevel";

    /**
     * Set once in the constructor and started there; it is stopped only if creating the publisher
     * fails.
     */
    private final DirectoryService fDirectoryService;
    /**
     * Null when multicast is disabled in the configuration.
     */
    private final MulticastSRVPublisher fMulticastPublisher;

    /**
     * Construct the directory service object for the specified activation identifier and data.
     */
    public ActivatableMJSDirectoryService(ActivationID id, MarshalledObject<String[]> data) throws ServiceStarterException {
        // Called outside the try, so its ServiceStarterException reaches the caller unwrapped.
        Configuration config = parseConfig(data);
        try {
            // The same integer level drives both the console handler and the root logger's Level,
            // which is mapped through DistcompLevel.
            int logLevel = (Integer) config.getEntry(CONFIG_PREFIX, LOG_LEVEL, int.class);
            DistcompConsoleHandler con = new DistcompConsoleHandler(logLevel);
            java.util.logging.Logger logger = RootLog.LOG;
            logger.addHandler(con);
            logger.setLevel(DistcompLevel.getLevelFromValue(logLevel));
            fDirectoryService = createFromArguments(config);
            if (fDirectoryService != null) {
                fDirectoryService.start();
            }
            // Publisher creation is guarded separately because the directory service is already
            // running here, so a ConfigurationException or a runtime failure, such as a
            // non-numeric base port, stops it first.
            try {
                fMulticastPublisher = createMulticastPublisher(config);
            } catch (ConfigurationException | RuntimeException e) {
                if (fDirectoryService != null) {
                    fDirectoryService.stop();
                }
                // A ConfigurationException rethrown here is then wrapped by the outer catch, while
                // a RuntimeException passes through unwrapped.
                throw e;
            }
        } catch (ConfigurationException e) {
            throw new ConfigurationFileServiceStarterException(e);
        }
    }

    /**
     * Create the directory service using properties in the Configuration.
     */
    private static DirectoryService createFromArguments(Configuration config) throws ConfigurationException {
        // The exchange port is stored as a string and parsed here, so a non-numeric value throws
        // NumberFormatException before the service exists and nothing needs stopping.
        final BindEndpoint endpoint = DirectoryService.createLookupBindEndpoint(
                Integer.parseInt((String) config.getEntry(CONFIG_PREFIX, EXCHANGE_PORT, String.class)));

        final long bindAndPublishTimeoutSeconds = (Long) config.getEntry(CONFIG_PREFIX,
                BIND_AND_PUBLISH_TIMEOUT, long.class);

        final String logDirectory = (String) config.getEntry(CONFIG_PREFIX, LOG_DIRECTORY, String.class);
        final String logFile = (String) config.getEntry(CONFIG_PREFIX, LOG_FILE, String.class);
        final long maxLogFileSizeBytes = (Long) config.getEntry(CONFIG_PREFIX,
                MAX_LOG_FILE_SIZE_BYTES, long.class);
        final int maxNumLogFiles = (Integer) config.getEntry(CONFIG_PREFIX, MAX_NUM_LOG_FILES, int.class);
        final int logLevel = (Integer) config.getEntry(CONFIG_PREFIX, LOG_LEVEL, int.class);

        // Joins the directory and file name, e.g. logDirectory /var/log and logfile ds.log give
        // /var/log/ds.log.
        File file = new File(logDirectory, logFile);
        return new DirectoryService(endpoint, bindAndPublishTimeoutSeconds, file,
                maxLogFileSizeBytes, maxNumLogFiles, logLevel);
    }

    private static MulticastSRVPublisher createMulticastPublisher(Configuration config) throws ConfigurationException {
        final boolean multicastEnabled = (Boolean) config.getEntry(CONFIG_PREFIX, MULTICAST_ENABLED,
                boolean.class);

        // Host name and base port are read only when multicast is enabled, so a configuration with
        // multicast off need not define them.
        if (multicastEnabled) {
            final String hostName = (String) config.getEntry(CONFIG_PREFIX, HOST_NAME, String.class);
            final int basePort = Integer.parseInt((String) config.getEntry(CONFIG_PREFIX, BASE_PORT,
                    String.class));

            Logger.LOGGER.log(Level.CONFIG, "Multicast discovery is enabled. Publishing host: " + hostName + ", port: "
                            + basePort + ", via mDNS.");
            return MulticastSRVPublisher.create(hostName, basePort);
        } else {
            Logger.LOGGER.log(Level.CONFIG, "Multicast discovery is not enabled");
            return null;
        }
    }

    /**
     * Extract configuration data from a marshalled String array.
     */
    private Configuration parseConfig(MarshalledObject<String[]> data) throws ServiceStarterException {
        try {
            // Only the first element of the marshalled array is used as the configuration file
            // path; an empty array throws ArrayIndexOutOfBoundsException, which this catch does
            // not handle.
            String configFile = data.get()[0];
            Configuration config = ConfigurationProvider.getInstance(new String[]{configFile});
            return config;
        } catch (ConfigurationException | IOException | ClassNotFoundException e) {
            throw new ConfigurationFileServiceStarterException(e);
        }
    }

    /**
     * Returns a fresh empty marker object on each call, reported as this service's proxy; it
     * carries no state.
     */
    @Override
    public Object getProxy() {
        return new MJSDirectoryServiceRemote();
    }

    /**
     * Serializable Remote type with no members, used only as the proxy returned above.
     */
    public static final class MJSDirectoryServiceRemote implements Serializable, Remote {
        private static final long serialVersionUID = 1L;
    }
}
