/*
 * Runs one process that hosts several worker services and exposes itself as a remote worker-group
 * service, started either through plain RMI from the command line or through activation with a
 * JINI configuration. Both start-up paths export this object, initialise security and keep the
 * exporter and its factory provider for later use. Running workers live in a concurrent map keyed
 * by service name, while their configurations are also kept in the persistent group configuration,
 * so callers can see both running and configured-but-stopped workers. Adding or removing a worker
 * updates the persistent configuration first and then the map and the port selection manager, and
 * shutdown removes every worker before unexporting the group.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.ServiceCompatibilityType;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceImpl;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactoryProvider;
import com.mathworks.toolbox.distcomp.mjs.service.JrmpExporterFactoryProvider;
import com.mathworks.toolbox.distcomp.mjs.service.LookupHelper;
import com.mathworks.toolbox.distcomp.mjs.service.MalformedHostnameException;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentServiceID;
import com.mathworks.toolbox.distcomp.mjs.service.PlainRMIExporterFactoryProvider;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceExporterFactory;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.id.Uuid;

import org.apache.commons.cli.ParseException;

/**
 * Entry point for the worker groups.
 * 
 * This manages a set of {@link WorkerService}s, one for each worker on
 * the JobManager that we have registered our intention to manage.
 */
public class WorkerGroupService extends DistcompServiceImpl implements WorkerGroupRemote {
    
    /** 
     * Constant for the running state.
     */
    private static final int RUNNING_STATE = 0;
    
    /**
     * Prefix for the JINI configuration entries of the worker group.
     */
    private static final String WORKER_GROUP_CONFIG = "com.mathworks.toolbox.distcomp.workergroup";
    
    /**
     * An empty string array to avoid creating multiple instances.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    
    /**
     * The persistent service ID for this worker group.
     */
    private PersistentServiceID fServiceID;
    
    /**
     * The exporter factory for the worker group.
     */
    private ExporterFactoryProvider fExporterFactoryProvider;
    
    /**
     * The exporter that was used.
     */
    private Exporter fExporter;
    
    /**
     * The workers this is responsible for.
     */
    private final Map<String, WorkerService> fWorkers = new ConcurrentHashMap<String, WorkerService>();
    
    /**
     * Controller to manage allocation of ports for the workers.
     */
    private final PortSelectionManager fPortSelectionManager = new PortSelectionManager();
    
    /**
     * Create a worker group service.
     * @param args
     * @throws ParseException if failed to parse command line.
     */
    public static void main(final String[] args) throws ParseException {
        // Expects at least five arguments: the JINI config file, the job manager name, the job
        // manager host, the worker name and the host name. With fewer, an array read throws
        // ArrayIndexOutOfBoundsException, which the RemoteException handler below does not catch.
        WorkerGroupService workerGroupService;
        try {
            final String jiniConfigFile = args[0];

            // Initialise the XMLMessageSystem before anything else (must be first thing used in program)
            XMLMessageSystem.initializeXMLMessageSystem(jiniConfigFile);

            final String jobManagerName = args[1];
            final String jobManagerHostName = args[2];
            final String workerName = args[3];
            final String hostname = args[4];
            
            // This constructor takes the plain RMI path, so the group is exported and secured
            // before its single worker is added.
            workerGroupService = new WorkerGroupService(jiniConfigFile, jobManagerName, jobManagerHostName, hostname);
            
            // A second default configuration built from the same arguments supplies the
            // directories, minimum export port and lookup interval for the worker. The last
            // command-line argument is passed both as the fourth argument of
            // createWorkerServiceConfiguration and as the registry host, and persist is passed as
            // false.
            final DefaultWorkerGroupConfiguration config = new DefaultWorkerGroupConfiguration(jiniConfigFile, jobManagerName, jobManagerHostName, hostname);
            workerGroupService.createAndAdd(
                    createWorkerServiceConfiguration(config, jobManagerName, workerName, hostname),
                    createCachingRMIConnector(hostname, config.getLookupServiceQueryIntervalMillis()),
                    false);
        } catch (final RemoteException re) {
            // Returning here skips the wait loop, so a failed start ends main instead of blocking.
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to start worker.", re);
            return;
        }

        try {
            // Keeps the main thread alive. An interrupt that arrives while sleeping raises
            // InterruptedException, and that handler is what shuts the group down.
            while (!Thread.interrupted()) {
                Thread.sleep(1000);
            }
        } catch (final InterruptedException ie) {
            try {
                // Removes every worker and then unexports the group, as prepareForShutdown does
                // for remote callers.
                workerGroupService.prepareForShutdown();
            } catch (final TransferableMJSException te) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to stop worker.", te);
            }
        }
    }
    
    /**
     * Create the worker service configuration for the specified worker.
     * 
     * @param groupConfiguration the group configuration
     * @param jobManagerName the jobmanager name
     * @param serviceName the worker service name
     * @param jobManagerHostName the jobmanager host
     * @return the worker service configuration
     */
    public static WorkerServiceConfiguration
    createWorkerServiceConfiguration(final WorkerGroupConfiguration groupConfiguration,
                                     final String jobManagerName,
                                     final String serviceName,
                                     final String jobManagerHostName) {
        // Only the persistence directory, service name, host, minimum export port and job manager
        // name come from the arguments; the engine's Java log goes to the group's log directory,
        // the remaining fields are fixed literals.
        return new WorkerServiceConfiguration(new File(groupConfiguration.getLogDirectory(), serviceName + "_java.log").getPath(),
                                              groupConfiguration.getPersistenceDirectory(),
                                              jobManagerName,
                                              jobManagerHostName,
                                              "",
                                              "",
                                              1000000,
                                              10,
                                              groupConfiguration.getMinExportPort(),
                                              false,
                                              serviceName,
                                              null,
                                              false);
    }
    
    /**
     * Create a worker group.
     * @param jiniConfigFile
     * @param jobManagerName
     * @param jobManagerHostName
     * @param workerGroupHostName
     * @throws DistcompException if construction fails.
     */
    public WorkerGroupService(
            final String jiniConfigFile,
            final String jobManagerName,
            final String jobManagerHostName,
            final String workerGroupHostName) throws DistcompException {
        // Builds the default configuration from the four strings and delegates, so this
        // constructor also uses plain RMI rather than activation.
        this(new DefaultWorkerGroupConfiguration(jiniConfigFile, jobManagerName, jobManagerHostName, workerGroupHostName));
    }
    
    public WorkerGroupService(final WorkerGroupConfiguration config) throws DistcompException {
        // The superclass receives the configuration first, so getPersistentConfiguration can
        // already read the job manager host inside initWithPlainRMI.
        super(config);
        initWithPlainRMI();
    }
    
    /**
     * Constructs a WorkerGroupService instance.
     * 
     * @param activationID the activation ID for this service
     * @param configObject the configuration for this service
     *
     * @throws DistcompException if an error occurs getting the hostname or creating the service ID.
     */
    public WorkerGroupService(final ActivationID activationID,
                              final MarshalledObject<?> configObject) throws DistcompException {
        // The activation superclass is given the same string as WORKER_GROUP_CONFIG along with the
        // activation ID and marshalled configuration.
        super(activationID, configObject, "com.mathworks.toolbox.distcomp.workergroup");
        try {
            // Persistence, starter and hostname failures from the JINI setup are wrapped, so this
            // constructor declares only DistcompException.
            initWithJINI();
        } catch (PersistenceDirException | ServiceStarterException | MalformedHostnameException e) {
            throw new DistcompException(e);
        }
    }
    
    private void initCommon() throws DistcompException {
        try {
            // Shared by both start-up paths; a CryptoException from security setup is rethrown as
            // DistcompException so callers handle a single type.
            initSecurity();
        } catch (CryptoException ce) {
            throw new DistcompException(ce);
        }
    }
    
    private void initWithPlainRMI() throws DistcompException {
        // The plain RMI provider is built from the job manager host name held in the group
        // configuration.
        fExporterFactoryProvider = new PlainRMIExporterFactoryProvider(getPersistentConfiguration().getJobManagerHostName());
        
        try {
            // The exported stub of this object becomes the proxy accessor; both kinds of export
            // failure are wrapped. On this path security is initialised only after the export
            // succeeds, the reverse of the JINI path.
            fExporter = fExporterFactoryProvider.createExporter();
            setProxyAccessorStub((DistcompService) fExporter.export(this));
        } catch (ServiceExportException see) {
            throw new DistcompException(see);
        } catch (ExportException ee) {
            throw new DistcompException(ee);
        }
        initCommon();

        Logger.log(DistcompLevel.ONE, this, "Successfully started worker group service");
    }
    
    private static CachingJobManagerConnector.JobManagerCacheKey getRMICacheKey(final String jobManagerName) {
        // Keys are equal only when both are instances of this same anonymous class and carry the
        // same job manager name, compared through toString. hashCode uses the name's hash, so
        // equal keys hash alike. For example two keys made for "jm1" match, while keys for "jm1"
        // and "jm2" do not.
        return new CachingJobManagerConnector.JobManagerCacheKey() {
            @Override
            public int hashCode() {
                return jobManagerName.hashCode();
            }

            @Override
            public boolean equals(final Object other) {
                return other != null && other.getClass() == getClass() && jobManagerName.equals(other.toString());
            }

            @Override
            public String toString() {
                return jobManagerName;
            }
        };
    }

    /**
     * Create a caching RMI connector.
     * 
     * @param jobManagerHost the host of the job manager.
     * @param lookupIntervalMillis the lookup interval.
     * @throws DistcompException if connector cannot be created
     */
    public static JobManagerConnector
    createCachingRMIConnector(final String jobManagerHost,
                              final long lookupIntervalMillis) throws DistcompException {
        final Registry registry;
        try {
            // getRegistry with only a host uses the default registry port and returns a stub
            // without contacting that host.
            registry = LocateRegistry.getRegistry(jobManagerHost);
        } catch (final RemoteException re) {
            throw new DistcompException(re);
        }

        // Cache keys come from getRMICacheKey and so depend on the job manager name alone; the
        // wrapped RMIJobManagerConnector is built on this registry and the given lookup interval.
        return new CachingJobManagerConnector(WorkerGroupService::getRMICacheKey,
                                              new RMIJobManagerConnector(registry,
                                                                         lookupIntervalMillis));
    }

    private void initWithJINI() throws DistcompException,
                                       PersistenceDirException,
                                       ServiceStarterException,
                                       MalformedHostnameException {
        // The order matters: one exporter factory feeds both the non-trusting factory and the JRMP
        // provider, and the persistent service ID is created from the configuration before
        // anything is exported.
        final ServiceExporterFactory factory = ServiceExporterFactory.createExporterFactory(fServiceConfig);
        setNonTrustingExporterFactory(ServiceExporterFactory.createNonTrustingExporterFactory(fServiceConfig, factory));
            
        fServiceID = PersistentServiceID.createPersistentServiceID(fServiceConfig, getServiceCompatibilityType());
        fExporterFactoryProvider = new JrmpExporterFactoryProvider(factory, getActivationID(), fServiceConfig);
        
        // On this path security is initialised before the object is exported.
        initCommon();
        
        try {
            fExporter = fExporterFactoryProvider.createExporter();
            exportDistcompService();
        } catch (NetworkConfigException nce) {
            throw new DistcompException(nce);
        } catch (ServiceExportException see) {
            throw new DistcompException(see);
        }
        
        // When the security level runs workers as users, the log directory is opened for reading
        // and writing by all users; an IOException aborts start-up.
        if (SecurityModuleProvider.isRunAsUser(getSecurityLevel())) {
            final File logDir = new File(this.getPersistentConfiguration().getLogDirectory());
            try {
                FileUtils.setWorldReadableAndWritable(logDir);
            } catch (IOException ioe) {
                throw new DistcompException(ioe);
            }
        }
        
        final Map<String, WorkerServiceConfiguration> workers = getPersistentConfiguration().getWorkers();
        
        // Only persisted workers marked as running are restarted. Each one gets its own caching
        // JINI connector built from its job manager host and lookup port, and is re-added with
        // persist set to false.
        for (Map.Entry<String, WorkerServiceConfiguration> w : workers.entrySet()) {
            if (w.getValue().getIsRunning()) {
                Logger.log(DistcompLevel.ONE, this, "Restarting worker service: " + w.getKey());
                createAndAdd(w.getValue(),
                        createCachingJINIConnector(
                                LookupHelper.getLookupLocators(
                                        w.getValue().getJobManagerHostName(),
                                        w.getValue().getLookupPort()),
                                getPersistentConfiguration().getLookupServiceQueryIntervalMillis(),
                                getHostName()),
                        false);
            }
        }
        
        Logger.log(DistcompLevel.ONE, this, "Successfully started worker group service");
    }
    
    /**
     * Create a caching JINI connector.
     * 
     * @param lookupLocators the lookup locators.
     * @param lookupIntervalMillis the lookup interval.
     * @param hostName the host name of this worker group.
     * @throws DistcompException if the caching connector cannot be created.
     */
    private static JobManagerConnector
    createCachingJINIConnector(final LookupLocator[] lookupLocators,
                               final long lookupIntervalMillis,
                               final String hostName) throws DistcompException {
        // Each cache key combines the captured lookup locators with the job manager name, so the
        // same name reached through different locators gives separate cache entries.
        return new CachingJobManagerConnector((jobManagerName) -> getJINICacheKey(lookupLocators, jobManagerName),
                                              new JINIJobManagerConnector(hostName, lookupIntervalMillis));
    }
    
    private static CachingJobManagerConnector.JobManagerCacheKey getJINICacheKey(final LookupLocator[] lookupLocators,
                                                                                 final String jobManagerName) {
        return new JobManagerLookupKey(lookupLocators, jobManagerName);
    }
        
        /**
         * Exports the Distcomp service, logs the port it was exported on,
         * and sets up the distcomp service's proxy.
         * 
         * @throws NetworkConfigException if the service cannot be exported
         *         on its port
         * @throws ServiceExportException if an exception occurs while exporting the 
         *         Distcomp service
         */
    private void exportDistcompService() throws NetworkConfigException,
                                                ServiceExportException {
        
        try {
            // The proxy is set only after a successful export and logging of the chosen port.
            final WorkerGroupRemote proxy = (WorkerGroupRemote)fExporter.export(this);
            Logger.log(DistcompLevel.TWO, this, "Successfully exported worker group service on port " + fExporter.getExportPort());
            setProxyAccessorStub(proxy);
        }
        catch (ExportException ee) {
            // An ExportException is reported as a NetworkConfigException around a
            // PortUnavailableException, so callers see it as the export port being unavailable.
            throw new NetworkConfigException(new PortUnavailableException(ee));
        }
    }
    
    /**
     * {@inheritDoc}
     */
    protected PersistentWorkerGroupConfiguration createServiceConfiguration(final Configuration config, final String jiniConfigFile)
        throws ConfigurationException, PersistenceDirException, ServiceStarterException {
            return PersistentWorkerGroupConfiguration.create(config, jiniConfigFile);
    }
    
    WorkerGroupConfiguration getPersistentConfiguration() {
        // The cast throws ClassCastException if fServiceConfig holds any type other than
        // WorkerGroupConfiguration.
        return (WorkerGroupConfiguration)fServiceConfig;
    }
    
    /**
     * {@inheritDoc}
     */
    public List<Integer> getExportPorts() {
        // The group uses a single exporter, so exactly one port is reported.
        return Collections.singletonList(fExporter.getExportPort());
    }
    
    @Override
    protected ExporterFactory getExporterFactory() {
        // Returns the factory of whichever provider the start-up path chose: plain RMI or JRMP.
        return fExporterFactoryProvider.getExporterFactory();
    }
    
    ExporterFactoryProvider getExporterFactoryProvider() {
        return fExporterFactoryProvider;
    }
    
    /**
     * @return the type of the worker group service, for compatibility checking
     */
    ServiceCompatibilityType getServiceCompatibilityType() {
        // The same value is returned on both start-up paths and is also what initWithJINI passes
        // when creating the persistent service ID.
        return ServiceCompatibilityType.JRMPSERVICENAME;
    }
    
    /**
     * Get the port selection information for a worker of this group.
     * 
     * @param worker the worker service
     * @return the port selection information
     */
    PortSelectionInformation getPortSelectionInformation(final WorkerService worker) {
        // The manager is given the number of workers in the map at call time. createWorkerService
        // inserts a worker only after it has been created and connected, so a worker being created
        // is not yet counted in that size.
        return fPortSelectionManager.getPortSelectionInformation(worker, fWorkers.size());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid getID() {
        // fServiceID is assigned only in initWithJINI.
        return fServiceID.getServiceID();
    }
    
    /**
     * @see DistcompServiceImpl#serviceTypeForPrinting()
     */
    @Override
    protected String serviceTypeForPrinting() {
        return "worker group";
    }
    
    /**
     * Returns a useful stringification of this object.
     * 
     * @return the written summary
     */
    public String toString() {
        return getClass().getSimpleName() + " [name=" + getName() + "]";
    }
    
    /**
     * {@inheritDoc}
     */
    public int getState() {
        // Always returns the running state, 0; this class defines no other state.
        return RUNNING_STATE;
    }
    
    public DistcompServiceInfo getServiceInfo() {
        throw new UnsupportedOperationException("WorkerGroupService does not support getServiceInfo.");
    }
    
    /**
     * {@inheritDoc}
     */
    public NodeInfo getNodeInfo() {
        //  Create a set of worker node info
        final Collection<WorkerService> workers = fWorkers.values();
        // A HashSet is used, so infos that compare equal are kept once.
        final Set<WorkerNodeInfo> workerInfos = new HashSet<WorkerNodeInfo>();
        for (WorkerService s : workers) {
            workerInfos.add((WorkerNodeInfo) s.getNodeInfo());
        }
        //  Add on the set of unused but configured workers with a state of stopped (if there are any)
        final Map<String, WorkerServiceConfiguration> workersConfig = getPersistentConfiguration().getWorkers();
        // Stopped workers have no WorkerService, so their entry is built from the persisted
        // configuration with empty strings, false flags and nulls, and only the service name is
        // set through setNodeInfo.
        for (WorkerServiceConfiguration workerConfig : workersConfig.values()) {
            if (!workerConfig.getIsRunning()) {
                final WorkerNodeInfo stoppedInfo = new WorkerNodeInfo(workerConfig.getJobManagerName(),
                                                        workerConfig.getJobManagerHostName(),
                                                        workerConfig.getJobManagerName(),
                                                        workerConfig.getJobManagerHostName(),
                                                        "",
                                                        "",
                                                        false,
                                                        false,
                                                        false,
                                                        false,
                                                        null,
                                                        false);
                stoppedInfo.setNodeInfo("", EMPTY_STRING_ARRAY, new ArrayList<>(0), workerConfig.getServiceName(), null);
                workerInfos.add(stoppedInfo);
            }
        }
        // Now assign and return
        final WorkerGroupNodeInfo info = new WorkerGroupNodeInfo(workerInfos);
        // The result is also stored in the superclass on every call, replacing whatever was stored
        // before.
        super.setDistcompServiceNodeInfo(info);
        return info;
    }
    
    /**
     * {@inheritDoc}
     */
    public void prepareForShutdown() throws TransferableMJSException {
        try {
            // Iterates over a copy of the names because removeWorkerService deletes entries from
            // fWorkers during the loop.
            final Iterator<String> it = new HashSet<String>(fWorkers.keySet()).iterator();
            while (it.hasNext()) {
                removeWorkerService(it.next());
            }
            // Forced unexport happens only after all workers are removed. Any Throwable, including
            // runtime errors, is converted into a TransferableMJSException for the remote caller.
            fExporter.unexport(true);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote#isEmpty()
     */
    public boolean isEmpty() {
        // Only workers in the map count, so a group whose configured workers are all stopped
        // reports empty.
        return fWorkers.isEmpty();
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote#isClean()
     */
    public boolean isClean() {
        return getPersistentConfiguration().isClean();
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote#containsWorker(java.lang.String, boolean)
     */
    public boolean containsWorker(final String workerName, final boolean includeNotRunning) {
        // Running workers are matched by map key. With includeNotRunning the persisted
        // configurations are also scanned for a stopped worker with the same service name. The set
        // holds at most that one name, so it only serves as a found flag.
        boolean contains = fWorkers.containsKey(workerName);
        if (includeNotRunning) {
            final Map<String, WorkerServiceConfiguration> workersConfig = getPersistentConfiguration().getWorkers();
            final Set<String> stoppedWorkers = new HashSet<String>(1);
            for (WorkerServiceConfiguration workerData : workersConfig.values()) {
                if (workerData.getServiceName().equals(workerName) && !workerData.getIsRunning()) {
                    stoppedWorkers.add(workerName);
                }
            }
            contains |= !stoppedWorkers.isEmpty();
        }
        return contains;
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote#containsWorker(java.lang.String)
     */
    public boolean containsWorker(final String workerName) {
        return containsWorker(workerName, false);
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote#getWorker(java.lang.String)
     */
    public WorkerProxy getWorker(final String workerName) {
        final WorkerService worker = getWorkerService(workerName);
        // Returns null for an unknown or stopped worker.
        return worker == null ? null : worker.getProxy();
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote#getWorkers()
     */
    public List<WorkerProxy> getWorkers() {
        // A new list on each call, holding proxies of running workers only.
        final List<WorkerProxy> workers = new ArrayList<WorkerProxy>();
        for (WorkerService w : fWorkers.values()) {
            workers.add(w.getProxy());
        }
        return workers;
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote#createAndAdd(WorkerServiceConfiguration, JobManagerConnector, boolean)
     */
    public WorkerProxy createAndAdd(final WorkerServiceConfiguration config,
                                    final JobManagerConnector connector,
                                    final boolean persist) throws DistcompException {
        final String workerName = config.getServiceName();
        // initFromWorkerGroup is called on the caller's own object. If saving then fails, that
        // same object is still used and the worker is started, but the printed message warns that
        // it may not be restarted later.
        WorkerServiceConfiguration configToUse = config;
        // Save this configuration in case it was accepted
        try {
            configToUse.initFromWorkerGroup(getPersistentConfiguration()); // Set up any other values that might be useful for a worker
            configToUse = getPersistentConfiguration().addWorkerService(workerName, configToUse, persist);
        } catch (PersistenceDirException pde) {
            final String infoString = "The worker " + workerName + " has been added to the group.\n" +
                                      "However, the worker group could not be saved in the directory:\n\t" + pde.getPersistenceDir() + "\n" +
                                      "on the worker group computer. Restarting the worker group may result\n" +
                                      "in some workers not being restarted.";
            new ErrorPrinterImpl().printError(infoString, pde);
        }
        try {
            // A duplicate name surfaces as WorkerAlreadyExistsException and is wrapped. Other
            // start failures are logged and rethrown unchanged. By this point the configuration
            // has already been passed to addWorkerService.
            return createWorkerService(workerName, configToUse, connector);
        } catch (DistcompException e) {
            Logger.log(Level.SEVERE, this, "Failed to create worker", e);
            throw e;
        } catch (WorkerAlreadyExistsException woe) {
            throw new DistcompException(woe);
        }
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote#removeWorker(java.lang.String, boolean)
     */
    public boolean removeWorker(final String workerName, final boolean persist) {
        try {
            // The persistent entry is removed first, and a save failure is only printed, so the
            // running worker is still removed. The return value reports only whether a running
            // worker was found.
            getPersistentConfiguration().removeWorkerService(workerName, persist);
        } catch (PersistenceDirException pde) {
            final String infoString = "The worker " + workerName + " has been removed from the group.\n" +
                                      "However, the worker group could not be saved in the directory:\n\t" + pde.getPersistenceDir() + "\n" +
                                      "on the worker group computer. Restarting the worker group may result\n" +
                                      "in removed workers being restarted.";
            new ErrorPrinterImpl().printError(infoString, pde);
        }
        return removeWorkerService(workerName);
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote#removeAllWorkers(boolean)
     */
    public void removeAllWorkers(final boolean persist) {
        try {
            // As in removeWorker, a failed save is printed and the running workers are removed
            // regardless.
            getPersistentConfiguration().removeAllWorkerServices(persist);
        } catch (PersistenceDirException pde) {
            final String infoString = "All workers have been removed from the group.\n" +
                                      "However, the worker group could not be saved in the directory:\n\t" + pde.getPersistenceDir() + "\n" +
                                      "on the worker group computer. Restarting the worker group may result\n" +
                                      "in removed workers being restarted.";
            new ErrorPrinterImpl().printError(infoString, pde);
        }
        removeAllWorkerServices();
    }

    
    /**
     * {@inheritDoc}
     */
    public void removeWorkerOnIdle(final String workerName, final boolean onIdle) throws RemoteException {
        // Three cases. An unknown or stopped worker with onIdle true is removed at once,
        // persisting the change. A running worker is passed onIdle through shutdownOnIdle. An
        // unknown worker with onIdle false is left alone.
        final WorkerService worker = getWorkerService(workerName);
        if (worker == null && onIdle) {
            removeWorker(workerName, true);
        } else if (worker != null) {
            worker.shutdownOnIdle(onIdle);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void removeAllWorkersOnIdle(final boolean onIdle) {
        // Only running workers receive the flag; stopped configured workers are unaffected.
        for (WorkerService w : fWorkers.values()) {
            w.shutdownOnIdle(onIdle);
        }
    }
    
    /**
     * Create a worker service with the given name.
     * 
     * @param workerName
     * @param workerConfig
     * @param connector connector to use to discover job-manager.
     * @return the new worker
     * @throws DistcompException thrown if the new worker fails to start
     * @throws WorkerAlreadyExistsException thrown if a worker with this name already exists in this worker
     * group service.
     */
    private WorkerProxy createWorkerService(final String workerName,
                                            final WorkerServiceConfiguration workerConfig,
                                            final JobManagerConnector connector)
        throws DistcompException,
               WorkerAlreadyExistsException {
        WorkerService worker = null;
        
        Logger.log(DistcompLevel.TWO, this, "Adding worker " + workerName + " to group");
        // This early check avoids creating and connecting a worker whose name is already in use,
        // but it cannot rule out a concurrent add of the same name, which is why putIfAbsent
        // follows.
        if (fWorkers.containsKey(workerName)) {
            Logger.log(DistcompLevel.ZERO, this, "Attempted to add existing worker " + workerName + " to group");
            throw new WorkerAlreadyExistsException(workerName);
        }

        worker = WorkerService.createAndConnectToJobManager(this, workerConfig, connector);

        // putIfAbsent makes the insertion atomic. If another thread stored the same name first,
        // the worker just built is released from the port selection manager and shut down, and the
        // existing worker is kept.
        if (fWorkers.putIfAbsent(workerName, worker) != null) {
            // A worker with this name was added while this one was being created
            fPortSelectionManager.remove(worker);
            worker.prepareForShutdown();
            Logger.log(DistcompLevel.ZERO, this, "Attempted to add existing worker " + workerName + " to group");
            throw new WorkerAlreadyExistsException(workerName);
        }
        
        Logger.log(DistcompLevel.ZERO, this, "Successfully added worker " + workerName + " to group");
        return worker.getProxy();
    }

    /**
     * Remove the worker service with the given name.
     * 
     * @param workerName
     * @return success indication if the worker was removed from the group
     */
    private boolean removeWorkerService(final String workerName) {
        boolean successfullyRemoved = true;
        Logger.log(DistcompLevel.TWO, this, "Removing worker " + workerName + " from group");
        // Removing from the map first means lookups stop seeing the worker before its shutdown
        // begins. An unknown name returns false and changes nothing.
        final WorkerService worker = fWorkers.remove(workerName);

        if (worker != null) {
            // The worker's ports are released from the port selection manager before the worker is
            // shut down.
            fPortSelectionManager.remove(worker);
            worker.prepareForShutdown();

            Logger.log(DistcompLevel.TWO, this, "Successfully removed worker " + workerName + " from group");
        } else {
            successfullyRemoved = false;
            Logger.log(DistcompLevel.TWO, this, "Worker " + workerName + " not found in group");
        }        
        return successfullyRemoved;
    }
    
    /**
     * Remove all workers from a worker group.
     */
    private void removeAllWorkerServices() {
        Logger.log(DistcompLevel.TWO, this, "Removing all workers from group");
        // Each running worker is shut down first; the map and the port selection manager are then
        // each emptied in one step.
        for (Iterator<WorkerService> itWorkers = fWorkers.values().iterator(); itWorkers.hasNext();) {
            final WorkerService worker = itWorkers.next();
            worker.prepareForShutdown();
            Logger.log(DistcompLevel.TWO, this, "Successfully removed worker " + worker.getName() + " from group");
        }
        fWorkers.clear();
        fPortSelectionManager.clear();
    }
    
    /**
     * Exception thrown if a worker is added that is already in the worker group. 
     */
    private static final class WorkerAlreadyExistsException extends ServiceStarterException {
        private static final long serialVersionUID = 6782882238627441018L;

        @SuppressWarnings("deprecation")
        private WorkerAlreadyExistsException(final String message) {
            super(new mjs.WorkerAlreadyExists(message));
        }
    }

    @Override
    public void destroyForUnitTests() throws Exception {
        // Test teardown runs in this order: the superclass, each worker through a copied name set,
        // the exporter, the persistent configuration and finally fServiceID, which only
        // initWithJINI assigns.
        super.destroyForUnitTests();
        for (Iterator<String> itWorkers = new HashSet<String>(fWorkers.keySet()).iterator(); itWorkers.hasNext();) {
            destroyWorkerForUnitTests(itWorkers.next());
        }
        fExporter.unexport(true);
        fServiceConfig.destroy();
        fServiceID.destroy();
    }

    private void destroyWorkerForUnitTests(final String workerName) throws Exception {
        // Mirrors removeWorkerService but calls the worker's test destroy instead of
        // prepareForShutdown; an absent name is ignored.
        final WorkerService worker = fWorkers.remove(workerName);
        if (worker != null) {
            fPortSelectionManager.remove(worker);
            worker.destroyForUnitTests();
        }
    }
    
    /**
     * Get the worker service associated with a worker name.
     * 
     * @param workerName worker name
     * @return worker service
     */
    private WorkerService getWorkerService(final String workerName) {
        // Returns null when no running worker has that name.
        final WorkerService worker = fWorkers.get(workerName);
        return worker;
    }

    /**
     * Simple cache key for job-manager lookup.
     */
    private static final class JobManagerLookupKey implements CachingJobManagerConnector.JobManagerCacheKey {
        /** Lookup locators. */
        private final LookupLocator[] fLookupLocators;
        /** Job manager name. */
        private final String fJobManagerName;

        JobManagerLookupKey(final LookupLocator[] lookupLocators,
                            final String jobManagerName) {
            // The array is copied, so later changes to the caller's array cannot alter this key's
            // equality or hash. The locator objects themselves are shared with the caller.
            this.fLookupLocators = new LookupLocator[lookupLocators.length];
            System.arraycopy(lookupLocators, 0, fLookupLocators, 0, lookupLocators.length);
            this.fJobManagerName = jobManagerName;
        }

        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof JobManagerLookupKey)) {
                return false;
            }
            
            final JobManagerLookupKey other = (JobManagerLookupKey) o;
            // Keys are equal when the names match and the locator arrays hold equal elements in
            // the same order; the same locators in a different order make a different key.
            return this.fJobManagerName.equals(other.fJobManagerName) && Arrays.equals(fLookupLocators, other.fLookupLocators);
        }

        @Override
        public int hashCode() {
            // Combines the same two parts as equals, so equal keys hash alike. For example an
            // empty locator array hashes to 1 and "jm" to 3395, giving 31 * 1 + 3395 = 3426.
            return 31 * Arrays.hashCode(fLookupLocators) + fJobManagerName.hashCode();
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            // Produces a multi-line form: the name line, a header line, then one line per locator.
            sb.append("JobManagerName: ").append(fJobManagerName).append("\n");
            sb.append("LookupLocators: ").append("\n");
            for (LookupLocator l : fLookupLocators) {
                sb.append(l.toString());
                sb.append("\n");
            }
            return sb.toString();
        }
    }
}
