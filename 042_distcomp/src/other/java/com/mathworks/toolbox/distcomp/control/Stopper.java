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
 * Class that runs the code that stops everything.
 */
public class Stopper
    implements ConfigRunner
{
    /** Serial version ID */
    private static final long serialVersionUID = 1L;

    /** Factory with which to build exceptions. */
    private static final ControlExceptionFactory<ErrorKey>
        ERROR_FACTORY = new ControlExceptionFactory<ErrorKey>();

    /** the error keys for all the exceptions created in this class. */
    private static enum ErrorKey
    {
        /**
         * PROBLEM_STOPPING* keys name the outer error and wrap a more specific diagnosis built
         * from one of the detail keys below.
         */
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
        /**
         * FAILED_TO_STOP* keys wrap an unexpected Throwable raised while stopping, and carry no
         * specific diagnosis.
         */
        FAILED_TO_STOP,
        FAILED_TO_STOP_JM,
        FAILED_TO_STOP_LOOKUP,
        FAILED_TO_STOP_WORKER
    }

    public Stopper()
    {
    }

    /**
     * Check if the given path refers to a directory.
     */
    public static boolean isDirectory(String path) {
        // False both when nothing exists at the path and when the path names a plain file.
        return (new File(path)).isDirectory();
    }

    /**
     * Decides whether the given service should be stopped.
     *
     * Returns false if the service is a lookup service and job managers are
     * still registered with the activation system, true otherwise.
     *
     * @param serviceType type of service e.g. "lookup"
     * @param activationAdmin connection to activation system admin
     */
    private static boolean shouldStop(String serviceType, ActivationAdminWrapper activationAdmin) {
        boolean mustStop = true;

        // Only the lookup service can be held back; every other type is always stopped.
        if (ServiceType.isLookup(serviceType)) {
            JobManager[] jMs = activationAdmin.getJobManagers();
            // A null job manager array counts as none, so the lookup service is then stopped.
            if (jMs != null && jMs.length > 0) {
                mustStop = false;
            }
        }

        return mustStop;
    }

    /**
     * Checks if the target service is currently running.
     *
     * @throws DistcompDiagnosticException if the service is not running.
     */
    private static void verifyServiceIsRunning(String serviceType, String serviceName,
        ActivationAdminWrapper activationAdmin) throws DistcompDiagnosticException
    {
        DistcompDiagnosticException problem = null;
        ErrorKey key = null;
        // Job managers and workers are checked by name; the lookup check ignores serviceName, so a
        // null name is fine for it.
        if (ServiceType.isJobManager(serviceType)) {
            if (!activationAdmin.hasJobManager(serviceName)) {
                key = ErrorKey.PROBLEM_STOPPING_JM;
                problem = ERROR_FACTORY.diagnoseWithServiceName(null, ErrorKey.JM_NOT_RUNNING,
                                                                serviceName);
            }
        } else if (ServiceType.isLookup(serviceType)) {
            if (!activationAdmin.hasLookup()) {
                key = ErrorKey.PROBLEM_STOPPING_LOOKUP;
                problem = ERROR_FACTORY.diagnose(null, ErrorKey.LOOKUP_NOT_RUNNING);
            }
        } else if (ServiceType.isWorker(serviceType)) {
            if (!activationAdmin.hasWorker(serviceName)) {
                key = ErrorKey.PROBLEM_STOPPING_WORKER;
                problem = ERROR_FACTORY.diagnoseWithServiceName(null, ErrorKey.WORKER_NOT_RUNNING,
                                                                serviceName);
            }
        } else {
            // An unknown type fails at once with its own wrapped diagnosis, before the general
            // check below.
            key = ErrorKey.PROBLEM_STOPPING;
            problem = ERROR_FACTORY.diagnoseWithServiceType(null, ErrorKey.UNKNOWN_SERVICE_TYPE,
                                                            serviceType);
            throw ERROR_FACTORY.diagnoseWithServiceType(problem, key, serviceType);
        }

        // problem is set only when a known service type was not found running.
        if (problem != null) {
            throw ERROR_FACTORY.diagnose(problem, key);
        }
    }

    /**
     * Checks if the shared VM directory exists.
     *
     * @throws DistcompDiagnosticException if the physical shared VM directory does not exist.
     */
    public static void verifySharedVMDirExists(String dirName, String serviceType)
        throws DistcompDiagnosticException
    {
        // Can't check if the directory exists if it hasn't been specified.
        if (dirName == null) {
            return;
        }

        // A null dirName is accepted above, but a missing directory is fatal for every service
        // type.
        if (!Stopper.isDirectory(dirName)) {
            DistcompDiagnosticException problem =
                    ERROR_FACTORY.diagnoseWithDirPath(null, ErrorKey.SHARED_VM_DIR_DOES_NOT_EXIST,
                                                      dirName);
            ErrorKey key = null;
            // Each known type maps to its own outer key; the assert only fires with assertions
            // enabled, otherwise an unmapped type is thrown with a null key.
            switch (ServiceType.getServiceType(serviceType)) {
            case JOBMANAGER:
                key = ErrorKey.PROBLEM_STOPPING_JM;
                break;

            case WORKER:
                key = ErrorKey.PROBLEM_STOPPING_WORKER;
                break;

            case LOOKUP:
                key = ErrorKey.PROBLEM_STOPPING_LOOKUP;
                break;

            case PHOENIX:
                key = ErrorKey.PROBLEM_STOPPING_PHOENIX;
                break;
            }
            assert (key != null);
            throw ERROR_FACTORY.diagnose(problem, key);
        }
    }

    /**
     * If the given directory doesn't exist (e.g. the persistence directory for
     * Phoenix) add a warning. If the argument is null no warning is added.
     */
    public static void addWarningsIfPersistenceDirDoesNotExist(WarningAndNoteInfo warningAndNote,
        String persistenceDir) {
        // Can't check if the directory exists if it hasn't been specified.
        if (persistenceDir == null) {
            return;
        }

        if (!Stopper.isDirectory(persistenceDir)) {
            warningAndNote.addWarning(ControlMessage.PersistenceDirDoesNotExist
                    .createLocalizedMessage(persistenceDir));
        }
    }

    /**
     * Calls prepareForShutdown() on the worker or jobmanager with the specified
     * name. Note that this just sets off the preparation and does not wait
     * for it to finish.
     *
     * @param serviceType type of service e.g. "jobmanager"
     * @param serviceName name of service e.g. "admin_jobmanager"
     * @param activationAdmin connection to activation system admin
     */
    private static void cleanupService(String serviceType, String serviceName,
            ActivationAdminWrapper activationAdmin) {
        DistcompService service = null;

        // Lookup and any other type have no shutdown preparation and are skipped.
        if (ServiceType.isJobManager(serviceType)) {
            service = activationAdmin.getJobManager(serviceName);
        } else if (ServiceType.isWorker(serviceType)) {
            service = activationAdmin.getWorker(serviceName);
        }

        if (service != null) {
            try {
                // This only starts the preparation; a RemoteException is ignored so the stop
                // proceeds regardless.
                service.prepareForShutdown();
            } catch (RemoteException e) {
                // Carry on anyway.
            }
        }
    }

    /**
     * Tries cleaning the given directory for about a minute.
     *
     * @param sharedVMDir directory to clean up
     *
     * @throws DistcompDiagnosticException if we fail to clean the directory.
     */
    private static void cleanDirectoryTryManyTimes(String sharedVMDir)
        throws DistcompDiagnosticException
    {
        boolean done = false;
        boolean cleanThoughSubdirContents = true;
        final int DELAY_MILLIS = 5000; // Try every 5s.
        final int TIMEOUT_MILLIS = 1 * 60000; // Try for 1 min.
        long startTime = System.currentTimeMillis();
        long elapsed = 0;

        // Another attempt starts only if elapsed + 5 s stays within 60 s, so attempts run at about
        // 0, 5, ..., 55 s, roughly 12 in all, before giving up.
        while (!done && elapsed + DELAY_MILLIS <= TIMEOUT_MILLIS) {
            try {
                // Passing true also removes subdirectory contents; any Exception counts as a
                // failed attempt.
                FileSystem.destroy(new File(sharedVMDir), cleanThoughSubdirContents);
                System.out.println(ControlMessage.CleanedCheckpointData
                                   .createLocalizedMessage(sharedVMDir));
                done = true;
            } catch (Exception ex) {
                try {
                    Thread.sleep(DELAY_MILLIS);
                } catch (InterruptedException e) {
                    // Ignore interruption and try again.
                }
                // Elapsed is read from the clock after each sleep, so an interrupted sleep still
                // moves toward the timeout instead of retrying forever.
                elapsed = System.currentTimeMillis() - startTime;
            }
        }

        if (!done) {
            DistcompDiagnosticException problem = ERROR_FACTORY.diagnoseWithDirPath(null,
                    ErrorKey.COULD_NOT_CLEAN_CHECKPT_DATA, sharedVMDir);
            throw problem;
        }
    }

    public boolean run(WarningAndNoteInfo warningAndNote, String[] args)
        throws Exception
    {
        // When true, every exception in the stop sequence is swallowed and both directories are
        // cleaned in finally instead.
        boolean createMdce = false;
        ConfigFileWrapper config = new ConfigFileWrapper(args);
        final String serviceType = config.getStringEntry("serviceType");

        final String activationSystemHostname = config.getStringEntry("act_sys_host");
        final int activationSystemPort = config.getIntEntry("act_sys_port");
        ActivationSystemFinder activationSystem = new ActivationSystemFinder(activationSystemHostname,
                activationSystemPort);
        // Fails fast if the activation system is unreachable; only the admin connection below is
        // retried.
        activationSystem.verifySystemTryOnce();

        // May be null; it is only used to find job managers and workers.
        final String serviceName = System.getProperty("com.mathworks.toolbox.distcomp.servicename");
        ActivationAdminWrapper activationAdmin
                = new ActivationAdminWrapper(activationSystemHostname, activationSystemPort);
        activationAdmin.verifyAdminTryManyTimes();


        // Returning false means nothing was stopped, and skips all directory checks and cleaning.
        if (!shouldStop(serviceType, activationAdmin)) {
            // Don't need to carry on.
            return false;
        }

        String sharedVMDir = config.getStringEntry("sharedVM_log");
        String persistenceDir = config.getStringEntry("persistenceDirectory");

        // Only the exact string "true" enables cleaning; any other value or an unset property
        // leaves it off.
        boolean cleanSharedVmData =
                Boolean.toString(true).equals
                        (System.getProperty("com.mathworks.toolbox.distcomp.clean_checkpoint_info"));
        // Cleaning needs the flag plus at least one of the two directories present.
        createMdce = cleanSharedVmData &&
                ((sharedVMDir != null && isDirectory(sharedVMDir))
                 || (persistenceDir != null && isDirectory(persistenceDir)));
        try {
            // Before starting any huge wait loops, first make sure it really
            // expects to stop a current service.
            verifyServiceIsRunning(serviceType, serviceName, activationAdmin);
            // Check the shared VM log dir exists as this is an error (vs. the
            // Phoenix persistence directory which is just a warning)
            verifySharedVMDirExists(sharedVMDir, serviceType);
            addWarningsIfPersistenceDirDoesNotExist(warningAndNote, persistenceDir);

            try {
                cleanupService(serviceType, serviceName, activationAdmin);
                // Receives the same arguments this method received.
                DestroySharedGroup.main(args);
            } catch (Throwable t) {
                // Any Throwable, Errors included, becomes a per-type exception; the outer catch
                // then rethrows or drops it by the same createMdce rule.
                throw getUndiagnosedException(serviceType, t);
            }
        } catch (Exception e) {
            // With cleaning requested, failures here, including a service found not running, are
            // dropped and run still returns true.
            if (!createMdce) {
                throw e;
            }
        } finally {
            // Only try to clean up if requested to.
            if (createMdce) {
                // Runs on every path when cleaning is requested; if cleaning fails, its exception
                // leaves run and replaces any swallowed one.
                if (sharedVMDir != null) {
                    cleanDirectoryTryManyTimes(sharedVMDir);
                }
                // The shared VM directory goes first; if it cannot be cleaned before the timeout,
                // the persistence directory is not attempted.
                if (persistenceDir != null) {
                    cleanDirectoryTryManyTimes(persistenceDir);
                }
            }
        }

        return true;
    }

    /**
     * Kills the service passing in the given arguments as if this were from the
     * command line. Any problem while stopping is ignored.
     */
    public static void killService(String[] args) {
        Logger starterLogger = Logger.getLogger("com.sun.jini.start.service.starter");
        // Saved so the level can be restored; a null level means the logger inherits from its
        // parent, and setting null again restores that.
        Level oldLevel = starterLogger.getLevel();
        // Turn off logging to stop a couple of messages appearing.
        starterLogger.setLevel(Level.OFF);
        try {
            // Every Throwable is swallowed so the logger level below is always restored.
            DestroySharedGroup.main(args);
        } catch (Throwable t) {
            // There was a problem stopping the service.
        }
        starterLogger.setLevel(oldLevel);
    }

    /**
     * Main method for the Distributing Computing Server Stopper. The Stopper
     * stops the activationgroup killing all the processes in it.
     */
    public static void main(String[] args)
    {
        ErrorPrinterImpl errorPrinter = new ErrorPrinterImpl();

        try {
            ConfigRunner stopper = new Stopper();
            WarningAndNoteInfo warningAndNote = new WarningAndNoteInfo();

            // The boolean result is discarded, so a held-back lookup stop is not reported as an
            // error.
            stopper.run(warningAndNote, args);

            // Warnings are printed only when run completes without throwing.
            warningAndNote.printAllWarningsAndNotesToSystemOut();
        } catch (Exception e) {
            // We must catch exceptions here or the calling process won't
            // realise that there's been a problem.
            errorPrinter.printError(e);
        }
    }

    /**
     * Wraps t under a per-type FAILED_TO_STOP key; only the default case, which also covers
     * PHOENIX, passes the type name as a message argument.
     */
    private static Exception getUndiagnosedException(String serviceTypeName, Throwable t) {
        ErrorKey key;
        ServiceType serviceType = ServiceType.getServiceType(serviceTypeName);

        Exception result;

        switch (serviceType) {
            case JOBMANAGER:
                key = ErrorKey.FAILED_TO_STOP_JM;
                result = ERROR_FACTORY.createFormattableException(t, key);
                break;

            case LOOKUP:
                key = ErrorKey.FAILED_TO_STOP_LOOKUP;
                result = ERROR_FACTORY.createFormattableException(t, key);
                break;

            case WORKER:
                key = ErrorKey.FAILED_TO_STOP_WORKER;
                result = ERROR_FACTORY.createFormattableException(t, key);
                break;

            default:
                key = ErrorKey.FAILED_TO_STOP;
                result = ERROR_FACTORY.createFormattableException(t, key, serviceTypeName);
        }

        return result;
    }
}
