package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.service.DistcompService;
import com.mathworks.toolbox.distcomp.util.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.util.ActivationSystemFinder;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.sun.jini.start.DestroySharedGroup;
import com.sun.jini.system.FileSystem;

import java.io.File;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stops a service. The arguments are the usual ones of using a {@link
 * ConfigRunner}.
 */
public class Stopper implements ConfigRunner {
    
    /**
     * The Stopper itself holds no state.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * One factory serves every static method below. Its type parameter limits the keys to this
     * class's own ErrorKey values.
     */
    private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = 
        new ControlExceptionFactory<ErrorKey>();
    
    /**
     * Returns <CODE>true</CODE> if the given {@code String} is a path to an
     * existing directory.
     */    
    public static boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }
    
    /**
     * Determines if the service should be stopped.  
     * @param serviceType type of the service
     * @param adminWrapper administration accessor
     * @return true if the service should be stopped
     */
    private static boolean shouldStop(String serviceType, 
                                      ActivationAdminWrapper adminWrapper) {
        // Every service type other than lookup is always stopped. A lookup is stopped only while
        // getJobManagers returns null or an empty array.
        boolean should = true;
        if (ServiceType.isLookup(serviceType)) {
            JobManager[] jmHandles = adminWrapper.getJobManagers();
            if (jmHandles == null || jmHandles.length == 0) {
                should = true;
            } else {
                should = false;
            }
        }
       return should;
    }

    /**
     * Verifies if the service is currently running.
     * @param serviceType type of the service
     * @param serviceName name of the service
     * @param adminWrapper administration accessor
     * @throws DistcompDiagnosticException if the service is not running
     */
    private static void verifyServiceIsRunning(String serviceType,
                                               String serviceName, 
                                               ActivationAdminWrapper adminWrapper)
        throws DistcompDiagnosticException {

        // A not-running diagnosis is kept as the cause of a per-type PROBLEM_STOPPING_* error, so
        // both keys reach the user when it is thrown at the end.
        DistcompDiagnosticException diagExc = null;
        ErrorKey errorKey = null;
        if (ServiceType.isJobManager(serviceType)) {
            if (!adminWrapper.hasJobManager(serviceName)) {
                errorKey = ErrorKey.PROBLEM_STOPPING_JM;
                diagExc = ERROR_FACTORY.diagnoseWithServiceName(
                        null, ErrorKey.JM_NOT_RUNNING, serviceName);
            }
        } else if (ServiceType.isLookup(serviceType)) {
            // The lookup check takes no service name, so a null name from the system property does
            // not matter here.
            if (!adminWrapper.hasLookup()) {
                errorKey = ErrorKey.PROBLEM_STOPPING_LOOKUP;
                diagExc = ERROR_FACTORY.diagnose(
                        null, ErrorKey.LOOKUP_NOT_RUNNING);
            }            
        } else if (ServiceType.isWorker(serviceType)) {
            if (!adminWrapper.hasWorker(serviceName)) {
                errorKey = ErrorKey.PROBLEM_STOPPING_WORKER;
                diagExc = ERROR_FACTORY.diagnoseWithServiceName(
                        null, ErrorKey.WORKER_NOT_RUNNING, serviceName);
            }            
        } else {
            // An unrecognised type is rejected at once, before any running check, as
            // PROBLEM_STOPPING wrapping UNKNOWN_SERVICE_TYPE.
            ErrorKey problemStopping = ErrorKey.PROBLEM_STOPPING;
            DistcompDiagnosticException diagExc2 = 
                ERROR_FACTORY.diagnoseWithServiceType(
                        null, ErrorKey.UNKNOWN_SERVICE_TYPE, serviceType);
            throw ERROR_FACTORY.diagnoseWithServiceType(
                    diagExc2, problemStopping, serviceType);
        }
        if (diagExc != null) {
            throw ERROR_FACTORY.diagnose(diagExc, errorKey);
        }
    }
    
    /**
     * Verifies if the logging directory of the given service exists.
     * @param sharedVMDir logging directory of the service
     * @param serviceType type of service
     * @throws DistcompDiagnosticException if the directory does not exist
     */
    public static void verifySharedVMDirExists(String sharedVMDir,
                                               String serviceType)
        throws DistcompDiagnosticException {
        // A null path means there is no such entry. Nothing is checked and no error is raised.
        if (sharedVMDir == null) return;
        
        if (!isDirectory(sharedVMDir)) {
            DistcompDiagnosticException diagExc = 
                ERROR_FACTORY.diagnoseWithDirPath(
                        null, ErrorKey.SHARED_VM_DIR_DOES_NOT_EXIST, sharedVMDir);
            ErrorKey problemStopping = null;
            // Picks the outer error key by service type. The missing-directory diagnosis becomes
            // its cause.
            switch (ServiceType.getServiceType(serviceType)) {
            case JOBMANAGER:
                problemStopping = ErrorKey.PROBLEM_STOPPING_JM;
                break;
            case LOOKUP:
                problemStopping = ErrorKey.PROBLEM_STOPPING_LOOKUP;
                break;
            case WORKER:
                problemStopping = ErrorKey.PROBLEM_STOPPING_WORKER;
                break;
            case PHOENIX:
                problemStopping = ErrorKey.PROBLEM_STOPPING_PHOENIX;
                break;
            default:
                // OK, but keep the compiler from warning
            }
            assert(problemStopping != null);
            throw ERROR_FACTORY.diagnose(diagExc, problemStopping);
        }
    }
    
    /**
     * Adds warnings concerning the logging directory of the given service, if it 
     * does not exist.
     * @param wn warnings and notes info
     * @param persistenceDir logging directory of the service
     */
    public static void addWarningsIfPersistenceDirDoesNotExist(
            WarningAndNoteInfo wn, String persistenceDir) {
        // A missing persistence directory only adds a warning, whereas a missing shared VM
        // directory aborts the stop.
        if (persistenceDir == null) return;
        if (!isDirectory(persistenceDir)) {
            wn.addWarning(msgPersistenceDirDoesNotExist(persistenceDir));
        }
    }


    /**
     * Clean up the service.  If not a job manager or worker, does
     * nothing.
     * @param serviceType type of the service
     * @param serviceName name of the service
     * @param adminWrapper administration accessor
     */
    private static void cleanupService(String serviceType,
                                       String serviceName,
                                       ActivationAdminWrapper adminWrapper) {
        DistcompService service = null;
        if (ServiceType.isJobManager(serviceType)) {
            service = adminWrapper.getJobManager(serviceName);
        } else if (ServiceType.isWorker(serviceType)) {
            service = adminWrapper.getWorker(serviceName);
        }
        if (service != null) {
            // A RemoteException from dispose is ignored. The caller destroys the shared group
            // either way.
            try { service.dispose(); } catch (RemoteException exception) {}
        }
    }
    
    
    /**
     * Retry interval and total time budget for cleanDirectoryTryManyTimes, in milliseconds.
     */
    private final static long D_RETRY_WAIT = 5000;
    private final static long D_TIMEOUT   = 60000;
    
    /**
     * Deletes the given directory and all of its content.
     * 
     * If unable to clean the directory (because of some file being held open, for
     * example) retries cleaning up every 5 seconds for up to a minute. Cleaning up the 
     * checkpoint data is important for resuming the state of the services in
     * phoenix. 
     * 
     * Pipe buffers aren't necessarily closed immediately and might be held open 
     * for a few seconds. 
     * 
     * @param dir directory to delete
     * @throws DistcompDiagnosticException if unable to clean up the given direcotry
     */
    private static void cleanDirectoryTryManyTimes(String dir) throws DistcompDiagnosticException {
        boolean success         = false;
        boolean recursive       = true;
        long timeAtStart        = System.currentTimeMillis();
        long timePassedSinceStart = 0;
        
        // An attempt starts only if one more wait would still fit in the budget. With 5000 and
        // 60000, attempts run at about 0, 5, ... 55 seconds, which is at most 12, and then the
        // loop gives up.
        while (!success && timePassedSinceStart+D_RETRY_WAIT<=D_TIMEOUT) {
            try {
                FileSystem.destroy(new File(dir), recursive);
                System.out.println(msgCleanedCheckpointData(dir));
                success = true;
            } catch (Exception e) {
                try {
                    Thread.sleep(D_RETRY_WAIT);
                } catch (InterruptedException e1) {} 
                timePassedSinceStart = System.currentTimeMillis() - timeAtStart;
            }
        }
        
        // Reached only when every attempt threw. The cause of the last failure is not kept.
        if (!success) {
            throw ERROR_FACTORY.diagnoseWithDirPath(null, 
                    ErrorKey.COULD_NOT_CLEAN_CHECKPT_DATA, dir);
        }
    }

    
    private static String msgCleanedCheckpointData(String dir) {
        return "Deleted checkpoint data in: " + dir;
    }


    /**
     * Stops the service described by the configuration.
     * @return false if the service should not be stopped
     */
    public boolean run(WarningAndNoteInfo wn, String[] configArgs)
            throws Exception
    {
        boolean run = false;
        ConfigFileWrapper config = new ConfigFileWrapper(configArgs);
        String serviceType = config.getStringEntry("serviceType");
        String host = config.getStringEntry("act_sys_host");
        int port = config.getIntEntry("act_sys_port");
        ActivationSystemFinder finder = new ActivationSystemFinder(host, port);
        finder.verifySystemTryOnce();
        // Only the job manager and worker paths use this name. It may be null for other types.
        String serviceName = 
            System.getProperty("com.mathworks.toolbox.distcomp.servicename");
        ActivationAdminWrapper adminWrapper = 
            new ActivationAdminWrapper(host, port);
        adminWrapper.verifyAdminTryManyTimes();
        if (shouldStop(serviceType, adminWrapper)) {
            String sharedVMDir = 
                config.getStringEntry("sharedVM_log");
            String persistenceDir = 
                config.getStringEntry("persistenceDirectory");
            // Cleanup applies only when the property is exactly "true" and at least one of the two
            // directories exists. This is decided before the stop is attempted.
            boolean mustHandleCheckptData = 
                "true".equals(System.getProperty("com.mathworks.toolbox.distcomp.clean_checkpoint_info")) && (
                        (sharedVMDir != null && isDirectory(sharedVMDir))
                        || (persistenceDir != null && isDirectory(persistenceDir))); 
            try {
                verifyServiceIsRunning(serviceType, serviceName, adminWrapper);
                verifySharedVMDirExists(sharedVMDir, serviceType);
                addWarningsIfPersistenceDirDoesNotExist(wn, persistenceDir);
                try {
                    // Tries to clean up the service by calling its
                    // dispose method. If that fails, just proceeds with 
                    // the worse case scenario killing the instance.
                    cleanupService(serviceType, serviceName, adminWrapper);
                    // Any Throwable, including Errors, from dispose or the destroy is turned into
                    // a type-specific FAILED_TO_STOP_* exception.
                    DestroySharedGroup.main(configArgs);
                } catch(Throwable t) {
                    throw getUndiagnosedException(serviceType, t);
                }             
                run = true;
            } catch (Exception e) {
                if (!mustHandleCheckptData) {
                    throw e;
                } else {
                    run = true;
                }
            } finally {
                // This runs after success and after a swallowed failure. The persistence directory
                // is tried only if the shared VM directory was deleted, because a failure there
                // throws COULD_NOT_CLEAN_CHECKPT_DATA.
                if (mustHandleCheckptData) {
                    if (sharedVMDir != null) {
                        cleanDirectoryTryManyTimes(sharedVMDir);
                    }
                    if (persistenceDir != null) {
                        cleanDirectoryTryManyTimes(persistenceDir);
                    }
                }
            }
        }
        // False only when shouldStop declined, that is, a lookup with job managers still
        // registered.
        return run;
    }


    /**
     * Stops the service described by the configuration.
     * 
     * This is a "best effort" version of run that doesn't produce any message 
     * or data cleanup. 
     */    
    public static void killService(String[] configArgs) {
        // The starter logger is silenced so a failed destroy prints nothing. Its previous level,
        // which may be null meaning inherited, is restored afterwards.
        Logger starterLogger = Logger.getLogger("com.sun.jini.start.service.starter");
        Level loggerLevel = starterLogger.getLevel();
        starterLogger.setLevel(Level.OFF);
        try {
            DestroySharedGroup.main(configArgs);
        } catch(Throwable t) { /* best effort */ }
        // The catch above swallows every Throwable, so this line is always reached.
        starterLogger.setLevel(loggerLevel);
    }

    
    /**
     * Warnings are printed only when run completes. Any exception is printed through
     * ErrorPrinterImpl instead, and main returns normally.
     */
    public static void main(String args[]) {
        ErrorPrinterImpl ep = new ErrorPrinterImpl();
        try {
            Stopper stopper = new Stopper();
            WarningAndNoteInfo wn = new WarningAndNoteInfo();
            stopper.run(wn, args);
            wn.printAllWarningsAndNotesToSystemOut();
        } catch (Exception e) {
            ep.printError(e);
        }
    }
    
    private static Exception getUndiagnosedException(String serviceType,
                                                    Throwable t) {
        Exception retEx;
        // PHOENIX and unknown types fall to the generic FAILED_TO_STOP key, which is the only one
        // that also carries the service type string.
        switch (ServiceType.getServiceType(serviceType)) {
        case JOBMANAGER:
            retEx = ERROR_FACTORY.createFormattableException(t, ErrorKey.FAILED_TO_STOP_JM);
            break;
        case LOOKUP:
            retEx = ERROR_FACTORY.createFormattableException(t, ErrorKey.FAILED_TO_STOP_LOOKUP);
            break;
        case WORKER:
            retEx = ERROR_FACTORY.createFormattableException(t, ErrorKey.FAILED_TO_STOP_WORKER);
            break;
        default:
            retEx = ERROR_FACTORY.createFormattableException(t, ErrorKey.FAILED_TO_STOP, serviceType); 
            break;
        }
        return retEx;
    }
    private static String msgPersistenceDirDoesNotExist(String dir) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("The directory").append("\n").
               append(dir).append("\n").
               append("does not exist.").append("\n").
               append("Will not be able to resume the process state when you start ").
               append("it again.");
        return buffer.toString();
    }


    /**
     * Keys for the errors defined in the utility.
     */
    private enum ErrorKey {
        PROBLEM_STOPPING,
        PROBLEM_STOPPING_JM,
        PROBLEM_STOPPING_LOOKUP,
        PROBLEM_STOPPING_WORKER,
        PROBLEM_STOPPING_PHOENIX,
        JM_NOT_RUNNING,
        LOOKUP_NOT_RUNNING,
        WORKER_NOT_RUNNING,
        UNKNOWN_SERVICE_TYPE,
        SHARED_VM_DIR_DOES_NOT_EXIST,
        COULD_NOT_CLEAN_CHECKPT_DATA,
        FAILED_TO_STOP,
        FAILED_TO_STOP_JM,
        FAILED_TO_STOP_LOOKUP,
        FAILED_TO_STOP_WORKER
    }
}
