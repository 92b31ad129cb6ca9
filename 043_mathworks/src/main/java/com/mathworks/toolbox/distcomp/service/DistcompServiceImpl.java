/*
 * Base class for remotely exported distcomp services. The constructor builds a Jini configuration
 * from the start arguments and derives a persistent service ID from it. It then sets up host
 * information, console and file logging, and the crypto and trust modules, all from the service
 * configuration. Subclasses later call exportDistcompService to get the stub and
 * registerWithLookupServices to advertise it through a JoinManager. A null activation ID turns on
 * unit-testing mode, which uses an in-memory configuration, exports over plain JRMP instead of
 * activation, and skips lookup registration.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.auth.TrustModule;
import com.mathworks.toolbox.distcomp.control.ParentWatchdog;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompUnique;
import com.mathworks.toolbox.distcomp.logging.DistcompConsoleHandler;
import com.mathworks.toolbox.distcomp.logging.DistcompFileHandler;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;
import com.mathworks.toolbox.distcomp.util.KeyStoreException;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;

import java.io.File;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationID;
import java.rmi.server.ExportException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashSet;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationFile;
import net.jini.config.ConfigurationProvider;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.discovery.LookupLocatorDiscovery;
import net.jini.export.Exporter;
import net.jini.export.ProxyAccessor;
import net.jini.id.Uuid;
import net.jini.lookup.JoinManager;
import net.jini.security.BasicProxyPreparer;

public abstract class DistcompServiceImpl extends DistcompUnique implements
        DistcompServiceRemote, ProxyAccessor {

    /**
     * Static, so it is shared by all instances in the JVM. createAndGetServiceID sets it on each
     * construction, and getPersistentSessionID and destroyForUnitTests read it.
     */
    private static PersistentServiceID sServiceID;

    private String fHostName;
    private String[] fAllHostAddresses;
    /**
     * The stub returned by the exporter. It stays null until exportDistcompService succeeds, so
     * getProxy and getStub return null before then.
     */
    private DistcompService fStub;
    private String fName;
    private ActivationID fActivationID;
    /**
     * Set only in unit-testing mode; destroyForUnitTests unexports through it.
     */
    private Exporter fUnitTestExporter;
    /**
     * Stays null in unit-testing mode and before registration; getCurrentLookupServices then
     * reports no lookup services.
     */
    private JoinManager fJoinManager;

    /**
     * -1 marks an unset start time, which setDistcompServiceNodeInfo reports as a null date.
     */
    private long fStartTime = -1;
    /**
     * The log file handler. getLogLevel and setLogLevel read and change only this handler's level,
     * never the console handler's.
     */
    private Handler fLogHandler;

    protected ParentWatchdog fParentWatchdog;

    protected boolean fUnitTesting = false;
    protected PersistentServiceConfiguration fServiceConfig;

    private CryptoModule fCryptoModule;
    private TrustModule fTrustModule;

    // Constructor
    //---------------------------------------------------
    protected DistcompServiceImpl(ActivationID activationID,
                                  MarshalledObject serviceArgs,
                                  String name /* may be null */)
            throws DistcompException {

        // The ID is computed in a static helper because it is the argument to the superclass
        // constructor, which runs before any instance field of this class is set.
        super(createAndGetServiceID(activationID, serviceArgs, name));

        // Only let severe messages through the loggers used by Jini
        Logger jiniLogger =  Logger.getLogger("net.jini");
        Logger reggieLogger = Logger.getLogger("com.sun.jini.reggie");
        jiniLogger.setLevel(Level.SEVERE);
        reggieLogger.setLevel(Level.SEVERE);

        // This is a bit of a hack. During unit testing, we bypass activation, so the activation
        // ID is set to null.
        if (activationID == null) {
            // Must be set before initPersistentServiceConfig, which passes it to createConfig to
            // choose between the in-memory configuration and the configuration file.
            fUnitTesting = true;
        }

        fActivationID = activationID;
        // Must run before the lines below. The service name, log directory, log level, security
        // level and security directory all come from fServiceConfig.
        initPersistentServiceConfig(serviceArgs, name);
        fHostName = findHostName();
        fAllHostAddresses = LocalNetworkInfo.findAllHostAddresses();
        fName = fServiceConfig.getServiceName();
        fStartTime = System.currentTimeMillis();

        // Runs after fName is set, because the log file name includes the service name.
        initDistcompLoggerAndHandlers();
        // Inside initSecurity the crypto module is created first, because the trust module is
        // built from it.
        initSecurity();

        fParentWatchdog = new ParentWatchdog();
    }

    /**
     * Builds the configuration here only to create the persistent ID; initPersistentServiceConfig
     * builds it a second time for the service configuration. Configuration failures and
     * persistence-directory failures become DistcompExceptions, each with its own starter-specific
     * cause.
     */
    private static Uuid createAndGetServiceID(ActivationID activationID,
                                              MarshalledObject serviceArgs,
                                              String name)
            throws DistcompException {
        try {
            Configuration config = createConfig(activationID == null,
                                                serviceArgs,
                                                name);
            sServiceID = new PersistentServiceID(config, name);
            return sServiceID.getServiceID();
        } catch (ConfigurationException e) {
            throw new DistcompException(new ConfigurationFileServiceStarterException(e));
        } catch (PersistenceDirException e) {
            throw new DistcompException(new PersistenceDirServiceStarterException(e));
        }
    }

    private void initSecurity() {
        fCryptoModule = SecurityModuleProvider.createCryptoModule(getSecurityLevel(), getSecurityDir());
        fTrustModule = SecurityModuleProvider.createTrustModule(getSecurityLevel(), fCryptoModule);
    }

    protected CryptoModule getCryptoModule() {
        return fCryptoModule;
    }

    protected TrustModule getTrustModule() {
        return fTrustModule;
    }

    /**
     * Answers a remote caller's evidence by delegating to the remote side of the trust module
     * built in initSecurity.
     */
    public Object provideEvidence(Object evidence) throws RemoteException {
        return getTrustModule().getRemoteTrustModule().provideEvidence(evidence);
    }

    /*
     * Methods from Service
     * --------------------------------------------------------
     */
    public String[] getAllHostAddresses() throws RemoteException {
        return fAllHostAddresses;
    }

    public String getHostName() throws RemoteException {
        return fHostName;
    }

    public String getName() throws RemoteException {
        return fName;
    }

    public Object getProxy() {
        return fStub;
    }

    public int getLogLevel() throws RemoteException {
        // Converts the handler's java.util.logging Level to the integer scale of DistcompLevel.
        return DistcompLevel.getValueFromLevel(fLogHandler.getLevel());
    }

    public void setLogLevel(int value) throws RemoteException {
        // Maps the integer back to a Level, so callers use the same scale that getLogLevel
        // returns.
        Level level = DistcompLevel.getLevelFromValue(value);
        fLogHandler.setLevel(level);
    }

    public boolean isUsingSecureCommunication() {
        return DistcompExporter.isUsingSecureCommunication();
    }

    public int getSecurityLevel() {
        return fServiceConfig.getSecurityLevel();
    }

    public String getMatlabRoot() {
        // Read from a system property on every call, so it reflects properties set at start-up,
        // including those createConfig copies from the start arguments.
        return System.getProperty("com.mathworks.toolbox.distcomp.matlabroot");
    }

    public void prepareForShutdown() throws RemoteException {
        // Preparing for shutdown here means disposing of the service.
        dispose();
    }
    
    private String getSecurityDir() {
        return fServiceConfig.getSecurityDirectory();
    }

    /*
     * Protected methods
     * --------------------------------------------------------
     */
    protected String getPersistentSessionID() {
        // Uses the static persistent ID, so all services in one JVM report the same session ID.
        return sServiceID.getServiceID().toString();
    }

    protected DistcompService getStub() {
        return fStub;
    }

    /**
     * Meant for unit-testing mode only, since it unexports through fUnitTestExporter, which is set
     * only there. It closes and removes every handler on the parent of the package logger, the
     * logger that received the console and file handlers. It then force-unexports the object and
     * destroys the persistent ID.
     */
    protected void destroyForUnitTests() {

        // Clean up all of our loggers
        Logger logger = PackageInfo.LOGGER.getParent();
        Handler[] handlers = logger.getHandlers();

        for (int i = 0; i < handlers.length; i++) {
            handlers[i].close();
            logger.removeHandler(handlers[i]);
        }

        // true forces the unexport even if calls are still in progress.
        fUnitTestExporter.unexport(true);
        sServiceID.destroy();
    }

    protected abstract PersistentServiceConfiguration createServiceConfiguration(Configuration config, String name)
            throws ConfigurationException, PersistenceDirException;

    /**
     * Does nothing in unit-testing mode. It uses the configured lookup locators when there are
     * any; otherwise it discovers all groups. The JoinManager registers the proxy under a
     * ServiceID built from the two 64-bit halves of fUuid, so the lookup ID carries the same UUID
     * value. An IOException while setting up discovery becomes a ServiceStarterException.
     */
    protected void registerWithLookupServices(DistcompService proxy) throws DistcompException {
        if (!fUnitTesting) {
            try {
                // Find any Jini lookup services defined in the service configuration.
                // If none, then just use all lookup services that can be found.
                LookupLocator[] locators = fServiceConfig.getLookupLocators();
                DiscoveryManagement discoveryManager = null;
                if (locators != null && locators.length > 0) {
                    discoveryManager =
                            new LookupLocatorDiscovery(locators);
                } else {
                    // Use all lookup services found
                    discoveryManager =
                            new LookupDiscoveryManager(DiscoveryGroupManagement.ALL_GROUPS,
                                                       null, // locators
                                                       null);
                }
                fJoinManager = new JoinManager(proxy,
                                               fServiceConfig.getLookupAttributes(),
                                               new ServiceID(fUuid.getMostSignificantBits(),
                                                             fUuid.getLeastSignificantBits()),
                                               discoveryManager, // DiscoveryManagement
                                               null);
            } catch (IOException e) {
                throw new DistcompException(new ServiceStarterException(e));
            }
        }
    }

    public abstract DistcompService getDistcompProxy();

    protected void setDistcompServiceNodeInfo(NodeInfo nodeInfo) {
        String[] currLookups = getCurrentLookupServices();
        String[] configLookups = getLookupServicesInConfiguration();
        // The process-wide port recorded in ExportConfigInfo, or -1 if none has been set.
        int exportPort = ExportConfigInfo.getPort();
        // Converts the millisecond start time to a Date, or gives null while it is still unset.
        Date startTime = (fStartTime == -1) ? null : new Date(fStartTime);

        nodeInfo.setNodeInfo(fHostName, fAllHostAddresses, exportPort,
                             fName, currLookups, configLookups, startTime);
    }

    /**
     * Exports this object and stores the stub. With activation, the activation ID and the
     * activation system first pass through a BasicProxyPreparer, and an activatable exporter is
     * used. In unit testing a JRMP exporter is used instead. Both get the configured minimum port
     * and 65535 as bounds. A GeneralSecurityException anywhere in the export failure's cause chain
     * becomes a KeyStoreException; any other export failure is reported as an unavailable port.
     */
    protected void exportDistcompService() throws DistcompException {
        int minPort = fServiceConfig.getMinExportPort();
        int maxPort = 65535;

        Exporter exporter;
        if (!fUnitTesting) {
            try {
                fActivationID = (ActivationID) new BasicProxyPreparer().prepareProxy(fActivationID);
                new BasicProxyPreparer().prepareProxy(ActivationGroup.getSystem());
            } catch (RemoteException e) {
                throw new DistcompException(new ServiceExportException(e));
            } catch (ActivationException e) {
                throw new DistcompException(new ServiceExportException(e));
            }
            exporter = new DistcompActivatableExporter(minPort, maxPort, fActivationID);
        } else {
            fUnitTestExporter = ServerExporter.createJrmpExporter(minPort, maxPort);
            exporter = fUnitTestExporter;
        }

        try {
            fStub = (DistcompService) exporter.export(this);
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Successfully exported " +
                    serviceTypeForPrinting() + " service on port " +
                    ExportConfigInfo.getPort());
        } catch (ExportException e) {
            // Example: exportOnPort wraps a GeneralSecurityException in an ExportException, so the
            // search finds it one level down and a KeyStoreException is thrown.
            Throwable generalSecurityException = getCauseIfCausedByClass(e, GeneralSecurityException.class);
            if (generalSecurityException == null) {
                throw new DistcompException(new NetworkConfigException(new PortUnavailableException(e)));
            } else {
                throw new DistcompException(new KeyStoreException(generalSecurityException));
            }
        }

        // Checks that the port recorded in ExportConfigInfo is not below the configured minimum
        // export port.
        assert (ExportConfigInfo.getPort() >= minPort) :
                "ExportConfigInfo.getPort() = " + ExportConfigInfo.getPort() + " and " +
                "minPort = " + minPort;
    }

    /**
     * Walks the cause chain starting below the given throwable, so the throwable itself is never
     * matched. Returns the first cause that is an instance of targetClass or a subclass of it, or
     * null when the chain ends.
     */
    private static Throwable getCauseIfCausedByClass(Throwable throwable, Class<?> targetClass) {
        Throwable cause = throwable.getCause();
        while (cause != null) {
            Class<?> clazz = cause.getClass();
            if (targetClass.isAssignableFrom(clazz)) {
                return cause;
            }
            cause = cause.getCause();
        }

        return null;
    }

    protected abstract String serviceTypeForPrinting();

    private void initDistcompLoggerAndHandlers() throws DistcompException {

        // Handlers go on the parent of the package logger, so every logger below that parent
        // shares the console output and the file log.
        Logger logger = PackageInfo.LOGGER.getParent();

        // Add the console handler and the log file handler.
        initConsoleHandler(logger);
        initLogHandler(logger);
    }

    private void initConsoleHandler(Logger logger) {
        logger.addHandler(new DistcompConsoleHandler(0));
    }

    private void initLogHandler(Logger logger) throws DistcompException {
        try {
            String logDir = fServiceConfig.getLogDirectory();
            // Example: service type T and name N give the file T_N.log in the configured log
            // directory.
            String logFileName = logDir + File.separator + serviceTypeForPrinting() +
                    "_" + fName + ".log";

            // Append to any existing log file.
            boolean append = true;

            int logLevel = fServiceConfig.getLogLevel();

            fLogHandler = new DistcompFileHandler(logFileName, append, logLevel);
        } catch (IOException ioe) {
            // An IOException while opening the file stops construction with a DistcompException.
            throw new DistcompException(ioe);
        }

        logger.addHandler(fLogHandler);
    }

    /**
     * Reports the registrars the JoinManager is currently joined to as host:port strings. The
     * HashSet removes duplicates and does not keep any order. The result is empty in unit testing
     * or before registration.
     */
    private String[] getCurrentLookupServices() {

        // Initiate an empty set in case there are no current join managers
        ServiceRegistrar[] registrars = new ServiceRegistrar[0];
        if (fJoinManager != null) {
            registrars = fJoinManager.getJoinSet();
        }

        HashSet locatorSet = new HashSet();
        for (int i = 0; i < registrars.length; i++) {
            try {
                LookupLocator locator = registrars[i].getLocator();
                String locatorStr = locator.getHost() + ":" + locator.getPort();
                locatorSet.add(locatorStr);
            } catch (RemoteException re) {
                // Registrars that cannot be reached are left out.
            }
        }

        return (String[]) locatorSet.toArray(new String[locatorSet.size()]);
    }

    /**
     * Gives the locators from the configuration in the same host:port form, with duplicates
     * removed.
     */
    private String[] getLookupServicesInConfiguration() {

        // Add each lookup service defined in the configuration
        LookupLocator[] locators = fServiceConfig.getLookupLocators();
        HashSet locatorSet = new HashSet();
        for (int i = 0; i < locators.length; i++) {
            String locatorStr = locators[i].getHost() + ":" + locators[i].getPort();
            locatorSet.add(locatorStr);
        }

        return (String[]) locatorSet.toArray(new String[locatorSet.size()]);
    }

    /**
     * Stores the configuration object that the subclass creates in fServiceConfig. Failures map to
     * starter exceptions the same way as in createAndGetServiceID.
     */
    private void initPersistentServiceConfig(MarshalledObject serviceArgs, String name)
            throws DistcompException {
        try {
            Configuration config = createConfig(fUnitTesting, serviceArgs, name);

            fServiceConfig = createServiceConfiguration(config, name);
        } catch (ConfigurationException ce) {
            throw new DistcompException(new ConfigurationFileServiceStarterException(ce));
        } catch (PersistenceDirException pde) {
            throw new DistcompException(new PersistenceDirServiceStarterException(pde));
        }
    }

    /**
     * serviceArgs must unmarshal to a String array. In unit testing its first element is a
     * directory; otherwise it is the configuration file name.
     */
    private static Configuration createConfig(boolean unitTesting, MarshalledObject serviceArgs, String name)
            throws DistcompException {
        Configuration config = null;
        try {
            // Convert the service start arguments (which is a String []) to a Configuration
            String[] args = (String[]) serviceArgs.get();

            if (unitTesting) {
                // Create an empty configuration with overrides supplied in args[0].
                // This is only done for unit testing so setting a log dir is expected.
                // This shouldn't actually be used during real production running of the code.
                config = new ConfigurationFile(new String[]{
                        "-",                                        // Args required for empty config file
                        name + ".persistenceDirectory=\"" + args[0] + "\"",
                        name + ".logDirectory=\"" + args[0] + "\""
                });
            } else {
                // We will always supply a configuration file
                String configFileName = args[0];

                config = ConfigurationProvider.getInstance(new String[]{configFileName});

                // Any remaining args are property key/value pairs; add them to the system properties.
                for (int i = 1; i < args.length; i += 2) {
                    System.setProperty(args[i], args[i + 1]);
                }
            }
        } catch (ConfigurationException ce) {
            throw new DistcompException(new ConfigurationFileServiceStarterException(ce));
        } catch (IOException ioe) {
            throw new DistcompException(new ConfigurationFileServiceStarterException(ioe));
        } catch (ClassNotFoundException cnfe) {
            throw new DistcompException(new ConfigurationFileServiceStarterException(cnfe));
        }
        return config;
    }

    /**
     * Only in unit testing does it first set java.rmi.server.hostname, the host name RMI places in
     * exported stubs. It then returns the looked-up host name, and a network configuration error
     * becomes a DistcompException.
     */
    private String findHostName() throws DistcompException {
        // Set our local hostname property used by Jini to the local hostname if we are
        // in unit testing mode.
        try {
            if (fUnitTesting) {
                System.setProperty("java.rmi.server.hostname", LocalNetworkInfo.findComputerHostName());
            }

            return LocalNetworkInfo.findHostName();
        } catch (NetworkConfigException e) {
            throw new DistcompException(e);
        }
    }

    // === DistcompActivatableExporter
    // ================================================================
    private static class DistcompActivatableExporter extends DistcompExporter {
        private final ActivationID fActivationID;
        private Remote fExportedImpl;

        DistcompActivatableExporter(int minPort, int maxPort,
                                    ActivationID activationID) {
            super(minPort, maxPort);

            fActivationID = activationID;
        }

        @Override
        protected Remote exportOnPort(Remote impl, int port)
                throws ExportException {
            Remote stub = null;
            try {
                stub = Activatable.exportObject(impl,
                                                fActivationID,
                                                port,
                                                getRMIClientSocketFactory(),
                                                getRMIServerSocketFactory());
                // Recorded only after a successful export, so unexport can tell whether anything
                // was exported.
                fExportedImpl = impl;
            } catch (RemoteException e) {
                // Both failure types keep their cause, which exportDistcompService searches for a
                // GeneralSecurityException.
                throw new ExportException("Failed to export Activatable object on port", e);
            } catch (GeneralSecurityException e) {
                throw new ExportException("Failed to export Activatable object on port", e);
            }
            return stub;
        }

        /**
         * Throws IllegalStateException if no export succeeded or the RMI runtime no longer knows
         * the object. Otherwise it returns the result of Activatable.unexportObject, which is
         * false when the unexport is not forced and calls are still pending.
         */
        public boolean unexport(boolean forceStopType) {
            if (fExportedImpl == null) {
                throw new IllegalStateException("Object has not been exported with this Exporter");
            }
            try {
                return Activatable.unexportObject(fExportedImpl, forceStopType);
            } catch (NoSuchObjectException e) {
                throw new IllegalStateException("Object has not been exported with this Exporter", e);
            }
        }
    }
    // ================================================================
}
