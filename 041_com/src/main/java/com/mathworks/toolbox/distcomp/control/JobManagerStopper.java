/*
 * Stops a job manager's shared activation group and, in clean mode, deletes its directories. run
 * finds the named job manager through the activation system, checks the shared VM directory and
 * warns if the persistence directory is missing. It then asks the job manager to prepare for
 * shutdown and destroys the shared group using the original arguments. In clean mode any exception
 * from those steps is swallowed, so the finally block still removes the shared VM and persistence
 * directories, and the database directory unless jobs are preserved.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.sun.jini.start.DestroySharedGroup;

import java.rmi.RemoteException;

import net.jini.config.ConfigurationException;

final class JobManagerStopper implements ConfigRunner {
    private static final long serialVersionUID = 1L;

    private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<>();

    private enum ErrorKey {
        PROBLEM_STOPPING_JM,
        JM_NOT_RUNNING,
        SHARED_VM_DIR_DOES_NOT_EXIST,
        FAILED_TO_STOP_JM;
    }

    @Override
    public boolean run(WarningAndNoteInfo warningAndNoteInfo, String[] args)
           throws Exception {

        final ServiceConfigWrapper configWrapper = new ServiceConfigWrapper(args);
        final ActivationAdminWrapper activationSystem = configWrapper.getActivationAdminWrapper();

        final String serviceName = configWrapper.getServiceName(),
                     sharedVMDir = configWrapper.getSharedVMLog(),
                     persistenceDir = configWrapper.getPersistenceDirectory();

        // If we are cleaning, then first check if there is anything to clean
        boolean cleaning = configWrapper.getCleanFlag()
                           && (ServiceDirectoryHelper.isDirectory(sharedVMDir)
                               || ServiceDirectoryHelper.isDirectory(persistenceDir));
        // Filled only when cleaning and the job manager is found, because the database location is
        // read from the live job manager.
        String databaseDirectory = "";

        try {
            final JobManager jobManager = activationSystem.getJobManager(serviceName);
            if (null == jobManager) {
                final DistcompDiagnosticException exception = ERROR_FACTORY.diagnoseWithServiceName(null, ErrorKey.JM_NOT_RUNNING, serviceName);
                throw ERROR_FACTORY.diagnose(exception, ErrorKey.PROBLEM_STOPPING_JM);
            }

            if (cleaning) {
                // processing should continue to clean up directories
                databaseDirectory = jobManager.getDatabaseDirectory();
            }
            
            verifySharedVMDirExists(sharedVMDir);
            
            warningAndNoteInfo.addWarning(ServiceDirectoryHelper.warnIfPersistenceDirDoesNotExist(persistenceDir, serviceName));

            stopService(jobManager, args);
        } catch (Exception e) {
            // If we are cleaning then processing will continue to clean up properly
            if (!cleaning) {
                // Outside clean mode the original exception is rethrown unchanged, so the caller
                // sees the real cause.
                throw e;
            }
        } finally {
            // Clean up after ourselves
            if (cleaning) {
                cleanupService(sharedVMDir, persistenceDir, databaseDirectory, configWrapper);
            }
        }
        return true;
    }

    private static void verifySharedVMDirExists(String sharedVMDir)
                        throws DistcompDiagnosticException {
        // A null path skips the check entirely.
        if (null != sharedVMDir && !ServiceDirectoryHelper.isDirectory(sharedVMDir)) {
            final DistcompDiagnosticException exception
                    = ERROR_FACTORY.diagnoseWithDirPath(null, ErrorKey.SHARED_VM_DIR_DOES_NOT_EXIST, sharedVMDir);
            throw ERROR_FACTORY.diagnose(exception, ErrorKey.PROBLEM_STOPPING_JM);
        }
    }

    private static void stopService(final JobManager jobManager,
                                    final String[] args)
                        throws FormattableException {
        try {
            // A failure here only logs a warning, and the group is still destroyed.
            jobManager.prepareForShutdown();
        } catch(RemoteException | MJSException e) {
            PackageInfo.LOGGER.warning("Error trying to contact job manager to prepare for shutdown: " + e);
        }

        try {
            DestroySharedGroup.main(args);
        } catch (Throwable e) {
            throw ERROR_FACTORY.createFormattableException(e, ErrorKey.FAILED_TO_STOP_JM);
        }
    }

    private static void cleanupService(final String sharedVMDir,
                                       final String persistenceDir,
                                       final String databaseDir,
                                       ServiceConfigWrapper configWrapper)
                        throws DistcompDiagnosticException, ConfigurationException {
        ServiceDirectoryHelper.cleanDirectoryTryManyTimes(sharedVMDir);
        ServiceDirectoryHelper.cleanDirectoryTryManyTimes(persistenceDir);
        
        // databaseDir keeps its initial value when the job manager lookup failed, and the
        // isDirectory test decides whether any database cleanup happens.
        if (!configWrapper.getPreserveJobsFlag() && ServiceDirectoryHelper.isDirectory(databaseDir)) {
            ServiceDirectoryHelper.cleanDirectoryTryManyTimes(databaseDir);
        }
    }
}
