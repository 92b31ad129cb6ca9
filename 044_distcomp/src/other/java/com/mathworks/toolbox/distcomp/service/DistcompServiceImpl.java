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
import com.mathworks.toolbox.distcomp.util.FatalKeystoreException;
import com.mathworks.toolbox.distcomp.util.KeystoreLoadException;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationID;
import java.rmi.server.ExportException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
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

/**
 * Base for a distributed computing service. It reads its configuration, owns the service log
 * handler, the security modules and the current salt, exports itself through an exporter from the
 * configured port range, and joins Jini lookup services unless it was started without an
 * activation ID.
 */
public abstract class DistcompServiceImpl extends DistcompUnique implements DistcompServiceRemote, ProxyAccessor
{
    /**
     * Static, so there is one per JVM. Each construction overwrites it, and getPersistentSessionID
     * and destroyForUnitTests act on the most recently created instance's ID.
     */
    private static PersistentServiceID sServiceID;

    /** Name of host (without domain name) on which service is executing. */
    private String fHostName;
    
    /** All addresses of this host. */
    private String[] fAllHostAddresses;

    /** Exported stub of this service. */
    private DistcompService fStub;

    /** Name of this service. */
    private String fName;

    private ActivationID fActivationID;

    private ServiceExporterFactory fExporterFactory;
    private ExporterFactory fNonTrustingExporterFactory;
    private Exporter fServiceExporter;

    /** For registering self with Jini Lookup Service. */
    private JoinManager fJoinManager;

    /** Time (in milliseconds since midnight, January 1, 1970 UTC) service was started. */
    private long fStartTime = -1L;

    /** Handler writing the service log file. */
    private Handler fLogHandler;

    protected ParentWatchdog fParentWatchdog;
    
    /** <tt>true</tt> if running under a unit test. */
    protected boolean fUnitTesting;

    protected PersistentServiceConfiguration fServiceConfig;

    private CryptoModule fCryptoModule;
    private TrustModule fTrustModule;
    
    private byte[] fCurrentSalt;
    private final static int SALT_LENGTH = 32;
    
    /**
     * Create a new {@code DistcompServiceImpl}.
     * @param activationID
     *        Used when service is started by rmid.
     *        If service started directly, should be null.
     * @param mo
     *        Configuration command line arguments for this service.
     * @param configFile
     *        Name of configuration file to use.
     */
    protected DistcompServiceImpl(ActivationID activationID, MarshalledObject mo, String configFile) throws DistcompException
    {
        // The ID must exist before super() runs, so it is built in a static method. The
        // configuration is therefore parsed twice, here and again in initPersistentServiceConfig.
        super(createAndGetServiceID(activationID, mo, configFile));
        
        // Only log severe Jini messages.
        Logger jiniLogger = Logger.getLogger("net.jini");
        Logger reggieLogger = Logger.getLogger("com.sun.jini.reggie");
        jiniLogger.setLevel(Level.SEVERE);
        reggieLogger.setLevel(Level.SEVERE);

        // Before createSalt is first called, getSalt returns a zero-length array rather than
        // failing.
        fCurrentSalt = new byte[0];
        
        // A null activation ID means the service was started directly. It is treated as a unit
        // test: all arguments go to the configuration provider and lookup registration is skipped.
        fUnitTesting = (activationID == null);
        fActivationID = activationID;

        try {
            // Everything below reads fServiceConfig, so this must come first.
            initPersistentServiceConfig(mo, configFile);
        } catch (ServiceStarterException sse) {
            throw new DistcompException(sse);
        }

        try {
            fHostName = findHostName();
        } catch (NetworkConfigException nce) {
            throw new DistcompException(nce);
        }
        fAllHostAddresses = LocalNetworkInfo.findAllHostAddresses();
        fName = fServiceConfig.getServiceName();
        // The field stays -1 until here; setDistcompServiceNodeInfo reports -1 as a null start
        // time.
        fStartTime = System.currentTimeMillis();

        try {
            // This sets fLogHandler, which getLogLevel and setLogLevel dereference.
            initDistcompLoggerAndHandlers();
        } catch (IOException ie) {
            throw new DistcompException(ie);
        }

        // This must precede initSecurity, which hands the non-trusting factory to the trust
        // module.
        initExporterFactory();

        // This may throw FatalSecurityException or FatalKeystoreException. They are unchecked and
        // leave the constructor without being wrapped in DistcompException.
        initCertificateStore();
        // Needs the security level and directory from fServiceConfig and the non-trusting exporter
        // factory.
        initSecurity();

        fParentWatchdog = new ParentWatchdog();
    }

    /**
     * Create a new persistent SessionID and get the UUID of this service.
     */
    private static Uuid createAndGetServiceID(ActivationID activationID, MarshalledObject mo, String configFile) throws DistcompException
    {
        // Unit-test mode is decided the same way as in the constructor: a null activation ID.
        try {
            Configuration config = createConfig(activationID == null, mo);
            sServiceID = new PersistentServiceID(config, configFile);
            return sServiceID.getServiceID();
        } catch (ConfigurationException ex) {
            throw new DistcompException(new ConfigurationFileServiceStarterException(ex));
        } catch (PersistenceDirException pde) {
            throw new DistcompException(new PersistenceDirServiceStarterException(pde));
        } catch (ServiceStarterException sse) {
            throw new DistcompException(sse);
        }
    }

    /**
     * Creates a new {@code CryptoModule} and a {@code TrustModule}
     * for this service.
     */
    private void initSecurity(){
        fCryptoModule = 
                SecurityModuleProvider.createCryptoModule(
                getSecurityLevel(), getSecurityDir());
        
        fTrustModule = 
                SecurityModuleProvider.createTrustModule(
                getSecurityLevel(), getCryptoModule(), getNonTrustingExporterFactory());
    }
    
    
    /**
     * @return <tt>CryptoModule</tt> set for this server.
     */
    protected CryptoModule getCryptoModule(){
        return fCryptoModule;
    }
    
    /**
     * @return <tt>TrustModule</tt> set for this server.
     */
    protected TrustModule getTrustModule(){
        return fTrustModule;
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public Object provideEvidence(Object evidence)
    {
        return getTrustModule().getRemoteTrustModule().provideEvidence(evidence);
    }
    
    /**
     * @return Returns a copy of the current salt of this service.
     */
    protected byte[] getSalt(){
        // Returns a copy, so callers cannot change the stored salt.
        byte[] saltCopy = new byte[fCurrentSalt.length];
        System.arraycopy(fCurrentSalt, 0, saltCopy, 0, fCurrentSalt.length);
        return saltCopy;
    }
    
    /**
     * Sets the current salt for this service.
     * @param currentSalt <tt>byte</tt> array that will be set as the 
     * current salt.
     */
    private void setSalt(byte[] currentSalt){
        // The salt is stored as a copy, so later changes to the caller's array do not affect it.
        fCurrentSalt = new byte[currentSalt.length];
        System.arraycopy(currentSalt, 0, fCurrentSalt, 0, currentSalt.length);
    }
    
    /**
     * Sets the current salt for the current {@code CryptoModule}.
     */
    public byte[] createSalt()
    {
        CryptoModule cryptoModule = getCryptoModule();
        // Every call replaces the stored salt with a fresh 32-byte one and returns a copy of it.
        setSalt(cryptoModule.createSalt(SALT_LENGTH));
        return getSalt();
    }


    //------------------------------------------------------------
    // interface DistcompServiceRemote: getter methods
    //------------------------------------------------------------

    public String[] getAllHostAddresses()
    {
        return fAllHostAddresses;
    }

    public String getHostName()
    {
        return fHostName;
    }

    public String getName()
    {
        return fName;
    }

    public Object getProxy()
    {
        // Null until exportDistcompService succeeds.
        return fStub;
    }
    
    public int getLogLevel()
    {
        return DistcompLevel.getValueFromLevel(fLogHandler.getLevel());
    }

    public void setLogLevel(int level)
    {
        Level newLevel = DistcompLevel.getLevelFromValue(level);
        fLogHandler.setLevel(newLevel);
    }

    public boolean isUsingSecureCommunication()
    {
        return fServiceConfig.isUsingSecureCommunication();
    }
    
    /**
     * @return {code Integer} representing the security level for
     * this server
     */
    public int getSecurityLevel(){
        return fServiceConfig.getSecurityLevel();
    }
    
    /**
     * @return security directory for this server.
     */
    private String getSecurityDir(){
        return fServiceConfig.getSecurityDirectory();
    }
    
    /**
     * @return Returns the current sessionID for this server as a
     * {@code String}.
     */
    protected String getPersistentSessionID()
    {
        // Reads the static ID, so it reflects the last instance constructed in this JVM.
        return sServiceID.getServiceID().toString();
    }

    /**
     * @return the DistcompService object.
     */
    protected DistcompService getStub()
    {
        return fStub;
    }

    //------------------------------------------------------------
    // Methods that are called for unit tests
    //------------------------------------------------------------

    /**
     * Closes any resources so that it can be garbage-collected
     * and so another object can be created that uses these resources.
     */
    protected void destroyForUnitTests()
    {
        // Closes and removes every handler on the parent logger, not just the two this class
        // added. Closing first releases the log file before the handler is dropped.
        Logger logger = PackageInfo.LOGGER.getParent();
        Handler[] handlers = logger.getHandlers();
        for(int i=0; i < handlers.length; i++) {
            handlers[i].close();
            logger.removeHandler(handlers[i]);
        }

        // Requires exportDistcompService to have run, since fServiceExporter is only set there.
        fServiceExporter.unexport(true);
        sServiceID.destroy();
    }

    /**
     * Creates a new PersistentServiceConfiguration using the specific the 
     * Jini Configuration object
     * @param newConfig <tt>Jini Configuration</tt> the newly 
     * created PersistentServiceConfiguration will be built upon
     * @param configFile <tt>String</tt> representing the 
     * configuration file path
     * @return newly created PersistentServiceConfiguration
     * @throws ConfigurationException
     * @throws PersistenceDirException
     */
    protected abstract PersistentServiceConfiguration createServiceConfiguration(Configuration newConfig,
	String configFile) 
    throws ConfigurationException, PersistenceDirException;

    /**
     * Registers this service with the Jini Lookup Service.
     * @param proxy Use specified proxy instead of calling getDistcompProxy().
     */
    protected void registerWithLookupServices(DistcompService proxy) throws ServiceStarterException
    {
        // Without an activation ID, fJoinManager stays null and getCurrentLookupServices reports
        // an empty array.
        if (!fUnitTesting) {
            try {
                LookupLocator[] locators = fServiceConfig.getLookupLocators();
                DiscoveryManagement discoveryMgr = null;
                if (locators != null && locators.length > 0) {
                    // Use the configured locators; otherwise fall back to multicast.
                    discoveryMgr = new LookupLocatorDiscovery(locators);
                } else {
                    // Discovers lookup services of every group by multicast. No explicit locators
                    // and no listener are given.
                    discoveryMgr = new LookupDiscoveryManager(DiscoveryGroupManagement.ALL_GROUPS, null, null);
                }

                // The lookup ServiceID is built from the two 64-bit halves of fUuid, so lookup
                // entries carry the same 128-bit identity as the service.
                fJoinManager = new JoinManager(proxy,
                        fServiceConfig.getLookupAttributes(),
                        new ServiceID(fUuid.getMostSignificantBits(), fUuid.getLeastSignificantBits()),
                        discoveryMgr,
                        null /*leaseMgr*/);

            } catch (IOException e) {
                throw new ServiceStarterException("Unable to begin lookup service discovery", e);
            }
        }
    }

    /**
     * Returns object to use as proxy for this DistcompService impl.
     */
    public abstract DistcompService getDistcompProxy();
    
    /**
     * Sets fields in specified NodeInfo from general DistcompService
     * which can potentially change after object has been constructed.
     * Otherwise, just keep reusing same NodeInfo.
     */
    protected void setDistcompServiceNodeInfo(NodeInfo nodeInfo)
    {
        String[] lookupHosts = getCurrentLookupServices();
        String[] configLookupHosts = getLookupServicesInConfiguration();
        Date startTime = (fStartTime == -1L) ? null : new Date(fStartTime);
        // Requires a prior export, since fServiceExporter is dereferenced for the port.
        nodeInfo.setNodeInfo(fHostName, fAllHostAddresses, fServiceExporter.getExportPort(),
                fName, lookupHosts, configLookupHosts, startTime);
    }

    private void initExporterFactory()
    {
        int basePort = fServiceConfig.getMinExportPort();
        // Exporters use a fixed window of 1000 above the configured minimum. For example, a
        // minimum of 14350 gives a maximum of 15350.
        int maxPort = basePort + 1000;
        boolean secure = fServiceConfig.isUsingSecureCommunication();
        boolean trustingClients = fServiceConfig.isTrustingClients(); 
        fExporterFactory = new ServiceExporterFactory(basePort, maxPort, secure, trustingClients);
        // When clients are trusted, a second factory with trust turned off is built. Otherwise
        // both fields share one instance.
        if (trustingClients) {
            fNonTrustingExporterFactory = new ServiceExporterFactory(basePort, maxPort, secure, false);
        } else {
            fNonTrustingExporterFactory = fExporterFactory;
        }
    }
    
    protected ExporterFactory getExporterFactory()
    {
        return fExporterFactory;
    }

    protected ExporterFactory getNonTrustingExporterFactory()
    {
        return fNonTrustingExporterFactory;
    }
    
    protected void exportDistcompService() throws NetworkConfigException, ServiceExportException
    {
        if (fActivationID != null) {// Started by rmid?
            try {
                // The prepared activation ID replaces the field, and the exporter below is built
                // from it.
                fActivationID = (ActivationID) new BasicProxyPreparer().prepareProxy(fActivationID);
                new BasicProxyPreparer().prepareProxy(ActivationGroup.getSystem());
            } catch (RemoteException re) {
                throw new ServiceExportException(re);
            } catch (ActivationException ae) {
                throw new ServiceExportException(ae);
            }

            fServiceExporter = fExporterFactory.createExporter(fActivationID);
        } else { // Started on command line, not by rmid?
            fServiceExporter = fExporterFactory.createExporter();
        }
        try {
            // fStub is set only on success. Any ExportException, whatever its cause, is reported
            // as an unavailable port.
            fStub = (DistcompService) fServiceExporter.export(this);
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                    "Successfully exported " + serviceTypeForPrinting() + " service on port " + fServiceExporter.getExportPort());
        } catch (ExportException ee) {
            throw new NetworkConfigException(new PortUnavailableException());
        }
    }
    
    /**
     * Returns certificate if user has requested secure communication.
     */
    public Certificate getSharedSecretCertificate()
    {
        try {
            // Returns null when secure communication is off. Checked security and keystore errors
            // become unchecked exceptions.
            return isUsingSecureCommunication() ? SharedSecret.getInstance().getSharedSecretCertificate() : null;
        } catch (GeneralSecurityException gse) {
            throw new FatalSecurityException(gse);
        } catch (KeystoreLoadException kle) {
            throw new FatalKeystoreException(kle);
        }
    }

    /**
     * Create SSLContext if user has requested secure communication.
     */
    protected SSLContext createSharedSecretSSLContext()
    {
        try {
            return isUsingSecureCommunication() ? SharedSecret.getInstance().createServerSSLContext() : null;
        } catch (GeneralSecurityException gse) {
            throw new FatalSecurityException(gse);
        } catch (KeystoreLoadException kle) {
            throw new FatalKeystoreException(kle);
        }
    }

    private void initCertificateStore()
    {
        // Null when secure communication is off, in which case nothing is added to the store.
        Certificate sharedSecret = getSharedSecretCertificate();
        if (sharedSecret != null) {
            PackageInfo.LOGGER.info("Adding shared secret to ClientCertificateStore.");
            ClientCertificateStore.getInstance().setCertificateEntry("SharedSecret", sharedSecret);
        }
    }

    protected abstract String serviceTypeForPrinting();

    private void initDistcompLoggerAndHandlers() throws IOException
    {
        Logger parent = PackageInfo.LOGGER.getParent();
        initConsoleHandler(parent);
        initLogHandler(parent);
    }

    private void initConsoleHandler(Logger parent)
    {
        // Each construction adds another console handler to the same parent logger;
        // destroyForUnitTests removes them.
        parent.addHandler(new DistcompConsoleHandler(0));
    }

    private void initLogHandler(Logger parent) throws DistcompException
    {
        try {
            String logFile = fServiceConfig.getServiceLogFile();
            // Appends to an existing log file instead of truncating it.
            boolean append = true;
            int logLevel = fServiceConfig.getLogLevel();
            fLogHandler = new DistcompFileHandler(logFile, append, logLevel);
        } catch (IOException e) {
            throw new DistcompException(e);
        }
        parent.addHandler(fLogHandler);
    }

    /**
     * @return Array of host:port of the lookup services this service is currently joined to.
     */
    private String[] getCurrentLookupServices()
    {
        // Stays empty until registerWithLookupServices has created the join manager.
        ServiceRegistrar[] items = new ServiceRegistrar[0];
        if (fJoinManager != null) {
            items = fJoinManager.getJoinSet();
        }
        // The set drops duplicate host:port entries; the order of the result is not defined.
        HashSet<String> discoveredLookups = new HashSet<String>();
        for (int i = 0; i < items.length; i++) {
            try {
                // A registrar that fails to answer is left out of the result.
                LookupLocator loc = items[i].getLocator();
                discoveredLookups.add(loc.getHost() + ":" + loc.getPort());
            } catch (RemoteException ie) {
                // skip
            }
        }
        return discoveredLookups.toArray(new String[discoveredLookups.size()]);
    }

    /**
     * @return Array of Lookup Services that are specified in Configuration.
     */
    private String[] getLookupServicesInConfiguration()
    {
        LookupLocator[] items = fServiceConfig.getLookupLocators();
        HashSet<String> configLookups = new HashSet<String>();
        for (int i = 0; i < items.length; i++) {
            configLookups.add(items[i].getHost() + ":" + items[i].getPort());
        }
        return configLookups.toArray(new String[configLookups.size()]);
    }

    /**
     * Initialize fServiceConfig.
     */
    private void initPersistentServiceConfig(MarshalledObject mo, String configFile) throws ServiceStarterException
    {
        try {
            // Depends on fUnitTesting, which the constructor sets before calling this method.
            Configuration config = createConfig(fUnitTesting, mo);
            fServiceConfig = createServiceConfiguration(config, configFile);
        } catch (ConfigurationException ex) {
            throw new ConfigurationFileServiceStarterException(ex);
        } catch (PersistenceDirException pde) {
            throw new PersistenceDirServiceStarterException(pde);
        }
    }

    private static Configuration createConfig(boolean unitTest, MarshalledObject mo) throws ServiceStarterException
    {
        try {
            String[] commandLineArgs = (String[])mo.get();
            Configuration config;
            if (unitTest) {
                // In unit-test mode, every argument goes to the configuration provider.
                config = ConfigurationProvider.getInstance(commandLineArgs);
            } else {
                // Use only the first argument, which points to a configuration file.
                String[] configCommandArray = { commandLineArgs[0] };
                // Requires at least one argument.
                config = ConfigurationProvider.getInstance(configCommandArray);

                // Next copy any command-line properties to System.getProperties()
                for (int i = 1; i < commandLineArgs.length; i+=2) {
                    // Trailing arguments are read as name/value pairs. For example, {
                    // "svc.config", "a.b", "1" } sets system property a.b to "1".
                    System.setProperty(commandLineArgs[i], commandLineArgs[i+1]);
                }
            }
            return config;
        } catch (ConfigurationException ex) {
            throw new ConfigurationFileServiceStarterException(ex);
        } catch (IOException ex) {
            throw new ConfigurationFileServiceStarterException(ex);
        } catch (ClassNotFoundException cnfe) {
            throw new ConfigurationFileServiceStarterException(cnfe);
        }
    }
    
    /**
     * Finds host name of current system.
     */
    private String findHostName() throws NetworkConfigException
    {
        return LocalNetworkInfo.findHostName();
    }

}
