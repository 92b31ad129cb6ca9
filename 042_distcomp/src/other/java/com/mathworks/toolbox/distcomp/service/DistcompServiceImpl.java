/*
 * Base for a remotely exported cluster service: the constructor reads the marshalled config and
 * args, builds the persistent service ID and configuration, finds host names and addresses, adds
 * logging handlers, then builds exporter factories and the crypto and trust modules, in that order
 * because each later step reads state set by an earlier one. A subclass then calls
 * exportDistcompService to publish the object and obtain the stub, and registerWithLookupServices
 * to join Jini lookup services. The stub, the exporter and the join manager set by those two calls
 * feed getProxy, getStub and the node info and lookup-service reports. Equality and hashing go
 * only by the persistent service ID.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.auth.TrustModule;
import com.mathworks.toolbox.distcomp.control.ParentWatchdog;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.Identifiable;
import com.mathworks.toolbox.distcomp.logging.DistcompConsoleHandler;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationID;
import java.rmi.server.ExportException;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.discovery.LookupLocatorDiscovery;
import net.jini.export.ProxyAccessor;
import net.jini.id.Uuid;
import net.jini.lookup.JoinManager;
import net.jini.security.BasicProxyPreparer;
import net.jini.security.ProxyPreparer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

public abstract class DistcompServiceImpl implements DistcompServiceRemote,
                                                     Identifiable,
                                                     ProxyAccessor {

    private final PersistentServiceID fPersistentServiceID;

    private String   fHostName;
    private String   fComputerMLType;
    private String[] fAllHostAddresses;

    private DistcompService fStub;

    private String fName;

    private ActivationID fActivationID;

    private ServiceExporterFactory fExporterFactory;
    private ExporterFactory        fNonTrustingExporterFactory;

    private Exporter fServiceExporter;
    private JoinManager fJoinManager;

    private long fStartTime = -1L;

    private Handler fLogHandler;

    //Watchdog to check if parent is alive
    protected ParentWatchdog fParentWatchdog;

    // This is only used for unit tests
    protected boolean fUnitTesting = false;

    protected PersistentServiceConfiguration fServiceConfig;

    private CryptoModule fCryptoModule;
    private TrustModule  fTrustModule;

    /**
     * Filled once by the static initializer below and copied into each instance as its computer
     * type.
     */
    private static String COMPUTERMLTYPE; // Set statically during class initialization

    private static final int  SALT_LENGTH = 32;

    /**
     * Holds the latest salt from createSalt; reads and writes go through copies so callers never
     * share this array.
     */
    private byte[]  fCurrentSalt;

    static {
        /*
         * Determine computerml type.
         */
        if (PlatformInfo.isLinux()) {
            COMPUTERMLTYPE = (PlatformInfo.isLinux64() ? "GLNXA64" : "GLNX86");
        } else if (PlatformInfo.isWindows()) {
            COMPUTERMLTYPE = (PlatformInfo.isWindows64() ? "PCWIN64" : "PCWIN");
        } else if (PlatformInfo.isIntelMac()) {
            COMPUTERMLTYPE = (PlatformInfo.isIntelMac64() ? "MACI64" : "MACI");
        } else if (PlatformInfo.isSolaris64()) {
            COMPUTERMLTYPE = "SOL64";
        } else {
            // An unrecognised platform makes class initialization fail, so no service of this type
            // can be created on that host.
            throw new RuntimeException("Unknown platform.");
        }
    }


    protected DistcompServiceImpl(ActivationID activationID,
                                  MarshalledObject configAndArgs,
                                  String persistenceDir) throws DistcompException {
        //for all services -- restrict jini logging to severe messages
        Logger jini    = Logger.getLogger("net.jini");
        // Both Jini logger trees are cut to SEVERE before any Jini work starts in this JVM.
        Logger jini_tp = Logger.getLogger("com.sun.jini.reggie");
        jini.setLevel(Level.SEVERE);
        jini_tp.setLevel(Level.SEVERE);

        // Starts empty so getSalt returns a zero-length array until createSalt has been called.
        fCurrentSalt = new byte[0];

        fPersistentServiceID = createPersistentServiceID(activationID, configAndArgs, persistenceDir);

        // Unit testing is occurring if no activation id is passed in
        if (activationID == null) {
            // Must be set before initPersistentServiceConfig, which reads fUnitTesting to choose
            // how createConfig reads the args; createPersistentServiceID above tests the null
            // activation ID directly.
            fUnitTesting = true;
        }

        fActivationID = activationID;
        
        try {
            // Parses the marshalled args a second time; outside tests this sets the same system
            // properties again.
            initPersistentServiceConfig(configAndArgs, persistenceDir);
        } catch (ServiceStarterException exception) {
            throw new DistcompException(exception);
        }

        try {
            fHostName = findHostName();
        } catch (NetworkConfigException exception) {
            throw new DistcompException(exception);
        }

        fAllHostAddresses = LocalNetworkInfo.findAllHostAddresses();

        // fServiceConfig is only usable from here on, so every later step that reads configuration
        // depends on the call above.
        fName = fServiceConfig.getServiceName();
        fStartTime = System.currentTimeMillis();

        try {
            // Has to run before getLogLevel is called, since that reads the handler installed
            // here.
            initDistcompLoggerAndHandlers();
        } catch (IOException exception) {
            throw new DistcompException(exception);
        }

        // Must come before initSecurity, which passes the non-trusting exporter factory into the
        // trust module.
        initExporterFactory();

        // Adds the shared secret certificate to the client store only when secure communication is
        // on.
        initCertificateStore();
        initSecurity();

        fParentWatchdog = new ParentWatchdog();
        fComputerMLType = COMPUTERMLTYPE;
    }


    public Uuid getID() {
        return fPersistentServiceID.getServiceID();
    }


    /**
     * Wraps every failure in DistcompException, so the constructor sees a single exception type;
     * configuration and persistence-directory failures are first wrapped in their own starter
     * exceptions.
     */
    private static PersistentServiceID createPersistentServiceID(final ActivationID activationID,
                                                                 final MarshalledObject configAndArgs,
                                                                 final String persistenceDir)
            throws DistcompException {
        try {
            final Configuration configuration = createConfig((activationID == null), configAndArgs);
            return new PersistentServiceID(configuration, persistenceDir);
        } catch (ConfigurationException exception) {
            throw new DistcompException(new ConfigurationFileServiceStarterException(exception));
        } catch (PersistenceDirException exception) {
            throw new DistcompException(new PersistenceDirServiceStarterException(exception));
        } catch (ServiceStarterException exception) {
            throw new DistcompException(exception);
        }
    }


    private void initSecurity() {
        // The crypto module is built first because the trust module below is given it through
        // getCryptoModule.
        fCryptoModule = SecurityModuleProvider.createCryptoModule(getSecurityLevel(),
                                                                  requireWebLicensing(),
                                                                  getSecurityDir());
        fTrustModule = SecurityModuleProvider.createTrustModule(getSecurityLevel(),
                                                                getCryptoModule(),
                                                                getNonTrustingExporterFactory());
    }


    protected boolean requireWebLicensing() {
        return fServiceConfig.requireWebLicensing();
    }


    protected CryptoModule getCryptoModule() {
        return fCryptoModule;
    }


    protected TrustModule getTrustModule() {
        return fTrustModule;
    }

    
    /**
     * Passes the evidence straight to the remote trust module and returns its reply.
     */
    public Object provideEvidence(Object evidence) {
        return getTrustModule().getRemoteTrustModule().provideEvidence(evidence);
    }


    /**
     * Returns a fresh copy, so changes made by a caller do not reach the stored salt.
     */
    protected byte[] getSalt() {
        final byte[] salt = new byte[fCurrentSalt.length];
        System.arraycopy(fCurrentSalt, 0, salt, 0, fCurrentSalt.length);
        return salt;
    }


    private void setSalt(byte[] salt) {
        fCurrentSalt = new byte[salt.length];
        System.arraycopy(salt, 0, fCurrentSalt, 0, salt.length);
    }


    /**
     * Each call replaces the stored salt with a new 32-byte one from the crypto module and returns
     * a copy of it.
     */
    public byte[] createSalt() {
        setSalt(getCryptoModule().createSalt(SALT_LENGTH));
        return getSalt();
    }


    /*
     * See {@link com.mathworks.toolbox.distcomp.service.DistcompService} for
     * documentation of all the public methods below.
     */

    public String[] getAllHostAddresses() {
        return fAllHostAddresses;
    }


    public String getHostName() {
        return fHostName;
    }


    public String getComputerMLType() {
        return fComputerMLType;
    }


    public String getName() {
        return fName;
    }


    public Object getProxy() {
        return fStub;
    }


    public int getLogLevel() {
        // Converts the installed handler's java.util.logging level into the integer scale used by
        // DistcompLevel.
        return DistcompLevel.getValueFromLevel(fLogHandler.getLevel());
    }


    public void setLogLevel(int newLevel) throws RemoteException, MJSException {
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Cluster log level changed for " +
                fName + ". New level: " + newLevel);
        // The new level is stored through the service configuration; the log line above is written
        // at level ZERO.
        fServiceConfig.setLogLevel(newLevel);
    }


    public boolean isUsingSecureCommunication() {
        return fServiceConfig.isUsingSecureCommunication();
    }


    public int getSecurityLevel() {
        return fServiceConfig.getSecurityLevel();
    }


    public String getMatlabRoot() throws RemoteException {
        return fServiceConfig.getMatlabRoot();
    }


    private String getSecurityDir() {
        return fServiceConfig.getSecurityDirectory();
    }


    protected String getPersistentSessionID() {
        return getID().toString();
    }


    protected DistcompService getStub(){
        return fStub;
    }


    /**
     * Closes and removes every handler on the parent logger, including the console and log
     * handlers added during construction, then force-unexports the service and destroys the
     * persistent ID.
     */
    protected void destroyForUnitTests() throws Exception {
        //close and remove all handlers of the parent logger
        Logger logger = PackageInfo.LOGGER.getParent();
        Handler[] handlers = logger.getHandlers();
        for(int i=0;i<handlers.length;i++) {
            handlers[i].close();
            logger.removeHandler(handlers[i]);
        }

        fServiceExporter.unexport(true);
        fPersistentServiceID.destroy();
    }


    protected abstract PersistentServiceConfiguration
            createServiceConfiguration(Configuration config, String persistenceDirVal) throws ConfigurationException, PersistenceDirException;


    /**
     * Registers the service with every configured lookup service. If no
     * lookup locators are configured, lookup services of all groups are
     * discovered instead.
     */
    protected void registerWithLookupServices(DistcompService distcompProxy) throws ServiceStarterException {
        // Unit-test instances never join lookup services, so fJoinManager stays null and
        // getCurrentLookupServices returns an empty list.
        if (!fUnitTesting) {
            try {
                LookupLocator[] lookupLocators = fServiceConfig.getLookupLocators();
                DiscoveryManagement discoveryManagement;
                // A null or empty locator array both fall through to discovery of every group with
                // no fixed locators.
                if (lookupLocators != null && lookupLocators.length > 0) {
                    discoveryManagement = new LookupLocatorDiscovery(lookupLocators);
                } else {
                    discoveryManagement = new LookupDiscoveryManager(DiscoveryGroupManagement.ALL_GROUPS, null, null);
                }

                // Tell lookup services "our" ID, so they don't keep having to
                // tell us.
                ServiceID registrarServiceID = new ServiceID(
                        getID().getMostSignificantBits(),
                        getID().getLeastSignificantBits());

                fJoinManager = new JoinManager(
                        distcompProxy,
                        fServiceConfig.getLookupAttributes(),
                        registrarServiceID,
                        discoveryManagement,
                        null);

            } catch (IOException exception) {
                // Only IOException from starting discovery or joining is caught here.
                throw new ServiceStarterException("Unable to begin lookup service discovery", exception);
            }
        }
    }


    public abstract DistcompService getDistcompProxy();


    /**
     * Needs exportDistcompService to have run first, because the export port is read from
     * fServiceExporter.
     */
    protected void setDistcompServiceNodeInfo(NodeInfo info){
        String[] actualLookupServices = getCurrentLookupServices();
        String[] desiredLookupServices = getLookupServicesInConfiguration();
        // A start time of -1 is reported as a null date.
        Date startDate = ((fStartTime == -1) ? null : new Date(fStartTime));

        info.setNodeInfo(fHostName, fAllHostAddresses, fServiceExporter.getExportPort(), fName,
                            actualLookupServices, desiredLookupServices, startDate);
    }


    private void initExporterFactory() {
        final int minPort = fServiceConfig.getMinExportPort();
        // The export port range is fixed at 1000 ports above the configured minimum; a minimum of
        // 27350 gives 27350 to 28350.
        final int maxPort = minPort + 1000;
        final boolean usingSecureCommunication = fServiceConfig.isUsingSecureCommunication();
        final boolean trustingClients = fServiceConfig.isTrustingClients();
        // The config gives seconds and the factory takes milliseconds, so 30 becomes 30000.
        final int connectTimeout = fServiceConfig.getDefaultRmiClientConnectTimeoutSecs() * 1000;
        fExporterFactory = new ServiceExporterFactory(minPort, maxPort, usingSecureCommunication, trustingClients, connectTimeout);
        // Only when clients are trusted by default is a second factory with trust off built;
        // otherwise both fields point to the same factory.
        if (trustingClients) {
            fNonTrustingExporterFactory = new ServiceExporterFactory(minPort, maxPort, usingSecureCommunication, false, connectTimeout);
        } else {
            // If trust-by-default is off, there is no difference between the exporter factories.
            fNonTrustingExporterFactory = fExporterFactory;
        }
    }


    protected ExporterFactory getExporterFactory() {
        return fExporterFactory;
    }


    protected ExporterFactory getNonTrustingExporterFactory() {
        return fNonTrustingExporterFactory;
    }


    protected void exportDistcompService() throws NetworkConfigException, ServiceExportException {
        // The activatable path needs both an activation ID, which is null in unit tests, and a
        // configuration that asks for it.
        if ((fActivationID != null) && (fServiceConfig.isUsingActivatableExporter())){
            try {
                ProxyPreparer proxyPreparer = new BasicProxyPreparer();
                // The activation ID and the activation system proxy are passed through a default
                // BasicProxyPreparer before the activatable exporter is created.
                fActivationID = (ActivationID) proxyPreparer.prepareProxy(fActivationID);
            } catch (RemoteException exception) {
                throw new ServiceExportException(exception);
            }
            // Also prepare the proxy of the activation system.
            try {
                new BasicProxyPreparer().prepareProxy(ActivationGroup.getSystem());
            } catch (RemoteException ex) {
                throw new ServiceExportException(ex);
            } catch (ActivationException ex) {
                throw new ServiceExportException(ex);
            }
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Using an activatable service exporter with ActivationID: "
                    + fActivationID.toString());
            fServiceExporter = fExporterFactory.createExporter(fActivationID);
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.TWO,  "Using a non-activatable service exporter.");
            fServiceExporter = fExporterFactory.createExporter();
        }
        try {
            // The stub returned here is what getProxy and getStub hand out; before this call both
            // return null.
            fStub = (DistcompService)fServiceExporter.export(this);
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Successfully exported " + serviceTypeForPrinting() +
                    " service on port " + fServiceExporter.getExportPort());
        } catch (ExportException exception) {
            // Any ExportException is reported as an unavailable port and its cause is not kept.
            throw new NetworkConfigException(new PortUnavailableException());
        }
    }


    /**
     * Returns null when secure communication is off, which initCertificateStore takes to mean
     * nothing should be stored.
     */
    public Certificate getSharedSecretCertificate() {
        return (isUsingSecureCommunication() ? SharedSecret.getInstance().getSharedSecretCertificate() : null);
    }


    protected SSLContext createSharedSecretSSLContext() {
        return (isUsingSecureCommunication() ? SharedSecret.getInstance().createServerSSLContext() : null);
    }


    private void initCertificateStore() {
        Certificate certificate = getSharedSecretCertificate();
        if (certificate != null) {
            PackageInfo.LOGGER.info("Adding shared secret to ClientCertificateStore.");
            // Stored under the fixed alias SharedSecret, so a later call replaces any earlier
            // entry with that alias.
            ClientCertificateStore.getInstance().setCertificateEntry("SharedSecret", certificate);
        }
    }


    protected abstract String serviceTypeForPrinting();


    private void initDistcompLoggerAndHandlers() throws IOException {
        // Handlers go on the parent of the package logger so that sibling loggers under the same
        // parent also reach them.
        Logger handlerLogger = PackageInfo.LOGGER.getParent();
        initConsoleHandler(handlerLogger);
        initLogHandler(handlerLogger);
    }


    private void initConsoleHandler(Logger logger) {
        // A console handler is added on every construction; destroyForUnitTests is the only shown
        // code that removes it.
        logger.addHandler(new DistcompConsoleHandler(0));
    }


    private void initLogHandler(Logger logger) {
        fLogHandler = fServiceConfig.getServiceHandler();
        logger.addHandler(fLogHandler);
    }


    protected Collection<File> listLogs() {
        // Lists regular files in the log directory only, since FalseFileFilter stops descent into
        // subdirectories, and leaves out .lck lock files.
        return FileUtils.listFiles(new File(fServiceConfig.getLogDirectory()), new NotFileFilter(
                new SuffixFileFilter(".lck")), FalseFileFilter.FALSE);
    }



    /**
     * Reports the lookup services actually joined as host:port strings; with no join manager the
     * result is empty.
     */
    private String[] getCurrentLookupServices() {
        ServiceRegistrar[] proxies = new ServiceRegistrar[0];
        if (fJoinManager != null){
            proxies = fJoinManager.getJoinSet();
        }

        //Compute set of joined lookup services
        HashSet<String> lookupServicesSet = new HashSet<String>();

        //Add previously discovered lookup services to the set
        for (int i = 0; i < proxies.length; i++) {
            // Registrars that cannot be reached are skipped, so the result can hold fewer entries
            // than the join set.
            try{
                LookupLocator locator = proxies[i].getLocator();
                lookupServicesSet.add(locator.getHost()+":"+locator.getPort());
            }catch(RemoteException exception){
                //ignore. RemoteException thrown when the proxy is not reachable.
            }
        }

        // The HashSet drops duplicate host:port pairs, and the order of the returned array is not
        // defined.
        return lookupServicesSet.toArray(new String[lookupServicesSet.size()]);
    }


    /**
     * Gives the configured lookup locators as a set of host:port strings, for comparison with the
     * joined ones reported by getCurrentLookupServices.
     */
    private String[] getLookupServicesInConfiguration() {
        LookupLocator[] lookupLocators = fServiceConfig.getLookupLocators();

        //Compute each lookup locator string
        HashSet<String> lookupServicesSet = new HashSet<String>();
        for (int i = 0; i < lookupLocators.length; i++) {
            lookupServicesSet.add(lookupLocators[i].getHost()+":"+lookupLocators[i].getPort());
        }
        return lookupServicesSet.toArray(new String[lookupServicesSet.size()]);
    }


    private void initPersistentServiceConfig(MarshalledObject configAndArgs, String persistenceDir)
                                                    throws ServiceStarterException {
        Configuration configuration;
        try {
            configuration = createConfig(fUnitTesting, configAndArgs);
            fServiceConfig = createServiceConfiguration(configuration, persistenceDir);
        } catch (ConfigurationException exception) {
            throw new ConfigurationFileServiceStarterException(exception);
        } catch (PersistenceDirException exception) {
            throw new PersistenceDirServiceStarterException(exception);
        }
    }


    /**
     * In tests all args go to the ConfigurationProvider; otherwise args[0] is the config file path
     * and the rest are property name/value pairs, so {cfgPath, "a", "1", "b", "2"} loads cfgPath
     * and sets a=1 and b=2.
     */
    private static Configuration createConfig(boolean unitTesting,
                                              MarshalledObject configAndArgs) throws ServiceStarterException {
        try {
            final String[] args = (String[]) configAndArgs.get();
            Configuration configuration;
            if (unitTesting) {
                configuration = ConfigurationProvider.getInstance(args);
            } else {
                // The first element in the command line args array is NOT an actual argument to the process.
                // It is the FQN of its config file
                final String configPath = args[0];
                configuration = ConfigurationProvider.getInstance(new String[]{configPath});
                // The remaining args are name/value pairs set as system properties
                for (int i = 1; i < args.length; i += 2) {
                    System.setProperty(args[i], args[i + 1]);
                }
            }
            return configuration;
        } catch (ConfigurationException exception) {
            throw new ConfigurationFileServiceStarterException(exception);
        } catch (IOException exception) {
            throw new ConfigurationFileServiceStarterException(exception);
        } catch (ClassNotFoundException exception) {
            throw new ConfigurationFileServiceStarterException(exception);
        }
    }


    private String findHostName() throws NetworkConfigException {
        return LocalNetworkInfo.findHostName();
    }


    /**
     * Any Identifiable with the same ID counts as equal, even one of another class, which keeps
     * equals consistent with hashCode below.
     */
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        }

        if (obj instanceof Identifiable) {
            Identifiable other = (Identifiable) obj;
            return getID().equals(other.getID());
        } else{
            return false;
        }
    }


    public int hashCode() {
        return getID().hashCode();
    }

}
