package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.ParentWatchdog;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.TrustModule;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompConsoleHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryManagement;
import net.jini.export.ProxyAccessor;
import net.jini.lookup.JoinManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

/**
 * Implementation of the DistcompService interface.
 */
public abstract class DistcompServiceImpl implements DistcompServiceRemote, Identifiable, ProxyAccessor {

    private final ActivationID fActivationID;
    private final Configuration fConfiguration;
    private String fHostName;
    private String fComputerMLType;
    private String fAllHostAddresses[];
    private String fName;
    private DistcompService fProxyAccessorStub;
    private ExporterFactory fNonTrustingExporterFactory;
    private List<JoinManager> fJoinManagers = new ArrayList<JoinManager>();
    // -1 means the service has not finished starting up
    private long fStartTime = -1;
    private Handler fLogHandler;
    private List<Pair<DistcompServiceProxy, Entry[]>> fServiceProxyEntryPairs = new ArrayList<Pair<DistcompServiceProxy, Entry[]>>();
    protected ParentWatchdog fParentWatchdog;
    protected boolean fUnitTesting = false;
    protected PersistentServiceConfiguration fServiceConfig;
    private CryptoModule fTransferCryptoModule;
    private CryptoModule.Hasher fHasher;
    private TrustModule fTrustModule;
    private static String COMPUTERMLTYPE;
    private static final int SALT_LENGTH = 32;
    private byte[] fCurrentSalt = new byte[0];
    
    static{        
        // Unknown platforms throw here, so the class fails to initialize and no service of any
        // kind can be created on them.
        if (PlatformInfo.isLinux()) {
            COMPUTERMLTYPE = PlatformInfo.isLinux64() ? "GLNXA64" : "GLNX86";
        } else if (PlatformInfo.isWindows()) {
            COMPUTERMLTYPE = PlatformInfo.isWindows64() ? "PCWIN64" : "PCWIN";
        } else if (PlatformInfo.isIntelMac()) {
            COMPUTERMLTYPE = PlatformInfo.isIntelMac64() ? "MACI64" : "MACI";
        } else if (PlatformInfo.isSolaris64()) {
            COMPUTERMLTYPE = "SOL64";
        }
        
        else {
            throw new RuntimeException("Unknown platform.");
        }
    }

    /** 
     * Create a new service from the given activation data and role. 
     */
    protected DistcompServiceImpl(ActivationID activationID, MarshalledObject config,
                                  String role) 
        throws DistcompException {

    	// Reduce the logging of Jini
       	Logger logger = Logger.getLogger ("net.jini");
    	Logger loggerA = Logger.getLogger ("com.sun.jini.reggie");
    	logger.setLevel (Level.SEVERE);
    	loggerA.setLevel (Level.SEVERE);
        	    	
        
        // constructor for unit testing
        if(activationID == null){
            // A null activation ID marks a unit test. createConfig then passes all config
            // arguments through unchanged, and lookup registration is skipped.
            fUnitTesting = true;
        }
        
        fActivationID = activationID;
        

        try {
            // fConfiguration must be assigned first, because initPersistentServiceConfig reads it
            // to build fServiceConfig, and almost every later step depends on fServiceConfig.
            fConfiguration = createConfig(fUnitTesting, config);
            initPersistentServiceConfig(role);

        } catch (ServiceStarterException e) {
            throw new DistcompException(e);
        }
        
        try {
            fHostName = findHostName();
        } catch (NetworkConfigException e) {
            throw new DistcompException(e);
        }
        
        // Host name and addresses are looked up once here and cached, so later network changes are
        // not reflected.
        fAllHostAddresses = LocalNetworkInfo.findAllHostAddresses();
        fName = fServiceConfig.getServiceName();
        
        // Once set, fStartTime is no longer -1, so node info reports a start time from here on.
        fStartTime = System.currentTimeMillis();
        
        try {
            // The log handler comes from fServiceConfig, so this must run after
            // initPersistentServiceConfig.
            initDistcompLoggerAndHandlers();        
        }
        catch (IOException e) {
            throw new DistcompException(e);
        }
        

        // This reads the secure-communication setting from fServiceConfig. The shared secret is
        // only stored when that setting is on.
        initCertificateStore();
        
        fParentWatchdog = new ParentWatchdog();
        fComputerMLType = COMPUTERMLTYPE;
        
        try {
            XMLMessageSystem.initializeXMLMessageSystem(getMatlabRoot());
        } catch (RemoteException re) {
            // The exception is not propagated so that the service still starts;
            // it is printed to stderr instead.
            re.printStackTrace();
            
        }
    } 
    
    /**
     * Gets the ActivationID that was passed into this MJS at startup.
     * @return the ActivationID with which this impl was initialized.
     */
    protected ActivationID getActivationID() {
        return fActivationID;
    }
    
    /**
     * Gets the Configuration that was passed into this MJS at startup.
     * @return the Configuration with which this impl was initialized.
     */
    protected Configuration getConfiguration() {
        return fConfiguration;
    }


    /**
     * Set the stub returned by getProxy.
     * @param stub the stub which will be returned by getProxy. Must be 
     * non-null.
     */
    protected void setProxyAccessorStub(DistcompService stub) {
        fProxyAccessorStub = stub;
    }
    
    /**
     * Returns the reference to use for this service within the local VM.
     */
    @Override
	public Object getProxy() {
        return fProxyAccessorStub;
    }
    
    /**
     * Initializes the communication framework to prepare for TLS security.
     * @throws CryptoException if security initialization fails
     */
    protected final void initSecurity() throws CryptoException
    {
        // The trust module is built from this crypto module and the non-trusting exporter factory.
        // This line must therefore come first, and setNonTrustingExporterFactory must be called
        // before initSecurity.
        fTransferCryptoModule = SecurityModuleProvider
                .createTransferCryptoModule(getSecurityLevel(), getSecurityDir());
        fHasher = SecurityModuleProvider.createHasher(getSecurityLevel());
        
        fTrustModule = SecurityModuleProvider.createTrustModule(
        		getSecurityLevel(), getTransferCryptoModule(), getNonTrustingExporterFactory());
    }
    
    /**
     * Determine whether MJS service is configured to contact a licensing server.
     */
    protected boolean requireWebLicensing()
    {
        return fServiceConfig.requireWebLicensing();
    }
    
    protected CryptoModule getTransferCryptoModule()
    {
        return fTransferCryptoModule;
    }

    protected CryptoModule.Hasher getHasher()
    {
        return fHasher;
    }

  /**
   * Remote method -- invoked by clients to exchange identification evidence.
   *
   * @param evidence client evidence
   * @return server evidence
   */
  public Object provideEvidence(Object evidence)
  {
    // fTrustModule is only set in initSecurity, so this fails with a NullPointerException if
    // initSecurity has not run.
    return getTrustModule().getRemoteTrustModule().provideEvidence(evidence);
  }

    /**
     * Returns the registered trust module.
     */
    protected TrustModule getTrustModule()
    {
        return fTrustModule;
    }
    
    /**
     * @return A salt I have created. Salt is randomly generated bytes 
     */
    protected byte[] getSalt()
    {
        // A copy is returned so callers cannot alter the stored salt. Before the first createSalt
        // this is an empty array.
        byte[] copySalt = new byte[fCurrentSalt.length];
        System.arraycopy(fCurrentSalt, 0, copySalt, 0, fCurrentSalt.length);
        return copySalt;
    }
    
    private void setSalt(byte[] theSalt)
    {
        // The salt is copied so that later changes to the caller's array do not change the stored
        // salt.
        fCurrentSalt = new byte[theSalt.length];
        System.arraycopy(theSalt, 0, fCurrentSalt, 0, theSalt.length);
    }
    
    /**
     * Create a new Salt, saving it for future use and returning it.
     */
    public byte[] createSalt()
    {
        // Each call replaces the previous salt with a new one, requested at SALT_LENGTH (32)
        // bytes. It needs initSecurity to have run, since the crypto module is only set there.
        setSalt(getTransferCryptoModule().createSalt(SALT_LENGTH));
        return getSalt();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public String[] getAllHostAddresses() {
        return fAllHostAddresses;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public String getHostName() {
        return fHostName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public String getComputerMLType() {
        return fComputerMLType;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public String getName() {
        return fName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public int getLogLevel() throws TransferableMJSException {
        int logLevel = 0;
        try {
            // Any failure, including an unset handler, is rethrown as TransferableMJSException.
            logLevel = DistcompLevel.getValueFromLevel(fLogHandler.getLevel());
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
	
	return logLevel;
    }
    
    /**
     * Sets the logging level of this service.
     * @param level the new logging level
     */
	public void setLogLevel(int level) throws RemoteException, MJSException {
        PackageInfo.LOGGER.log(DistcompLevel.ZERO,"Cluster log level changed for " + fName + ". New level: " + level);
        fServiceConfig.setLogLevel(level);  
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public boolean isUsingSecureCommunication()
    {
        return fServiceConfig.isUsingSecureCommunication();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public int getSecurityLevel()
    {
        return fServiceConfig.getSecurityLevel();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public String getMatlabRoot() throws RemoteException
    {
        return fServiceConfig.getMatlabRoot();
    }

    /**
     * Returns the security directory for this cluster node.
     * @return the security directory for this cluster node.
     */
    protected String getSecurityDir() {
        return fServiceConfig.getSecurityDirectory();
    }
    
    /**
     * Called by subclasses when unit testing is complete so that files
     * are closed properly when the files are re-used between runs.
     * @throws Exception
     */
    protected void destroyForUnitTests() throws Exception {
        // This closes every handler on the parent logger, not only the two added in the
        // constructor, so the log files can be reopened by the next run.
        Logger distcompLogger = PackageInfo.LOGGER.getParent();
        Handler handlers[] = distcompLogger.getHandlers();
        for( Handler currHandler : handlers ) {
            currHandler.close();
            distcompLogger.removeHandler(currHandler);
        }
    }

    /**
     * Returns the service specific PersistentServiceConfiguration object, This is useful for 
     * subclasses who are need additional information from config files. Subclasses must use 
     * the Configuration passed in to know where the config files are stored, and to read that
     * information to find out what host it should be using.
     * @return service-specific PersistentServiceConfiguration object
    */
    protected abstract PersistentServiceConfiguration createServiceConfiguration  (Configuration config,
            String role) throws ConfigurationException, PersistenceDirException;

    /**
     * Used to add a generated service proxy and associated array of Entry's
     * to a list within the service.  At the end of the services constructor 
     * call registerProxies to register all the proxies with the published set
     * of LookupLocator's.  
     * @param theProxy
     * @param theEntries
     */
    protected void addServiceProxy(DistcompServiceProxy theProxy,
                                   Entry[] theEntries) {
        Pair<DistcompServiceProxy, Entry[]> pair  = 
            new Pair<DistcompServiceProxy, Entry[]>(theProxy,theEntries);
        fServiceProxyEntryPairs.add(pair);
    }
    
    /**
     * Register all the proxies that have been added to the fServiceProxyEntryPairs
     * variable via addServiceProxy with all the published LookupLocator that are
     * stored within theConfiguration.  This should be called at the end of the
     * service constructor once all the service proxies have been added.
     * @throws ServiceStarterException
     */
    protected void registerProxies( ) throws ServiceStarterException {

        for( Pair<DistcompServiceProxy, Entry[]> pair : fServiceProxyEntryPairs ) {
            DistcompServiceProxy aProxy = pair.getFirst();
            Entry[] anArrayOfEntries = pair.getSecond();
            // The lookup ServiceID is built from the proxy's Uuid bits, so the ID seen in lookup
            // matches the proxy's getID.
            ServiceID serviceID = new ServiceID(aProxy.getID().getMostSignificantBits(), 
                    aProxy.getID().getLeastSignificantBits());
            registerWithLookupServices(aProxy,anArrayOfEntries,serviceID);
            PackageInfo.LOGGER.log(DistcompLevel.TWO,"A proxy with classname: " + aProxy.getClass().getName() + 
                    "\n" + " with service ID " + aProxy.getID() + " and array of Entries: " + 
                    getEntryString(anArrayOfEntries) + " has been added to the jobmanager lookup service");
        }
  
    }

    private String getEntryString(Entry[] entries) {
        StringBuilder builder = new StringBuilder();
        for( Entry entry : entries ) {
            builder.append(entry.toString()).append("\n");
        }
        return builder.toString();
    }
    
    /**
     * Registers the given DistcompService proxy with all configured lookup services.
     * Note: This method requires unique access to the fJoinManagers member.
     * @param impl
     * @param attrs
     * @param serviceID
     * @throws ServiceStarterException 
     */
    private void registerWithLookupServices(DistcompService impl,
            Entry[] attrs, ServiceID serviceID) throws ServiceStarterException {
        
        // Under unit testing no JoinManager is created, so getCurrentLookupServices returns an
        // empty array.
        if( !fUnitTesting )
        {
            try
            {
    
                // Each proxy gets its own discovery and JoinManager over the same configured
                // locators.
                DiscoveryManagement disco = LookupHelper.createDiscoveryManagement(fServiceConfig.getLookupLocators());
                JoinManager jm = new JoinManager(impl, attrs, serviceID, disco, null);
                fJoinManagers.add(jm);
            }
            catch( IOException ioExcep )
            {
                // An IOException while starting discovery is reported as a startup failure of the
                // service.
                throw new ServiceStarterException(new mjs.LookupServiceDiscoveryNotStarted(), ioExcep);
            }
        }
    }

    /**
     * @param releaseNumber
     * @return the DistcompService associated with the given release number;
     * if none matches, the last registered service, or <code>null</code> if
     * no service has been added.
     */
    public DistcompService getDistcompService(int releaseNumber) {

        Release versionReleaseVal = new Release(releaseNumber);
        DistcompService aService = null;

        for( Pair<DistcompServiceProxy, Entry[]> pair : fServiceProxyEntryPairs )
        {
            // aService is reassigned on every pair. With no match, the last pair's proxy is
            // returned, and null only when no proxy was added.
            aService = pair.getFirst();
            Entry[] entryArray = pair.getSecond();
            for( Entry entry : entryArray ) {
                // An entry matches when it equals a Release built from the requested number.
                if( entry.equals(versionReleaseVal) ) { return aService;  }  
            }       
        }

        return aService;

    }
    
    /**
     * Initializes the given NodeInfo with information for this service.
     * @param nodeInfo the NodeInfo object to initialize.
     */
    protected void setDistcompServiceNodeInfo(NodeInfo nodeInfo){
        String currentLookupServices[] = getCurrentLookupServices();
        String lookupServicesInConfiguration[] = getLookupServicesInConfiguration();
        Date startTime = null;
        // -1 means startup never recorded a time; node info then carries a null start time.
        if(fStartTime == -1){
            //service has failed to start up
            startTime = null;
        }
        else {
            startTime = new Date(fStartTime);
        }
        nodeInfo.setNodeInfo(fHostName, fAllHostAddresses, getExportPorts(), fName , currentLookupServices, lookupServicesInConfiguration, startTime);                    
    }
        
        /**
     * Gets a list of all export ports the service is using. If the service doesn't use the port range then simply returns empty list.
     * @return a list of all export ports the service is using. If the service doesn't use the port range then simply returns empty list.
     */
    public abstract List<Integer> getExportPorts();
    
    /**
     * Get the exporter factory used to export proxies.
     * @return the exporter factory (non-<tt>null</tt>).
     */
    protected abstract ExporterFactory getExporterFactory();

    /**
     * Get the non-trusting exporter factory used to export proxies.
     * @return the non-trusting exporter factory.
     */
    protected ExporterFactory getNonTrustingExporterFactory() {
        return fNonTrustingExporterFactory;
    }
    
    /**
     * Sets the non-trusting exporter factory used to export proxies.
     * @param factory
     */
    protected void setNonTrustingExporterFactory(ExporterFactory factory) {
        fNonTrustingExporterFactory = factory;
    }


    /**
     * Returns the shared secret certificate, or <code>null</code> if secure
     * communication is not used.
     */
	public Certificate getSharedSecretCertificate()
    {
        return isUsingSecureCommunication() ? 
            SharedSecret.getInstance().getSharedSecretCertificate() : null;
    }
    
    /* Creates the server SSL context for the shared secret, or null without secure communication */
    protected SSLContext createSharedSecretSSLContext()
    {
        return isUsingSecureCommunication() ?
            SharedSecret.getInstance().createServerSSLContext() : null;
    }
    
    /* Adds shared secret to our ClientCertificateStore */
    private void initCertificateStore() 
    {
        Certificate sharedSecretCert = getSharedSecretCertificate();
        if( sharedSecretCert!= null )
        {
            PackageInfo.LOGGER.info("Adding shared secret to ClientCertificateStore.");
            ClientCertificateStore.getInstance().setCertificateEntry("SharedSecret", sharedSecretCert);
        } 
    }
	
    protected abstract String serviceTypeForPrinting();
    

    /*
     * init the logger and register a distcomp handler 
     */
    private void initDistcompLoggerAndHandlers()  throws IOException {
        Logger distcompLogger = PackageInfo.LOGGER.getParent();
        initConsoleHandler(distcompLogger);                
        initLogHandler(distcompLogger);      
    }
    
    private void initConsoleHandler(Logger distcompLogger) {
        Handler consoleHandler = new DistcompConsoleHandler(0);
        distcompLogger.addHandler(consoleHandler);
    }
    
    private void initLogHandler(Logger distcompLogger)  {
        fLogHandler = fServiceConfig.getServiceHandler();
        distcompLogger.addHandler(fLogHandler);
    }
    
    @SuppressWarnings("unchecked")
    protected Collection<File> listLogs() {        
        // Files ending in ".lck" are skipped. FalseFileFilter as the directory filter means
        // subdirectories are not searched.
        return (Collection<File>) FileUtils.listFiles(new File(fServiceConfig.getLogDirectory()),
                new NotFileFilter(new SuffixFileFilter(".lck")), FalseFileFilter.FALSE);
    }
    
    private String[] getCurrentLookupServices(){
        List<ServiceRegistrar> joinSet = new ArrayList<ServiceRegistrar>();
        for(JoinManager jm : fJoinManagers){
            if( jm != null ) {
                Collections.addAll(joinSet, jm.getJoinSet());
            }
        }
        
        // The set removes duplicates when several JoinManagers have joined the same registrar. A
        // registrar at host hostA, port 4160, gives "hostA:4160". Order is not kept.
        Set<String> lookupServices = new HashSet<String>();
        
        for(ServiceRegistrar sr : joinSet){
            try {
                LookupLocator locator = sr.getLocator();
                lookupServices.add(locator.getHost() + ":" + locator.getPort());
            } 
            catch (RemoteException e) {
                // an unreachable lookup service is left out of the list
            }
        }
        
        return lookupServices.toArray(new String[lookupServices.size()]);
    }
    
    private String[] getLookupServicesInConfiguration(){
        LookupLocator locators[] = fServiceConfig.getLookupLocators();
        // This uses the same "host:port" form as getCurrentLookupServices, so the configured and
        // joined lists can be compared entry by entry.
        Set<String> lookupServices = new HashSet<String>();
        for(LookupLocator locator : locators){
            lookupServices.add(locator.getHost() + ":" + locator.getPort());            
        }
        return lookupServices.toArray(new String[lookupServices.size()]);
    }


    private void initPersistentServiceConfig(String role)
    throws ServiceStarterException {
        try
        {
            fServiceConfig = createServiceConfiguration(fConfiguration, role);
        }
        catch (ConfigurationException e)
        {
            throw new ConfigurationFileServiceStarterException(e);
        }
        catch( PersistenceDirException pDirEx )
        {
            throw new PersistenceDirServiceStarterException(pDirEx);
        }
    }
    
    @SuppressWarnings("unchecked")
	private static Configuration createConfig(boolean unitTesting, MarshalledObject config) 
    throws ServiceStarterException {
        try    {
            // The marshalled object must contain a String array of arguments.
            String args[] = (String[]) config.get();


            Configuration aConfig;

            // In unit testing all arguments go to ConfigurationProvider; otherwise only the first
            // does.
            if (unitTesting) {
                aConfig= ConfigurationProvider.getInstance(args);
            } else {
                // the first argument is the config location, the rest are system property name/value pairs
                String location = args[0];
                aConfig= ConfigurationProvider.getInstance(new String[] { location });                
                // For example, {"svc.config", "a", "1"} loads svc.config and sets system property
                // a to "1".
                for( int i = 1; i < args.length; i+=2){
                    System.setProperty( args[i], args[i+1]);
                }
            }

            return aConfig;
        } catch (ConfigurationException ce) {
            throw new ConfigurationFileServiceStarterException(ce);
        } catch (IOException ie) {
            throw new ConfigurationFileServiceStarterException(ie);
        } catch (ClassNotFoundException cnfe) {
            throw new ConfigurationFileServiceStarterException(cnfe);
        }
    }
    
    /**
     * Returns the name of this host. This method will return the 
     * fully qualified of the host if possible.
     * @return the host name.  
     * @throws NetworkConfigException 
     */
    private String findHostName() throws NetworkConfigException {
        // Find the name of the host we're running on.
        return LocalNetworkInfo.findHostName();
    }
    
    /**{@inheritDoc}*/
    @Override
	public boolean equals(Object otherObject)
    {
        if (otherObject == null) {
            return false;
        }
        
        // Equality is by ID against any Identifiable, so this impl equals a proxy carrying the
        // same ID. hashCode uses the same ID to stay consistent with equals.
        if (otherObject instanceof Identifiable) {
            Identifiable identifiableObj = (Identifiable) otherObject;
            
            return this.getID().equals(identifiableObj.getID());
        }
        
        return false;
    }

    /**{@inheritDoc}*/
    @Override
	public int hashCode()
    {
        return this.getID().hashCode();
    }
    
}
