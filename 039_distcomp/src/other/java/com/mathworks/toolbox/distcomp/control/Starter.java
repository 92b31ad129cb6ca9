/*
 * Starts the services named in a configuration file by registering each service descriptor with
 * the activation system. For every type except "phoenix", run first checks that the activation
 * system and its admin can be reached. It then checks that the same service is not already
 * registered, and either cleans old checkpoint data or checks for leftovers before creating the
 * log and checkpoint directories. If creating a descriptor fails, the service is killed and its
 * shared VM directory removed. The thrown error is then passed through a chain of static mappers
 * that pick a service-type-specific message key, unwrapping causes layer by layer.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.ModuleCreationException;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecretException;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfoAnalyzer;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;
import com.mathworks.toolbox.distcomp.mjs.worker.MatlabFailedToStartException;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.WorkerLicenseErrorException;
import com.mathworks.toolbox.distcomp.util.ActivationSystemFinder;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.LookupDiscoveryException;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.distcomp.util.ProxyCreationException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.sun.jini.start.ServiceDescriptor;
import com.sun.jini.start.SharedActivatableServiceDescriptor;
import com.sun.jini.system.FileSystem;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationException;
import java.rmi.server.ExportException;
import java.security.AccessControlException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * The {@link Starter} launches the services described in a configuration file.
 *
 * Exceptions raised while starting a service are transformed into a
 * {@link DistcompDiagnosticException} or {@link FormattableException} so they can be prettified
 * into a user-friendly error message.
 */
public class Starter implements ConfigRunner {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every mapper below; each maps an ErrorKey and its parameters to either a
     * DistcompDiagnosticException (diagnose*) or a FormattableException
     * (createFormattableException).
     */
    private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY =
        new ControlExceptionFactory<ErrorKey>();
    
    /**
     * Milliseconds to sleep between node-info queries in addWarningsAndNotes; it is also added in
     * advance to the elapsed time when deciding whether another query may run.
     */
    private static final int TIME_TO_WAIT_FOR_CONNECTIONS = 2000;
    /**
     * Upper limit in milliseconds on the warning-polling loop in addWarningsAndNotes, counted from
     * the first query.
     */
    private static final int MAX_TIME_TO_WAIT_FOR_CONNECTIONS = 10000;
    
    /** The text that the ActivationException has if the child process doesn't check back in. */
    private static final String sTxtTimeoutCreating = "timeout creating child process";
    
    /** The text of the AccessControlException message */
    private static final String sTxtOriginIsNonLocalHost = "origin is non-local host";

    /**
     * Returns false only when the type is a lookup service and the activation admin already has a
     * lookup registered. For example, "worker" always gives true, and "lookup" gives false when
     * hasLookup() is true. run then returns false without starting anything.
     */
    private static boolean shouldStart(String type, ActivationAdminWrapper adminWrapper) {
        return !ServiceType.isLookup(type) || !adminWrapper.hasLookup();
    }
    
    /**
     * Throws when a job manager or worker with this name, or any lookup service, is already
     * registered. The specific "already running" exception is wrapped as the cause of a
     * type-specific PROBLEM_STARTING_* exception, so the user sees both layers.
     */
    private static void verifyServiceIsNotRunning(String service, String name, ActivationAdminWrapper adminWrapper)
    throws DistcompDiagnosticException {
        DistcompDiagnosticException exception = null;
        ErrorKey problemStartingKey = null;
        if (ServiceType.isJobManager(service)) {
            if (adminWrapper.hasJobManager(name)) {
                problemStartingKey = ErrorKey.PROBLEM_STARTING_JM;
                exception = ERROR_FACTORY.diagnoseWithServiceName(null, ErrorKey.JM_ALREADY_RUNNING, name);
            }
        } else if (ServiceType.isLookup(service)) {
            if (adminWrapper.hasLookup()) {
                problemStartingKey = ErrorKey.PROBLEM_STARTING_LOOKUP;
                exception = ERROR_FACTORY.diagnose(null, ErrorKey.LOOKUP_ALREADY_RUNNING);
            }
        } else if (ServiceType.isWorker(service)) {
            if (adminWrapper.hasWorker(name)) {
                problemStartingKey = ErrorKey.PROBLEM_STARTING_WORKER;
                exception = ERROR_FACTORY.diagnoseWithServiceName(null, ErrorKey.WORKER_ALREADY_RUNNING, name);
            }
        } else {
            // An unrecognized service type fails here whether or not anything is running. The
            // service type string is passed as a parameter at both levels.
            ErrorKey problemStartingKey2 = ErrorKey.PROBLEM_STARTING;
            DistcompDiagnosticException unknownException = ERROR_FACTORY.diagnoseWithServiceType(null,
                    ErrorKey.UNKNOWN_SERVICE_TYPE, service);
            throw ERROR_FACTORY.diagnoseWithServiceType(unknownException, problemStartingKey2, service);
        }
        if (exception != null) {
            // Only reached when a matching service was found; problemStartingKey is set in the
            // same branch as exception, so it is never null here.
            throw ERROR_FACTORY.diagnose(exception, problemStartingKey);
        }
    }
    
    /**
     * Fails when the shared VM log directory is still present as a directory; a plain file or
     * missing path passes. The inner exception carries the path and the outer key names the
     * service type.
     */
    private static void verifySharedVMDirDoesNotExist(String serviceType, String sharedVMDir)
    throws DistcompDiagnosticException {
        if (new File(sharedVMDir).isDirectory()) {
            ErrorKey problemStartingKey = null;
            DistcompDiagnosticException exception = ERROR_FACTORY.diagnoseWithDirPath(
                null, ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS, sharedVMDir);
            // Job manager, lookup and worker each have their own outer key; any other type uses
            // the generic key with the type string as a parameter.
            switch (ServiceType.getServiceType(serviceType)) {
            case JOBMANAGER:
                problemStartingKey = ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS_JM;
                break;
            case LOOKUP:
                problemStartingKey = ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS_LOOKUP;
                break;
            case WORKER:
                problemStartingKey = ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS_WORKER;
                break;
            default:
                ErrorKey problemStartingKey2 = ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS;
                throw ERROR_FACTORY.diagnoseWithServiceType(exception, problemStartingKey2, serviceType);
            }
            throw ERROR_FACTORY.diagnose(exception, problemStartingKey); 
        }
    }
    
    /**
     * Return a warning message if a persistence directory already exists for the service,
     * otherwise an empty string.
     */
    private static String warnIfPersistenceDirExists(String persistenceDirectory, String serviceName) {
        File persistenceDirectoryFile = new File(persistenceDirectory);
        // Stays empty unless the directory exists, so the caller always gets a non-null string to
        // pass to addWarning.
        String message = "";
        if (persistenceDirectoryFile.isDirectory()) {
            PackageInfo.LOGGER.log(Level.INFO,
                "Pre-existing persistence directory found for service: " + serviceName
                    + "; directory = " + persistenceDirectoryFile);
            // The pre-existing directory is also logged at INFO with its path, and the localized
            // warning names only the service.
            message = new PersistenceDirExistsMessage(serviceName).getLocalizedMessage();
        }
        return message;
    }

    /** Make a directory if it doesn't already exist on the system. */
    private static void ensureDir(String dirName) throws Exception {
        // if there is a trailing File.separator remove it
        if (dirName.endsWith(File.separator)) {
            // Strips a single trailing separator, e.g. "/var/mdce/log/" becomes "/var/mdce/log"; a
            // second trailing separator would remain.
            dirName = dirName.substring(0, dirName.length() - 1);
        }
        try {
            // Any failure creating the directory is rethrown as a PROBLEM_CREATING_DIR diagnostic
            // that names the path.
            FileSystem.ensureDir(dirName);
        } catch (Exception e) {
            throw ERROR_FACTORY.diagnoseWithDirPath(e, ErrorKey.PROBLEM_CREATING_DIR, dirName);
        }
    }
    
    /** Clean checkpoint data, if the directory exists */
    private static void cleanDirectory(String directory) throws DistcompDiagnosticException {
        // run calls this with the shared VM directory, which stays null for the "phoenix" type, so
        // cleanup after a failed phoenix start does nothing.
        if (directory == null) {
            return; // null directory cannot be deleted
        }
        try {
            // The cleaned-data message is printed to standard output only after the destroy call
            // returns without an IOException.
            FileSystem.destroy(new File(directory), false);
            System.out.println(new StarterCleanedCheckpointDataMessage(directory).getLocalizedMessage());
        } catch (IOException e) {
            throw ERROR_FACTORY.diagnoseWithDirPath(e, ErrorKey.COULD_NOT_CLEAN_CHECKPT_DATA, directory);
        }
    }

    /**
     * Start the service by registering all of its service descriptors with the activation system.
     * 
     * @param warningInfo Collects the warnings and notes produced while starting.
     * @param args The arguments locating the configuration file.
     * @return false if the lookup service is already running and was not started, true otherwise.
     * @throws Exception If the service could not be started.
     */
    @Override
    public boolean run(WarningAndNoteInfo warningInfo, String[] args) throws Exception {
        // Every setting below comes from the configuration file named by args; the same args are
        // later handed to Stopper.killService when a descriptor fails.
        ConfigFileWrapper configFileWrapper = new ConfigFileWrapper(args);
        String serviceType = configFileWrapper.getStringEntry("serviceType");
        String persistenceDirectory = configFileWrapper.getStringEntry("persistenceDirectory");
        String checkpointDirectory = configFileWrapper.getStringEntry("checkpointDirectory");
        String logDirectory = configFileWrapper.getStringEntry("logDirectory");
        String sharedVMDir = null;
        
        // Set up before any localized message is built, since the mappers and warning messages
        // below all produce localized text.
        XMLMessageSystem.initializeXMLMessageSystem(configFileWrapper.getStringEntry(
            "matlabroot"));
        // The "phoenix" type skips the reachability, duplicate and cleanup checks and goes
        // straight to creating the directories and descriptors.
        if (!serviceType.equals("phoenix")) {
            // Verify that we can contact the activation system.
            String actSysHost = configFileWrapper.getStringEntry("act_sys_host");
            int actSysPort = configFileWrapper.getIntEntry("act_sys_port");
            ActivationSystemFinder activationSystemFinder =
                new ActivationSystemFinder(actSysHost, actSysPort);
            // Checks the activation system first; only then is its admin contacted, since the
            // admin checks use the same host and port.
            activationSystemFinder.verifySystemTryManyTimes();

            // Make sure that the activation admin is reachable.
            ActivationAdminWrapper adminWrapper = new ActivationAdminWrapper(actSysHost, actSysPort);
            // The admin wrapper is the only source used below to ask which lookup, job manager or
            // worker services are registered.
            adminWrapper.verifyAdminTryManyTimes();

            // Don't duplicate the same service. We need to know the name of the service
            // for a JobManager or Worker.
            String serviceName = configFileWrapper.getStringEntry(SystemPropertyNames.SERVICE_NAME.getConfigKey());
            // Must run before verifyServiceIsNotRunning. A second lookup start returns false
            // quietly instead of failing with LOOKUP_ALREADY_RUNNING.
            boolean shouldStart = shouldStart(serviceType, adminWrapper);
            if (!shouldStart) {
                return false;
            }
            // Throws for a duplicate job manager or worker name, and for an unknown service type,
            // before any directory is touched.
            verifyServiceIsNotRunning(serviceType, serviceName, adminWrapper);
            // Only the exact string "true" turns cleaning on; any other value, including a missing
            // entry read as null, leaves it off.
            boolean shouldCleanCheckpointDirectory =
                "true".equals(
                    configFileWrapper.getStringEntry(SystemPropertyNames.CLEAN_CHECKPOINT_INFO.getConfigKey()));
            // Read for every non-phoenix type because the failure handling in the descriptor loop
            // deletes this directory.
            sharedVMDir = configFileWrapper.getStringEntry("sharedVM_log");
            // If we want to clean the checkpoint data, we can delete the persistenceDirectory and
            // associated service start location.
            if (shouldCleanCheckpointDirectory) {
                // Removes the shared VM directory and the persistence directory. The job manager's
                // database directory is also removed unless the preserve entry is exactly "true".
                cleanDirectory(sharedVMDir);
                cleanDirectory(persistenceDirectory);
                // For the jobmanager, clean up the database directory unless the job database
                // should be preserved.
                if (serviceType.equals("jobmanager")
                    && !"true".equals(configFileWrapper.getStringEntry(SystemPropertyNames.PRESERVE_JOB_DATABASE.getConfigKey()))) {
                    // A null databaseDirectory entry is ignored by cleanDirectory.
                    cleanDirectory(configFileWrapper.getStringEntry("databaseDirectory"));
                }
            }
            // For job managers and workers, fail if the shared VM directory remains and warn
            // about an existing persistence directory.
            else if (!ServiceType.isLookup(serviceType)) {
                // Without cleaning, a job manager or worker fails if its shared VM directory is
                // still there. A lookup skips both this check and the persistence warning.
                verifySharedVMDirDoesNotExist(serviceType, sharedVMDir);
                // Adds the returned text even when it is empty.
                warningInfo.addWarning(warnIfPersistenceDirExists(persistenceDirectory, serviceName));
            }
        }
        // Runs for every type, including phoenix, and before any descriptor is created, so the
        // services can write their checkpoint data and logs.
        ensureDir(checkpointDirectory);
        ensureDir(logDirectory);

        // Start each configured service.
        final ServiceDescriptor[] serviceDescriptors = (ServiceDescriptor[]) configFileWrapper.getEntry(
            "serviceDescriptors", ServiceDescriptor[].class);
        // Descriptors are created in configuration order; a failure in one throws and leaves the
        // later ones unstarted.
        for (ServiceDescriptor serviceDescriptor : serviceDescriptors) {
            // Null entries in the descriptor array are skipped.
            if (serviceDescriptor != null) {
                Object descriptorResult = null;
                // The current level is saved so the finally block can put it back after each
                // descriptor, whether or not creation succeeded.
                Logger log = Logger.getLogger("com.sun.jini.phoenix");
                Level logLevel = log.getLevel();
                // since the jini logger gives a lot of output to the user at workers start up,
                // change the log level before creating the workers
                if (ServiceType.isWorker(serviceType)) {
                    // For workers only, the jini phoenix logger is limited to SEVERE while the
                    // descriptor is created.
                    log.setLevel(Level.SEVERE);
                }
                // On any failure the service is killed before its shared VM directory is deleted.
                // The mapped exception is then thrown. The catch clauses go from most to least
                // specific, so ActivationException and InvocationTargetException get their own
                // mappers before the RuntimeException and Throwable fallbacks.
                try {
                    // Create service.
                    descriptorResult = serviceDescriptor.create(configFileWrapper.getConfiguration());
                } catch (ActivationException e) {
                    // Cleanup uses sharedVMDir, which is null for phoenix, so only killService has
                    // an effect for that type.
                    Stopper.killService(args);
                    cleanDirectory(sharedVMDir);
                    throw activationGetException(e, serviceType);
                } catch (InvocationTargetException e) {
                    Stopper.killService(args);
                    cleanDirectory(sharedVMDir);
                    throw invocationTargetGetException(e, serviceType);
                } catch (RuntimeException e) {
                    Stopper.killService(args);
                    cleanDirectory(sharedVMDir);
                    throw runtimeGetException(e, serviceType);
                } catch (Throwable e) {
                    Stopper.killService(args);
                    cleanDirectory(sharedVMDir);
                    throw throwableGetException(e, serviceType);
                } finally {
                    // Restoring the saved level also covers the non-worker case, where the level
                    // was never changed.
                    log.setLevel(logLevel);
                }
                // Only reached when creation succeeded; the descriptor's result is then polled for
                // node warnings.
                addWarningsAndNotes(warningInfo, descriptorResult, serviceType);
            }
        }
        // Warnings from the pre-start checks and from every started descriptor are printed
        // together, once all descriptors are created.
        warningInfo.printAllWarningsAndNotesToSystemOut();
        boolean started = true;
        // Reaching here means every non-null descriptor was created without throwing.
        return started;
    }

    /**
     * Polls a newly created service for node warnings and notes. This only happens when the
     * descriptor produced a SharedActivatableServiceDescriptor.Created whose proxy is a
     * DistcompService; other results add nothing.
     */
    private static void addWarningsAndNotes(WarningAndNoteInfo warningInfo,
                                            Object descriptorResult,
                                            String serviceType) {
        if (descriptorResult instanceof SharedActivatableServiceDescriptor.Created) {
            SharedActivatableServiceDescriptor.Created desc =
                (SharedActivatableServiceDescriptor.Created) descriptorResult;
            Object proxy = desc.proxy;
            // A RemoteException or MJSException from the node-info query does not fail the start.
            // It adds one type-specific warning instead of the polled ones.
            if (proxy instanceof DistcompService) {
                try {
                    DistcompService service = (DistcompService) proxy;
                    // Query if there are any warnings, until there are none or the time limit
                    // is reached.
                    
                    WarningAndNoteInfo warningsInfo = null;
                    boolean hasWarnings = true; 
                    boolean retry = true;
                    long start = System.currentTimeMillis(); 
                    // Queries again while warnings remain and the time limit allows. Each pass
                    // builds a fresh WarningAndNoteInfo, so only the last query's warnings are
                    // kept.
                    while (hasWarnings && retry) {
                        // Create a new instance from the remote info on each iteration.
                        warningsInfo = new WarningAndNoteInfo();
                        // add the Warnings and Notes to warningsInfo.
                        NodeInfoAnalyzer.addWarningsAndNotes(warningsInfo, service.getNodeInfo(), true);
                        // The loop continues only while getAllWarnings returns non-null.
                        hasWarnings = warningsInfo.getAllWarnings() != null;
                        // The coming sleep is counted before it happens. If each query took no
                        // time, queries would run at 0, 2000, 4000, 6000, 8000 and 10000 ms. At
                        // the last one elapsedTime is 12000, so retry turns false and the loop
                        // stops after six queries.
                        long elapsedTime = System.currentTimeMillis() + TIME_TO_WAIT_FOR_CONNECTIONS - start;
                        retry = (elapsedTime <= MAX_TIME_TO_WAIT_FOR_CONNECTIONS); 
                        if (hasWarnings && retry) {
                            try {
                                // An interrupt just ends this sleep early; the loop still stops by
                                // its own time check.
                                Thread.sleep(TIME_TO_WAIT_FOR_CONNECTIONS);
                            } catch (InterruptedException ex) {
                                // do nothing
                            }
                        }
                    }
                    // Merges the last query's warnings and notes, which may still contain warnings
                    // if the time limit was hit, into the caller's collection.
                    warningInfo.addAll(warningsInfo);
                } catch (RemoteException | MJSException e) {
                    // report a message specific to the service type.
                    warningInfo.addWarning(getMsgFailedToGetNodeInfo(serviceType));
                } 
            }
        }
    }

    /**
     * Picks the job manager, lookup or worker message by type, falling back to a generic message
     * that names the type string.
     */
    private static String getMsgFailedToGetNodeInfo(String serviceType) {
        return ServiceType.getStringByServiceType(
            serviceType,
            new FailedToGetJobManagerInfoMessage().getLocalizedMessage(),
            new FailedToGetLookupInfoMessage().getLocalizedMessage(),
            new FailedToGetWorkerInfoMessage().getLocalizedMessage(),
            new FailedToGetNodeInfoMessage(serviceType).getLocalizedMessage());
    }

    /**
     * Throwables that no other catch clause took get no diagnosis beyond the type-specific
     * undiagnosed message.
     */
    private static Exception throwableGetException(Throwable e, String serviceType) {
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    /**
     * Diagnoses one case: a cause that is an AccessControlException with the exact message "origin
     * is non-local host" while the local host's address is not on any network interface. The error
     * then names the host and its address. Every other case, including a failure inside the probe,
     * gives the undiagnosed message.
     */
    private static Exception runtimeGetException(RuntimeException e, String serviceType) {
        // check to see if this was a non-local host access control exception
        // if this is true, the most common instance is that the host's address
        // is not on any NIC.  Give the user a hint as to what's wrong.
        Throwable cause = e.getCause();
        // Both the exception type and the exact message text must match; a different message falls
        // straight to the undiagnosed result.
        if ((cause instanceof AccessControlException)
            && (sTxtOriginIsNonLocalHost.equals(cause.getMessage())))
        {
            try {
                // If the address is on an interface, the access error has some other source and
                // falls through to the generic message.
                if (!LocalNetworkInfo.isLocalAddressOnNIC())
                {
                    InetAddress ia = InetAddress.getLocalHost();
                    String hostName = ia.getHostName();
                    String address = ia.getHostAddress();  
                    return problemStartingGetException(serviceType, 
                        ERROR_FACTORY.createFormattableException(null, ErrorKey.LOCALHOST_NOT_ON_NIC, hostName, address));
                }
                // else it wasn't our access control  problem that caused it, fall out through
                // to the undiagnosedProblemStartingGetException.
            } catch (Throwable th) {
                // if we can't get the local IP address we'll just fall out through to
                // the undiagnosedProblemStartingGetException
            }
        }
        // Reached when the cause did not match, the address was on an interface, or the network
        // probe threw.
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    /**
     * Unwraps the activation failure by its cause. An InvocationTargetException or IOException is
     * passed to its own mapper. A causeless timeout while the child process is created gives a
     * diagnosed PROBLEM_STARTING message, and anything else is undiagnosed.
     */
    private static Exception activationGetException(ActivationException e, String serviceType) {
        Throwable cause = e.getCause();
        if (cause instanceof InvocationTargetException) {
            return invocationTargetGetException((InvocationTargetException) cause, serviceType);
        } else if (cause instanceof IOException) {
            return ioGetException((IOException) cause, serviceType);
        }
        // The activation system gave a timeout while the process created from the service
        // descriptor did not check back in.
        else if ((cause == null) && (sTxtTimeoutCreating.equals(e.getMessage()))) {
            // The timeout is recognized only by the exact message "timeout creating child process"
            // and only when there is no cause.
            return problemStartingGetException(serviceType, e);
        } else {
            return undiagnosedProblemStartingGetException(serviceType, e);
        }
    }

    /**
     * Maps the reflective wrapper by its cause. The first matching instanceof check wins, so
     * DistcompException and ExportException are tested before the broader IOException.
     */
    private static Exception invocationTargetGetException(InvocationTargetException e, String serviceType) {
        Throwable cause = e.getCause();
        if (cause instanceof DistcompException) {
            return distcompGetException((DistcompException) cause, serviceType);
        } else if (cause instanceof ExportException) {
            return exportGetException((ExportException) cause, serviceType);
        } else if (cause instanceof IOException) {
            return ioGetException((IOException) cause, serviceType);
        } else if (cause instanceof ConfigurationException && ServiceType.isLookup(serviceType)) {
            // Only a lookup service gets a configuration-read message here; for other types a
            // ConfigurationException cause falls to the undiagnosed branch.
            ConfigurationException configurationException = (ConfigurationException) cause;
            return problemStartingGetException(serviceType,
                problemReadingConfigGetException(configurationException, serviceType));
        } else if (cause instanceof ModuleCreationException) {
            // Module-creation and shared-secret failures use the cause directly as the detail of a
            // diagnosed PROBLEM_STARTING message.
            return problemStartingGetException(serviceType, cause);
        } else if (cause instanceof SharedSecretException) {
            return problemStartingGetException(serviceType, cause);
        } else {
            // The whole InvocationTargetException, not its cause, is attached to the undiagnosed
            // message.
            return undiagnosedProblemStartingGetException(serviceType, e);
        }
    }

    /**
     * Returns a FormattableException for the caller to wrap as a cause. Job manager, lookup and
     * worker each have a key, and any other type uses the generic key with the type string as a
     * parameter.
     */
    private static FormattableException problemReadingConfigGetException(Throwable cause, String serviceType) {
        ErrorKey key = null;
        switch (ServiceType.getServiceType(serviceType)) {
        case JOBMANAGER:
            key = ErrorKey.PROBLEM_READING_CONFIGURATION_JM;
            break;
        case LOOKUP:
            key = ErrorKey.PROBLEM_READING_CONFIGURATION_LOOKUP;
            break;
        case WORKER:
            key = ErrorKey.PROBLEM_READING_CONFIGURATION_WORKER;
            break;
        default:
            ErrorKey key2 = ErrorKey.PROBLEM_READING_CONFIGURATION;
            return ERROR_FACTORY.createFormattableException(cause, key2, serviceType);
        }
        return ERROR_FACTORY.createFormattableException(cause, key);
    }

    /**
     * Dispatches on the DistcompException's cause, in order, to the specific mappers. A
     * ServiceStarterException that matched none of the earlier checks gives a diagnosed message
     * wrapping the DistcompException itself. License and MATLAB-start failures are mapped only for
     * workers; for other types they fall to the undiagnosed message.
     */
    private static Exception distcompGetException(DistcompException e, String serviceType) {
        Throwable cause = e.getCause();
        if (cause instanceof ConfigurationFileServiceStarterException) {
            return configurationFileGetException((ConfigurationFileServiceStarterException) cause,
                serviceType);
        } else if (cause instanceof PersistenceDirServiceStarterException) {
            return persistenceDirGetException((PersistenceDirServiceStarterException) cause, serviceType);
        } else if (cause instanceof StorageInitException) {
            return databaseGetException((StorageInitException) cause, serviceType);
        } else if (cause instanceof ProxyCreationException) {
            return proxyCreationGetException((ProxyCreationException) cause, serviceType);
        } else if (cause instanceof LookupDiscoveryException) {
            return lookupDiscoveryGetException((LookupDiscoveryException) cause, serviceType);
        } else if (cause instanceof NetworkConfigException) {
            return networkConfigGetException((NetworkConfigException) cause, serviceType);
        } else if (cause instanceof ServiceExportException) {
            return serviceExportGetException((ServiceExportException) cause, serviceType);
        } else if (cause instanceof ServiceStarterException) {
            return problemStartingGetException(serviceType, e);
        } else if ((cause instanceof WorkerLicenseErrorException) && ServiceType.isWorker(serviceType)) {
            // The license and MATLAB-start messages do not go through the PROBLEM_STARTING_*
            // wrapping; they are diagnosed directly.
            return workerLicenseErrorGetException((WorkerLicenseErrorException) cause);
        } else if ((cause instanceof MatlabFailedToStartException) && ServiceType.isWorker(serviceType)) {
            return matlabFailedToStartGetException((MatlabFailedToStartException) cause);
        } else {
            return undiagnosedProblemStartingGetException(serviceType, e);
        }
    }

    /**
     * A ConfigurationException cause is diagnosed under PROBLEM_STARTING_*. An IOException cause
     * gets the same UNABLE_TO_READ_CONFIGURATION detail but inside the undiagnosed message.
     */
    private static Exception configurationFileGetException(ConfigurationFileServiceStarterException e, String serviceType) {
        Throwable cause = e.getCause();
        if (cause instanceof ConfigurationException) {
            return problemStartingGetException(serviceType,
                ERROR_FACTORY.createFormattableException(cause, ErrorKey.UNABLE_TO_READ_CONFIGURATION));
        } else if (cause instanceof IOException) {
            return undiagnosedProblemStartingGetException(serviceType,
                ERROR_FACTORY.createFormattableException(cause, ErrorKey.UNABLE_TO_READ_CONFIGURATION));
        } else if (cause instanceof ClassNotFoundException) {
            // For a missing class the detail wraps the outer exception e, not the
            // ClassNotFoundException itself.
            return undiagnosedProblemStartingGetException(serviceType,
                ERROR_FACTORY.createFormattableException(e, ErrorKey.CLASSPATH_INCORRECT));
        } else {
            return undiagnosedProblemStartingGetException(serviceType, e);
        }
    }

    /**
     * Only a PersistenceDirException cause is diagnosed, with a message naming the directory it
     * reports; any other cause gives the undiagnosed message.
     */
    private static Exception persistenceDirGetException(PersistenceDirServiceStarterException e, String serviceType) {
        Throwable cause = e.getCause();
        if (cause instanceof PersistenceDirException) {
            PersistenceDirException persistenceDirException = (PersistenceDirException) cause;
            String persistanceDirectoryName = persistenceDirException.getPersistenceDir();
            return problemStartingGetException(serviceType,
                ERROR_FACTORY.createFormattableException(cause,
                    ErrorKey.PERSISTENCE_DIR_NOT_ACCESSIBLE, persistanceDirectoryName));
        } else {
            return undiagnosedProblemStartingGetException(serviceType, e);
        }
    }

    /**
     * The storage, proxy-creation and lookup-discovery failures below all map straight to the
     * type-specific undiagnosed message with the exception attached.
     */
    private static Exception databaseGetException(StorageInitException e, String serviceType) {
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    private static Exception proxyCreationGetException(ProxyCreationException e, String serviceType) {
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    private static Exception lookupDiscoveryGetException(LookupDiscoveryException e, String serviceType) {
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    /**
     * An UnknownHostException cause ends the same way as an unrecognized cause. A
     * PortUnavailableException gives a diagnosed "no ports available" detail.
     */
    private static Exception networkConfigGetException(NetworkConfigException e, String serviceType) {
        Throwable cause = e.getCause();
        if (cause instanceof UnknownHostException) {
            return undiagnosedProblemStartingGetException(serviceType, e);
        } else if (cause instanceof PortUnavailableException) {
            // The detail is created with a null cause, so the port exception itself is not chained
            // into the message.
            return problemStartingGetException(serviceType,
                ERROR_FACTORY.createFormattableException(null, ErrorKey.NO_PORTS_AVAILABLE));
        } else {
            return undiagnosedProblemStartingGetException(serviceType, e);
        }
    }

    /**
     * Only an ExportException cause is unwrapped further, through the same mapper that
     * InvocationTargetException uses.
     */
    private static Exception serviceExportGetException(ServiceExportException e, String serviceType) {
        Throwable cause = e.getCause();
        if (cause instanceof ExportException) {
            return exportGetException((ExportException) cause, serviceType);
        } else {
            return undiagnosedProblemStartingGetException(serviceType, e);
        }
    }

    /**
     * Message parameters in order: the configured host name, the MATLAB output file reported by
     * the exception, and the service log file path.
     */
    private static Exception matlabFailedToStartGetException(MatlabFailedToStartException e) {
        return ERROR_FACTORY.diagnose(e, ErrorKey.FAILED_WITH_TIMEOUT_OR_CRASH, getMDCEHostName(),
            e.getMatlabOutputFile(), getMDCELogFile());
    }

    /**
     * The license error text comes from the exception and is the only parameter.
     */
    private static Exception workerLicenseErrorGetException(WorkerLicenseErrorException e) {
        return ERROR_FACTORY.diagnose(e, ErrorKey.FAILED_LICENSING, e.getLicenseErrorMessage());
    }

    /**
     * Only a BindException cause is read as a likely port conflict; other export failures are
     * undiagnosed.
     */
    private static Exception exportGetException(ExportException e, String serviceType) {
        if (e.getCause() instanceof BindException) {
            return problemStartingGetException(serviceType,
                ERROR_FACTORY.createFormattableException(e, ErrorKey.LIKELY_NO_PORT_AVAILABLE));
        } else {
            return undiagnosedProblemStartingGetException(serviceType, e);
        }
    }

    /**
     * Workers always get the worker "exited unexpectedly" message with the raw IOException. A
     * lookup with a BindException gets a port detail with no cause. Everything else gets a
     * CHECK_LOG detail naming the log file and host.
     */
    private static Exception ioGetException(IOException e, String serviceType) {
        if (ServiceType.isWorker(serviceType)) {
            return exitedUnexpectedlyGetException(serviceType, e);
        }
        if (ServiceType.isLookup(serviceType) && e instanceof BindException) {
            return exitedUnexpectedlyGetException(
                serviceType,
                ERROR_FACTORY.createFormattableException(null, ErrorKey.LIKELY_NO_PORT_AVAILABLE));
        }
        // Parameter order is log file path first, then host name, the reverse of the MATLAB-start
        // message.
        FormattableException formattableException = ERROR_FACTORY.createFormattableException(
            e, ErrorKey.CHECK_LOG, getMDCELogFile(), getMDCEHostName());
        DistcompDiagnosticException resultException = exitedUnexpectedlyGetException(serviceType,
            formattableException);
        // Builds the type-specific "exited unexpectedly" diagnostic only to take its resource key
        // and parameters. These are combined with the CHECK_LOG exception in one
        // ControlFormattableException.
        return new ControlExceptionFactory.ControlFormattableException(formattableException, resultException
            .getResourceKey(), resultException.getParams());
    }

    /**
     * Start the Component.
     * 
     * @param args The String array containing the configuration file location.
     */
    public static void main(String[] args) {
        // Runs with a fresh warning collection. Any exception from run is printed through
        // ErrorPrinterImpl, and run's boolean result is ignored, so a lookup that was already
        // running ends without output from here.
        ErrorPrinterImpl ePrinter = new ErrorPrinterImpl();
        try {
            Starter runner = new Starter();
            WarningAndNoteInfo warningInfo = new WarningAndNoteInfo();
            runner.run(warningInfo, args);
        } catch (Exception e) {
            ePrinter.printError(e);
        }
    }

    /** @return The location of the MDCE log file. */
    private static String getMDCELogFile() {
        // The log directory comes from a system property, with a separator added only when
        // missing. For example, "/var/mdce/log" becomes "/var/mdce/log/mdce-service.log".
        String result = System.getProperty("com.mathworks.toolbox.distcomp.logdir", "");
        if (!result.endsWith(File.separator)) {
            result += File.separator;
        }
        result += "mdce-service.log";
        return result;
    }

    /** @return The configured host name, or an empty string. */
    private static String getMDCEHostName() {
        // Reads the host name from a system property, defaulting to an empty string when it is
        // unset.
        return System.getProperty("com.mathworks.toolbox.distcomp.hostname", "");
    }
    
    /** Create the correct {@link DistcompDiagnosticException} for the given error. */
    private static DistcompDiagnosticException exitedUnexpectedlyGetException(String serviceType,
                                                                              Throwable cause) {
        // Job manager, lookup and worker have their own keys. Phoenix has no case here, so like
        // any unknown type it gets the generic key with the type string as a parameter.
        ErrorKey key = null;
        switch (ServiceType.getServiceType(serviceType)) {
        case JOBMANAGER:
            key = ErrorKey.EXITED_UNEXPECTEDLY_JM;
            break;
        case LOOKUP:
            key = ErrorKey.EXITED_UNEXPECTEDLY_LOOKUP;
            break;
        case WORKER:
            key = ErrorKey.EXITED_UNEXPECTEDLY_WORKER;
            break;
        default:
            ErrorKey key2 = ErrorKey.EXITED_UNEXPECTEDLY;
            return ERROR_FACTORY.diagnoseWithServiceType(cause, key2, serviceType);
        }
        return ERROR_FACTORY.diagnose(cause, key);
    }

    /** Take a serviceType and return the {@link Exception} for problem starting that service. */
    private static DistcompDiagnosticException problemStartingGetException(String serviceType,
                                                                           Throwable cause) {
        // Gives a diagnosed exception with the type's PROBLEM_STARTING key. Unlike the
        // exited-unexpectedly mapper this covers PHOENIX, and other types add the type string as a
        // parameter.
        ErrorKey key = null;
        switch (ServiceType.getServiceType(serviceType)) {
        case JOBMANAGER:
            key = ErrorKey.PROBLEM_STARTING_JM;
            break;
        case LOOKUP:
            key = ErrorKey.PROBLEM_STARTING_LOOKUP;
            break;
        case WORKER:
            key = ErrorKey.PROBLEM_STARTING_WORKER;
            break;
        case PHOENIX:
            key = ErrorKey.PROBLEM_STARTING_PHOENIX;
            break;
        default:
            ErrorKey key2 = ErrorKey.PROBLEM_STARTING;
            return ERROR_FACTORY.diagnoseWithServiceType(cause, key2, serviceType);
        }
        return ERROR_FACTORY.diagnose(cause, key);
    }

    /** Take a serviceType and return the {@link Exception} for problem starting that service. */
    private static Exception undiagnosedProblemStartingGetException(String serviceType, Throwable cause) {
        // Same type-to-key choice as problemStartingGetException, but the result is a
        // FormattableException rather than a diagnosed exception. This is the fallback for every
        // unrecognized failure.
        ErrorKey key = null;
        switch (ServiceType.getServiceType(serviceType)) {
        case JOBMANAGER:
            key = ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_JM;
            break;
        case LOOKUP:
            key = ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_LOOKUP;
            break;
        case WORKER:
            key = ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_WORKER;
            break;
        case PHOENIX:
            key = ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_PHOENIX;
            break;
        default:
            ErrorKey key2 = ErrorKey.UNDIAGNOSED_PROBLEM_STARTING;
            return ERROR_FACTORY.createFormattableException(cause, key2, serviceType);
        }
        return ERROR_FACTORY.createFormattableException(cause, key);
    }

    // Keys to look up error messages.
    private enum ErrorKey {
        /**
         * Each constant selects a localized message through ERROR_FACTORY. The suffixes _JM,
         * _LOOKUP, _WORKER and _PHOENIX mark the service-type variants of one message.
         */
        PROBLEM_STARTING, PROBLEM_STARTING_JM, PROBLEM_STARTING_LOOKUP, PROBLEM_STARTING_WORKER,
        PROBLEM_STARTING_PHOENIX, JM_ALREADY_RUNNING, LOOKUP_ALREADY_RUNNING, WORKER_ALREADY_RUNNING,
        UNKNOWN_SERVICE_TYPE, SHOULD_DELETE_SHARED_VM_DIR, SHARED_VM_DIR_ALREADY_EXISTS,
        SHARED_VM_DIR_ALREADY_EXISTS_JM, SHARED_VM_DIR_ALREADY_EXISTS_LOOKUP,
        SHARED_VM_DIR_ALREADY_EXISTS_WORKER, PROBLEM_CREATING_DIR, COULD_NOT_CLEAN_CHECKPT_DATA,
        EXITED_UNEXPECTEDLY, EXITED_UNEXPECTEDLY_JM, EXITED_UNEXPECTEDLY_LOOKUP,
        EXITED_UNEXPECTEDLY_WORKER, FAILED_LICENSING, FAILED_WITH_TIMEOUT_OR_CRASH, LOCALHOST_NOT_ON_NIC,
        PROBLEM_READING_CONFIGURATION, PROBLEM_READING_CONFIGURATION_JM, 
        PROBLEM_READING_CONFIGURATION_LOOKUP, PROBLEM_READING_CONFIGURATION_WORKER, 
        UNABLE_TO_READ_CONFIGURATION, CLASSPATH_INCORRECT, PERSISTENCE_DIR_NOT_ACCESSIBLE,
        NO_PORTS_AVAILABLE, LIKELY_NO_PORT_AVAILABLE, UNDIAGNOSED_PROBLEM_STARTING,
        UNDIAGNOSED_PROBLEM_STARTING_JM, UNDIAGNOSED_PROBLEM_STARTING_LOOKUP,
        UNDIAGNOSED_PROBLEM_STARTING_WORKER, UNDIAGNOSED_PROBLEM_STARTING_PHOENIX, CHECK_LOG
    }

    /**
     * Common base for the localized console and warning messages below. Each subclass builds one
     * mjs message ID in its constructor and returns that same object from both getters.
     */
    private static abstract class ControlStarterMessage extends ControlMessage {
        ControlStarterMessage() {
            super();
        }
    }
    
    private static final class FailedToGetLookupInfoMessage extends ControlStarterMessage {
        /**
         * Built once per instance; this message takes no parameters, unlike the
         * persistence-directory, cleaned-checkpoint and node-info messages.
         */
        private final BaseMsgID fBaseMsgID;
        FailedToGetLookupInfoMessage() {
            fBaseMsgID = new mjs.FailedToGetLookupInfo();
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static final class FailedToGetJobManagerInfoMessage extends ControlStarterMessage {
        private final BaseMsgID fBaseMsgID;
        FailedToGetJobManagerInfoMessage() {
            fBaseMsgID = new mjs.FailedToGetJobManagerInfo();
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static final class FailedToGetWorkerInfoMessage extends ControlStarterMessage {
        private final BaseMsgID fBaseMsgID;
        FailedToGetWorkerInfoMessage() {
            fBaseMsgID = new mjs.FailedToGetWorkerInfo();
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static final class PersistenceDirExistsMessage extends ControlStarterMessage {
        private final BaseMsgID fBaseMsgID;
        PersistenceDirExistsMessage(String serviceName) {
            fBaseMsgID = new mjs.PersistenceDirExists(serviceName);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static final class StarterCleanedCheckpointDataMessage extends ControlStarterMessage {
        private final BaseMsgID fBaseMsgID;
        StarterCleanedCheckpointDataMessage(String directory) {
            fBaseMsgID = new mjs.StarterCleanedCheckpointData(directory);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static final class FailedToGetNodeInfoMessage extends ControlStarterMessage {
        private final BaseMsgID fBaseMsgID;
        FailedToGetNodeInfoMessage(String serviceType) {
            fBaseMsgID = new mjs.FailedToGetNodeInfo(serviceType);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
