/*
 * Abstract server-side base for a remote service. It turns startup data into a service
 * configuration, records the host's identity, attaches log handlers and answers the common remote
 * queries. Construction runs createConfig first, which parses the Jini Configuration, initializes
 * the message system and asks the subclass for its configuration. initDistcompServiceImpl then
 * fills in host names, addresses, start time, handlers, the shared-secret certificate and the
 * watchdog. Each public query records an incoming-call metric and delegates to a protected doGet
 * hook that subclasses may override. initSecurity reads the non-trusting exporter factory at call
 * time, so the order of setNonTrustingExporterFactory and initSecurity decides what the trust
 * module receives.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.toolbox.distcomp.control.ParentWatchdog;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.TrustModule;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompConsoleHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.activation.ActivationID;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.export.ProxyAccessor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

/**
 * Base class for all Distcomp server RMI services.
 */
abstract public class DistcompServiceImpl 
    implements DistcompServiceRemote, Identifiable, ProxyAccessor {
    
    /**
     * Set only on the activation constructor path; null there when the service was started without
     * RMI activation, and never set by the other constructor.
     */
    private ActivationID fActivationID;
    /**
     * Parsed from the startup data by createConfig; stays null when the constructor taking a ready
     * DistcompServiceConfiguration is used.
     */
    private Configuration fConfiguration;
    private String fHostName;
    private String fComputerMLType;
    private String[] fAllHostAddresses;
    private String fName;
    /**
     * Returned by getProxy; null until setProxyAccessorStub is called.
     */
    private DistcompService fProxyAccessorStub; 
    private ExporterFactory fNonTrustingExporterFactory;
    /**
     * -1 marks "not yet initialized"; setDistcompServiceNodeInfo turns that into a null start
     * Date.
     */
    private long fStartTime = -1;
    /**
     * Supplied by the service configuration; doGetLogLevel reads its level, so it is non-null only
     * after initDistcompServiceImpl has run.
     */
    private Handler fLogHandler;
    private ParentWatchdog fParentWatchdog;
    protected DistcompServiceConfiguration fServiceConfig;
    private CryptoModuleProvider fTransferCryptoModule;
    private TrustModule fTrustModule;
    
    /**
     * Computed once at class load; on a platform getComputerType does not recognize, its
     * RuntimeException makes class initialization fail, so no instance can be built.
     */
    private static final String COMPUTERMLTYPE = getComputerType();
    
    static {
        // We reduce the logging for some jini components
        // that related to the Discovery protocol.
        Logger jiniLogger = Logger.getLogger("net.jini");
        Logger reggieLogger = Logger.getLogger("com.sun.jini.reggie");
        // Child loggers with no level of their own inherit from these, so the whole net.jini and
        // com.sun.jini.reggie trees are limited to SEVERE.
        jiniLogger.setLevel(Level.SEVERE);
        reggieLogger.setLevel(Level.SEVERE);
    }
    
    /**
     * On this path fActivationID and fConfiguration are never assigned and stay null.
     */
    protected DistcompServiceImpl(DistcompServiceConfiguration serviceConfig)
        throws DistcompException {

       initDistcompServiceImpl(serviceConfig);
    }
    
    protected DistcompServiceImpl(ActivationID activationID,
                                  MarshalledObject<?> data, 
                                  String name) throws DistcompException {
        
        // The ServiceConfiguration must be set to a real instance here. activationID == null implies that
        // the service is not activated. 
        DistcompServiceConfiguration serviceConfig = createConfig(activationID, data, name);
        initDistcompServiceImpl(serviceConfig);
    }
    
    /**
     * Steps run in a fixed order. The activation id is stored, then the Configuration is parsed,
     * then the message system is initialized from the "matlabroot" entry of component name, and
     * only then is the subclass configuration built. Any ServiceStarterException or
     * ConfigurationException leaves as a DistcompException.
     */
    private DistcompServiceConfiguration createConfig(ActivationID activationID,
                                                      MarshalledObject<?> data,
                                                      String name)
            throws DistcompException {
        
        fActivationID = activationID;
        
        DistcompServiceConfiguration serviceConfig;
        
        boolean isNonActivated = (activationID == null);
        
        try {
            fConfiguration = createConfig(isNonActivated,  data);
            
            // The ServiceConfiguration relies on some messages which are localized. We must initialize 
            // the XMLMessageSystem before attempting to create the ServiceConfiguration
            try {
                // getEntry throws ConfigurationException when the component has no "matlabroot"
                // entry or it cannot be read as a String.
                XMLMessageSystem.initializeXMLMessageSystem(
                        (String) fConfiguration.getEntry(name, "matlabroot", String.class));
            } catch (ConfigurationException ce) {
                throw new DistcompException(ce);
            }
            
            serviceConfig = initPersistentServiceConfig(name);
        } catch (ServiceStarterException sse) {
            throw new DistcompException(sse);
        }
        
        return serviceConfig;
    }
    
    /**
     * fServiceConfig is assigned first because the service name, the log handler and the
     * certificate check all read it. A failed host lookup or handler setup throws
     * DistcompException before the later steps run, so the start time, handlers and watchdog stay
     * unset.
     */
    void initDistcompServiceImpl(DistcompServiceConfiguration serviceConfig)
        throws DistcompException {
        
        fServiceConfig = serviceConfig;
        try {
            fHostName = findHostName();
        } catch (NetworkConfigException nce) {
            throw new DistcompException(nce);
        }
        fAllHostAddresses = LocalNetworkInfo.findAllHostAddresses();        
        fName = fServiceConfig.getServiceName();
        
        fStartTime = System.currentTimeMillis();
        
        try {
            initDistcompLoggerAndHandlers();
        } catch (IOException ioe) {
            throw new DistcompException(ioe);
        }
            
        initCertificateStore();
        
        fParentWatchdog = new ParentWatchdog();
        
        fComputerMLType = COMPUTERMLTYPE;
    }

    protected ActivationID getActivationID() {
        return fActivationID;
    }
    
    protected Configuration getConfiguration() {
        return fConfiguration;
    }

    protected void setProxyAccessorStub(DistcompService proxyAccessorStub) {
        fProxyAccessorStub = proxyAccessorStub;
    }

    public Object getProxy() {
        return fProxyAccessorStub;
    }

    protected final void initSecurity() throws CryptoException {
        fTransferCryptoModule = SecurityModuleProvider.createTransferCryptoModule(getSecurityDir());
        fTrustModule = SecurityModuleProvider.createTrustModule(doGetSecurityLevel(), getTransferCryptoModule(),
                getNonTrustingExporterFactory());
    }

    protected boolean requireWebLicensing() {
        return fServiceConfig.requireWebLicensing();
    }

    public CryptoModuleProvider getTransferCryptoModule() {
        return fTransferCryptoModule;
    }

    protected TrustModule getTrustModule() {
        return fTrustModule;
    }

    /**
     * Precondition: initSecurity has run, since getTrustModule returns null before that and this
     * call would throw NullPointerException.
     */
    public Object provideEvidence(final Object requestObject) {
        JobManagerMetrics.recordIncomingNetworkCall("provideEvidence");
        return getTrustModule().getRemoteTrustModule().provideEvidence(requestObject);
    }

    public byte[] createSalt() {
        JobManagerMetrics.recordIncomingNetworkCall("createSalt");
        return getTrustModule().createSalt(32);
    }

    /**
     * Pattern for the public remote queries: record the call name in the metrics, then return the
     * protected hook's value so subclasses can override the answer without losing the metric.
     */
    public String[] getAllHostAddresses() {
        JobManagerMetrics.recordIncomingNetworkCall("getAllHostAddresses");
        
        return doGetAllHostAddresses();
    }

    protected String[] doGetAllHostAddresses() {
        return fAllHostAddresses;
    }
    
    public String getHostName() {
        JobManagerMetrics.recordIncomingNetworkCall("getHostName");

        return doGetHostName();
    }
    
    protected String doGetHostName() {
        return fHostName;
    }
    
    public String getComputerMLType() {
        JobManagerMetrics.recordIncomingNetworkCall("getComputerMLType");

        return doGetComputerMLType();
    }
    
    protected String doGetComputerMLType() {
        return fComputerMLType;
    }
    
    public String getName() {
        JobManagerMetrics.recordIncomingNetworkCall("getName");
        
        return doGetName();
    }

    protected String doGetName() {
        return fName;
    }
    
    public int getLogLevel() {
        JobManagerMetrics.recordIncomingNetworkCall("getLogLevel");
        
        return doGetLogLevel();
    }
    
    /**
     * Converts the handler's java.util.logging Level to the integer scale used on the remote
     * interface.
     */
    protected int doGetLogLevel() {
        return DistcompLevel.getValueFromLevel(fLogHandler.getLevel());
    }
    
    /**
     * Only the configuration is updated here. getLogLevel reads the level back from fLogHandler,
     * not from the configuration, and no incoming-call metric is recorded.
     */
    public void setLogLevel(int logLevel) throws MJSException {
        fServiceConfig.setLogLevel(logLevel);
    }
    
    public boolean isUsingSecureCommunication() {
        JobManagerMetrics.recordIncomingNetworkCall("isUsingSecureCommunication");

        return doIsUsingSecureCommunication();
    }
    
    protected boolean doIsUsingSecureCommunication() {
        return fServiceConfig.isUsingSecureCommunication();
    }
    
    public int getSecurityLevel() {
        JobManagerMetrics.recordIncomingNetworkCall("getSecurityLevel");
        
        return doGetSecurityLevel();
    }
    
    protected int doGetSecurityLevel() {
        return fServiceConfig.getSecurityLevel();
    }

    public String getMatlabRoot() {
        JobManagerMetrics.recordIncomingNetworkCall("getMatlabRoot");

        return doGetMatlabRoot();
    }

    protected String doGetMatlabRoot() {
        return fServiceConfig.getMatlabRoot();
    }

    protected String getSecurityDir() {
        return fServiceConfig.getSecurityDirectory();
    }
    
    /**
     * Closes and detaches every handler on the parent of the package logger, which includes the
     * console and service handlers added during initialization.
     */
    protected void destroyForUnitTests() throws Exception {
        Logger logger = PackageInfo.LOGGER.getParent();
        Handler[] handlers = logger.getHandlers();
        
        for (Handler h : handlers) {
            h.close();
            logger.removeHandler(h);            
        }
    }
    
    abstract protected PersistentDistcompServiceConfiguration createServiceConfiguration(
                                                 Configuration config, String name)
       throws ConfigurationException, PersistenceDirException, ServiceStarterException;

    /**
     * Information common to all Distcomp services. Subclasses *must* keep these values consistent
     * with the overrides handling the corresponding Distcomp APIs.
     */
    protected void setDistcompServiceNodeInfo(NodeInfo nodeInfo) {
        // Example: fStartTime of -1 gives a null start time, and any other value becomes a Date at
        // that many milliseconds since the epoch.
        Date startTime = fStartTime == -1 ? null : new Date(fStartTime);
        
        nodeInfo.setNodeInfo(fHostName, fAllHostAddresses, getExportPorts(), fName, startTime);
    }
    
    abstract public List<Integer> getExportPorts();
    
    /**
     * Hook for providing a normal exporter. 
     */
    abstract protected ExporterFactory getExporterFactory();
    
    /**
     * Used to provide an exporter that does not trust the remote client.
     */
    protected ExporterFactory getNonTrustingExporterFactory() {
        return fNonTrustingExporterFactory;
    }
    
    protected void setNonTrustingExporterFactory(ExporterFactory factory) {
        fNonTrustingExporterFactory = factory;
    }
    
    public Certificate getSharedSecretCertificate() {
        // Null when secure communication is off; initCertificateStore relies on that null to skip
        // registration.
        return doIsUsingSecureCommunication() ?  SharedSecret.getInstance().getSharedSecretCertificate() : null;
    }

    protected SSLContext createSharedSecretSSLContext() {
        return doIsUsingSecureCommunication() ? SharedSecret.getInstance().createServerSSLContext() : null;
    }

    /**
     * Adds the certificate to the process-wide client store under alias "SharedSecret", and does
     * so only when secure communication is on.
     */
    private void initCertificateStore() {
        Certificate sharedSecret = getSharedSecretCertificate();
        
        if (sharedSecret != null) {
            PackageInfo.LOGGER.info("Adding shared secret to ClientCertificateStore.");
            ClientCertificateStore.getInstance().setCertificateEntry("SharedSecret", sharedSecret);
        }
    }
    
    /**
     * Builds the string type for printing and logging.
     */
    abstract protected String serviceTypeForPrinting();

    /**
     * Handlers are added to the parent of the package logger, so records from every logger under
     * that parent which propagate upward reach the console and the service log. The console
     * handler is added before the service handler.
     */
    private void initDistcompLoggerAndHandlers() throws IOException {
        Logger logger = PackageInfo.LOGGER.getParent();
       
        initConsoleHandler(logger);
        initLogHandler(logger);
    }

    private void initConsoleHandler(Logger logger) {
        logger.addHandler(new DistcompConsoleHandler(0));
    }

    private void initLogHandler(Logger logger) {
        fLogHandler = fServiceConfig.getServiceHandler();
        
        logger.addHandler(fLogHandler);        
    }
    
    /**
     * Returns a collection of all non-lock files in the log directory.
     */
    protected Collection<File> listLogs() {
        File logDir = new File(fServiceConfig.getLogDirectory());
        
        // FalseFileFilter as the directory filter stops recursion, so only files directly inside
        // the log directory are listed. Any file ending in ".lck" is excluded.
        return FileUtils.listFiles(logDir, new NotFileFilter(new SuffixFileFilter(".lck")), FalseFileFilter.FALSE);
    }
    
    /**
     * Wraps the subclass's two checked exceptions in ServiceStarterException subtypes so the
     * caller has a single type to catch.
     */
    private PersistentDistcompServiceConfiguration initPersistentServiceConfig(
                                                                String name) 
       throws ServiceStarterException {
        
        try {
            return createServiceConfiguration(fConfiguration, name);
        } catch (ConfigurationException ce) {
            throw new ConfigurationFileServiceStarterException(ce);
        } catch (PersistenceDirException pe) {
            throw new PersistenceDirServiceStarterException(pe);
        }
    }

    /**
     * data.get() deserializes the payload as a String[]. When not activated, the whole array is
     * passed to ConfigurationProvider as its options. When activated, element 0 alone locates the
     * config file and the rest are name/value property pairs.
     */
    private static Configuration createConfig(boolean nonActivated, 
                                              MarshalledObject<?> data) 
            throws ServiceStarterException {
        try {
            String[] configData = (String[]) data.get();
            
            Configuration configuration;
            
            if (nonActivated) {
                configuration = ConfigurationProvider.getInstance(configData);
            } else {
                // Look through configData passed by the RMI activation mechanism. configData[0]
                // contains the URL to the config file. All of the remaining configData is represented
                // as pairs of system properties that should be added to the system properties.
                String fileUrl = configData[0];
                configuration = ConfigurationProvider.getInstance(new String[] { fileUrl });
                
                // If there are any system properties passed then continue adding them.
                for (int i = 1; i < configData.length; i += 2) {
                    // Example: {url, "a", "1", "b", "2"} loads url, then sets a=1 (i=1) and b=2
                    // (i=3); the loop stops at i=5.
                    System.setProperty(configData[i], configData[i + 1]);
                }
            }
            
            return configuration;
        } catch (ConfigurationException ce) {
            // All three failure kinds, bad configuration, unreadable payload and missing class
            // during deserialization, become the same ConfigurationFileServiceStarterException.
            throw new ConfigurationFileServiceStarterException(ce);
        } catch (IOException ce) {
            throw new ConfigurationFileServiceStarterException(ce);
        } catch (ClassNotFoundException ce) {
            throw new ConfigurationFileServiceStarterException(ce);
        }
    }
    
    private String findHostName() throws NetworkConfigException {
        return LocalNetworkInfo.findHostName();
    }
    
    /**
     * Checks Linux, then Windows, then Intel Mac, all 64-bit, and returns a fixed type code for
     * the first match. Any other platform throws, with OS name, version and architecture in the
     * message.
     */
    public static String getComputerType() {
        if (PlatformInfo.isLinux64()) {
            return "GLNXA64";
        } else if (PlatformInfo.isWindows64()) {
            return "PCWIN64";
        } else if (PlatformInfo.isIntelMac64()) {
            return "MACI64";
        } else {
            throw new RuntimeException(String.format("Unsupported platform: %s %s %s",
                                       System.getProperty("os.name"), System.getProperty("os.version"),
                                       System.getProperty("os.arch")));
        }
    }
    
    /**
     * Equality and hashCode depend only on getID, which subclasses supply, so two objects with the
     * same ID are equal whether they are service implementations or proxies.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof Identifiable) {
            Identifiable bi = (Identifiable) obj;
            return getID().equals(bi.getID());
        } else {
            return false;
        }
    }

    public int hashCode() {
        return getID().hashCode();
    }
}
