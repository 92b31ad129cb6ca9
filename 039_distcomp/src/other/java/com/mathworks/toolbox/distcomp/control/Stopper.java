/*
 * Stops one cluster service (job manager, lookup or worker) registered with an activation system,
 * and can also delete its checkpoint data. All settings come from a config file built from the
 * command-line arguments, and the same arguments are passed on to DestroySharedGroup.main, which
 * does the actual destroy. run first checks that the activation system and its admin can be
 * reached, then decides whether the service should stop at all, diagnoses likely problems, asks
 * the service to prepare for shutdown and destroys it. When checkpoint cleaning is requested, stop
 * failures are swallowed and the directories are deleted with retries in a finally block.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.util.ActivationSystemFinder;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.sun.jini.start.DestroySharedGroup;
import com.sun.jini.system.FileSystem;

import java.io.File;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Stopper implements ConfigRunner {
    private static final long serialVersionUID = 1L;
    /**
     * Builds the diagnostic exceptions thrown here; PROBLEM_STOPPING* keys enclose an inner cause,
     * FAILED_TO_STOP* keys wrap an undiagnosed Throwable from the destroy step.
     */
    private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<ErrorKey>();
    
    /**
     * Keys fall into enclosing keys (PROBLEM_STOPPING*), inner causes (NOT_RUNNING, missing
     * directory, cleaning failure) and wrappers for unexpected throwables (FAILED_TO_STOP*).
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
        FAILED_TO_STOP_WORKER,
    }
    
    /**
     * Printed to standard output once a checkpoint directory has been destroyed; the plain and
     * localized forms share one message ID.
     */
    private static final class CleanedCheckpointDataMessage extends StopperMessage {
        private final BaseMsgID fBaseMsgID;
        
        CleanedCheckpointDataMessage(final String dir) { fBaseMsgID = new mjs.CleanedCheckpointData(dir); }
        @Override protected BaseMsgID getFilledMessage() { return fBaseMsgID; }
        @Override protected BaseMsgID getFilledLocalizedMessage() { return fBaseMsgID; }
    }
    
    /**
     * Added as a warning, not thrown, so a missing persistence directory does not stop the
     * shutdown.
     */
    private static final class PersistenceDirDoesNotExistMessage extends StopperMessage {
        private final BaseMsgID fBaseMsgID;
        
        PersistenceDirDoesNotExistMessage(final String dir) { fBaseMsgID = new mjs.PersistenceDirDoesNotExist(dir); }
        @Override protected BaseMsgID getFilledMessage() { return fBaseMsgID; }
        @Override protected BaseMsgID getFilledLocalizedMessage() { return fBaseMsgID; }
    }
    
    /**
     * Common base so both messages share the ControlMessage formatting.
     */
    private static abstract class StopperMessage extends ControlMessage { }
    
    private static boolean isDirectory(final String dir) {
        return new File(dir).isDirectory();
    }
    
    /**
     * Example: stopping a lookup while two job managers are still registered returns false, so run
     * stops nothing; job managers and workers always return true.
     */
    private static boolean shouldStop(final String serviceType, final ActivationAdminWrapper adminWrapper) {
        // If it's a lookup service then only stop it if it's the last service running on this activation system
        if (ServiceType.isLookup(serviceType)) {
            final JobManager[] remainingJMs = adminWrapper.getJobManagers();
            // A null array is treated the same as an empty one.
            return ((remainingJMs == null) || (remainingJMs.length == 0));
        }
        
        // Otherwise always go ahead and stop the service
        return true;
    }
    
    // Check that the given full service name is actually running on this activation system.
    // Throw a DistcompDiagnosticException if the service is not running.
    private static void verifyServiceIsRunning(final String serviceType, final String fullServiceName, final ActivationAdminWrapper adminWrapper) throws DistcompDiagnosticException {
        // These two are set together and stay null when the service is found, so no exception is
        // thrown.
        DistcompDiagnosticException dcde = null;
        ErrorKey errorKey = null;
        
        if (ServiceType.isJobManager(serviceType)) {
            if (!adminWrapper.hasJobManager(fullServiceName)) {
                errorKey = ErrorKey.PROBLEM_STOPPING_JM;
                dcde = ERROR_FACTORY.diagnoseWithServiceName(null, ErrorKey.JM_NOT_RUNNING, fullServiceName);
            }
        } else if (ServiceType.isLookup(serviceType)) {
            if (!adminWrapper.hasLookup()) {
                errorKey = ErrorKey.PROBLEM_STOPPING_LOOKUP;
                dcde = ERROR_FACTORY.diagnose(null, ErrorKey.LOOKUP_NOT_RUNNING);
            }
        } else if (ServiceType.isWorker(serviceType)) {
            if (!adminWrapper.hasWorker(fullServiceName)) {
                errorKey = ErrorKey.PROBLEM_STOPPING_WORKER;
                dcde = ERROR_FACTORY.diagnoseWithServiceName(null, ErrorKey.WORKER_NOT_RUNNING, fullServiceName);
            }
        } else {
            // An unrecognised type fails at once, with UNKNOWN_SERVICE_TYPE nested inside
            // PROBLEM_STOPPING, both naming the type.
            final ErrorKey unknownEnclosingErrorKey = ErrorKey.PROBLEM_STOPPING;
            final DistcompDiagnosticException innerDcde =
                ERROR_FACTORY.diagnoseWithServiceType(null, ErrorKey.UNKNOWN_SERVICE_TYPE, serviceType);
            throw ERROR_FACTORY.diagnoseWithServiceType(innerDcde, unknownEnclosingErrorKey, serviceType);
        }

        if (dcde != null) {
            // The not-running cause is wrapped in the per-type PROBLEM_STOPPING_* key chosen
            // above.
            throw ERROR_FACTORY.diagnose(dcde, errorKey);
        }
    }
    
    // Check that the shared VM dir exists and if it doesn't throw the suitably enclosed exception
    private static void verifySharedVMDirExists(final String sharedVMDir, final String serviceType) throws DistcompDiagnosticException {
        // If no directory was specified then it's not something to worry about
        if (sharedVMDir == null) { return; }
        
        // If it exists then there is nothing to report
        if (isDirectory(sharedVMDir)) { return; }

        // Otherwise it needs to be reported
        DistcompDiagnosticException innerDcde = ERROR_FACTORY.diagnoseWithDirPath(
            null, ErrorKey.SHARED_VM_DIR_DOES_NOT_EXIST, sharedVMDir);
        
        ErrorKey enclosingErrorKey = null;
        // Picks the enclosing key from the service type so the missing-directory cause is reported
        // against that service.
        switch (ServiceType.getServiceType(serviceType)) {
        case JOBMANAGER:
            enclosingErrorKey = ErrorKey.PROBLEM_STOPPING_JM;
            break;
        case LOOKUP:
            enclosingErrorKey = ErrorKey.PROBLEM_STOPPING_LOOKUP;
            break;
        case PHOENIX:
            enclosingErrorKey = ErrorKey.PROBLEM_STOPPING_PHOENIX;
            break;
        case WORKER:
            enclosingErrorKey = ErrorKey.PROBLEM_STOPPING_WORKER;
            break;
        default:
            assert false : "Missed a service type here";
            break;
        }
        
        throw ERROR_FACTORY.diagnose(innerDcde, enclosingErrorKey);
    }
    
    // Add a warning if a persistence directory was specified but does not exist
    private static void addWarningsIfPersistenceDirDoesNotExist(final WarningAndNoteInfo w, final String persistenceDir) {
        // If no persistence directory has been specified then nothing to report here
        if (persistenceDir == null) { return; }
        
        // If the persistence directory exists then nothing to report here either
        if (isDirectory(persistenceDir)) { return; }
        
        // Report the non-existent persistence directory as a warning
        w.addWarning(new PersistenceDirDoesNotExistMessage(persistenceDir).getLocalizedMessage());
    }

    // Ask a job manager or worker to prepare for shutdown before it is destroyed; best effort only
    private static void cleanupService(final String serviceType, final String fullServiceName, final ActivationAdminWrapper adminWrapper) {
        // Only job managers and workers are looked up; for a lookup service the value stays null
        // and nothing is prepared.
        DistcompService service = null;
        if (ServiceType.isJobManager(serviceType)) {
            service = adminWrapper.getJobManager(fullServiceName);
        } else if (ServiceType.isWorker(serviceType)) {
            service = adminWrapper.getWorker(fullServiceName);
        }
        
        if (service != null) {
            try {
                // Remote and MJS failures are swallowed so that the destroy in run still goes
                // ahead.
                service.prepareForShutdown();
            } catch (final RemoteException re) {
                // Best efforts only, then
            } catch (final MJSException mjse) {
                // Best efforts only, then
            }
        }
    }
    
    /**
     * Deletes the directory recursively, retrying every 5 seconds within a 60 second budget;
     * throws COULD_NOT_CLEAN_CHECKPT_DATA if no attempt succeeds.
     */
    private static void cleanDirectoryTryManyTimes(final String dir) throws DistcompDiagnosticException {
        boolean isCleaned = false;
        final boolean isRecursive = true;
        final long sleepTimeBetweenMillis = 5000;
        final long maxTimeMillis = 60000;
        
        final long startTime = System.currentTimeMillis();
        long currTime = 0;
        // A new attempt starts only while elapsed time is at most 55000 ms; with fast failures,
        // attempts run at about 0, 5, ..., 55 seconds, which is 12 tries.
        while ((currTime + sleepTimeBetweenMillis) <= maxTimeMillis) {
            try {
                FileSystem.destroy(new File(dir), isRecursive);
                System.out.println(new CleanedCheckpointDataMessage(dir).getLocalizedMessage());
                isCleaned = true;
                break;
            } catch (final Exception e) {
                try {
                    // An interrupted sleep is ignored, so the loop just retries sooner.
                    Thread.sleep(sleepTimeBetweenMillis);
                } catch (final InterruptedException ie) {
                    // Do nothing, then
                }

                // Elapsed time is measured from the first attempt, so time spent inside failed
                // destroys also counts toward the budget.
                currTime = (System.currentTimeMillis() - startTime);
            }
        }
        
        if (!isCleaned) {
            DistcompDiagnosticException dcde = ERROR_FACTORY.diagnoseWithDirPath(
                null, ErrorKey.COULD_NOT_CLEAN_CHECKPT_DATA, dir);
            throw dcde;
        }
    }
    
    @Override
    public boolean run(final WarningAndNoteInfo w, final String[] args) throws Exception {
        // Every later setting is read from this wrapper; the raw args are kept for
        // DestroySharedGroup.main.
        final ConfigFileWrapper configFile = new ConfigFileWrapper(args);
        final String serviceType = configFile.getStringEntry("serviceType");
        final String activationSystemHost = configFile.getStringEntry("act_sys_host");
        final int    activationSystemPort = configFile.getIntEntry("act_sys_port");
        
        // A single check; if the activation system cannot be reached, the exception leaves run
        // before anything is stopped or deleted.
        new ActivationSystemFinder(activationSystemHost, activationSystemPort).verifySystemTryOnce();
        
        final String serviceName = configFile.getStringEntry(SystemPropertyNames.SERVICE_NAME.getConfigKey());
        final ActivationAdminWrapper adminWrapper = new ActivationAdminWrapper(activationSystemHost, activationSystemPort);
        // The admin interface, unlike the activation system, is given several attempts.
        adminWrapper.verifyAdminTryManyTimes();

        // If no more Job Managers are running then it is safe to stop the lookup service
        if (shouldStop(serviceType, adminWrapper)) {
            final String sharedVMDir = configFile.getStringEntry("sharedVM_log");
            final String persistenceDirectory = configFile.getStringEntry("persistenceDirectory");
            // Needs the flag to be exactly "true" and at least one of the two directories to
            // exist; with the flag set but neither directory present this is false, so errors
            // propagate and nothing is deleted.
            final boolean cleanCheckpointInfo = "true".equals(configFile.getStringEntry(SystemPropertyNames.CLEAN_CHECKPOINT_INFO.getConfigKey())) &&
                                                ((sharedVMDir != null && isDirectory(sharedVMDir))
                                                 || (persistenceDirectory != null && isDirectory(persistenceDirectory)));
            try {
                try {
                    // Report any problems stopping this service if they can be diagnosed
                    verifyServiceIsRunning(serviceType, serviceName, adminWrapper);
                    // Runs after the running check, so a service that is not running is reported
                    // before a missing shared VM directory.
                    verifySharedVMDirExists(sharedVMDir, serviceType);
                    
                    addWarningsIfPersistenceDirDoesNotExist(w, persistenceDirectory);
                    
                    // Carry out the actual destroy operation, reporting any problems stopping it
                    try {
                        cleanupService(serviceType, serviceName, adminWrapper);
                        // Any Throwable, including Errors, is rewrapped as a FAILED_TO_STOP*
                        // exception for this service type.
                        DestroySharedGroup.main(args);
                    } catch (final Throwable t) {
                        throw getUndiagnosedException(serviceType, t);
                    }
                } catch (final Exception e) {
                    // Problems stopping the service are not reported when its checkpoint data is cleaned
                    if (!cleanCheckpointInfo) {
                        // When cleaning, the failure is dropped and run still returns true after
                        // the directories are deleted.
                        throw e;
                    }
                }

                // The finally block runs after this; if a cleaning attempt throws there, that
                // exception replaces this return value.
                return true;
            } finally {
                if (cleanCheckpointInfo) {
                    // Each directory is attempted separately; a failure on the first throws and
                    // skips the rest.
                    if (sharedVMDir != null) {
                        cleanDirectoryTryManyTimes(sharedVMDir);
                    }
                    if (persistenceDirectory != null) {
                        cleanDirectoryTryManyTimes(persistenceDirectory);
                    }
                    
                    // Matches the literal type "jobmanager"; its job database is deleted unless
                    // the preserve flag is "true" and the directory exists.
                    if (serviceType.equals("jobmanager")) {
                        final String jmDatabaseDir = configFile.getStringEntry("databaseDirectory");
                        final boolean preserveJobDatabase = "true".equals(configFile.getStringEntry(SystemPropertyNames.PRESERVE_JOB_DATABASE.getConfigKey())) &&
                                                            isDirectory(jmDatabaseDir);
                        if (!preserveJobDatabase) {
                            cleanDirectoryTryManyTimes(jmDatabaseDir);
                        }
                    }
                }
            }
        } else {
        	// Returned when a lookup is still needed by remaining job managers; nothing was
        	// stopped.
        	return false;
        }
    }

    // Destroy the service with the service starter's logging switched off, ignoring any failure
    public static void killService(final String[] args) {
        // Logger.getLevel may return null, meaning the level is inherited; passing that back to
        // setLevel restores inheritance.
        final Logger destroySharedGroupLogger = Logger.getLogger("com.sun.jini.start.service.starter");
        final Level destroySharedGroupLoggerOldLevel = destroySharedGroupLogger.getLevel();
        destroySharedGroupLogger.setLevel(Level.OFF);
        try {
            DestroySharedGroup.main(args);
        } catch (final Throwable t) {
            // Do nothing, then
        }
        // Reached even when the destroy fails, because every Throwable is caught above.
        destroySharedGroupLogger.setLevel(destroySharedGroupLoggerOldLevel);
    }

    /**
     * Warnings are printed only when run completes; any Exception goes to the error printer
     * instead, and run's boolean result is not used.
     */
    public static void main(String[] args) {
        final ErrorPrinterImpl err = new ErrorPrinterImpl();

        try {
            final Stopper stopper = new Stopper();
            final WarningAndNoteInfo w = new WarningAndNoteInfo();
            stopper.run(w, args);
            w.printAllWarningsAndNotesToSystemOut();
        } catch (Exception e) {
            err.printError(e);
        }
    }

    /**
     * Maps the service type to its FAILED_TO_STOP_* key; any other type, such as phoenix, uses
     * FAILED_TO_STOP with the type name added.
     */
    private static Exception getUndiagnosedException(final String serviceType, final Throwable e) {
        switch (ServiceType.getServiceType(serviceType)) {
        case JOBMANAGER:
            return ERROR_FACTORY.createFormattableException(e, ErrorKey.FAILED_TO_STOP_JM);
        case LOOKUP:
            return ERROR_FACTORY.createFormattableException(e, ErrorKey.FAILED_TO_STOP_LOOKUP);
        case WORKER:
            return ERROR_FACTORY.createFormattableException(e, ErrorKey.FAILED_TO_STOP_WORKER);
        default:
            return ERROR_FACTORY.createFormattableException(e, ErrorKey.FAILED_TO_STOP, serviceType);
        }
    }
}
