/*
 * Stops the lookup service's shared activation group, and in clean mode deletes its directories,
 * but only when the activation system reports no job managers. run checks that a lookup exists and
 * that the shared VM directory is present, warns if the persistence directory is missing, then
 * destroys the group using the original arguments. In clean mode failures in those steps are
 * swallowed, and the finally block removes the shared VM and persistence directories.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.sun.jini.start.DestroySharedGroup;

import net.jini.config.ConfigurationException;

final class LookupStopper implements ConfigRunner {
    private static final long serialVersionUID = 1L;

    private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<>();

    private enum ErrorKey {
        PROBLEM_STOPPING_LOOKUP,
        LOOKUP_NOT_RUNNING,
        SHARED_VM_DIR_DOES_NOT_EXIST,
        FAILED_TO_STOP_LOOKUP;
    }

    @Override
    public boolean run(WarningAndNoteInfo warningAndNoteInfo, String[] args)
           throws Exception {

        final ServiceConfigWrapper configWrapper = new ServiceConfigWrapper(args);
        final ActivationAdminWrapper activationSystem = configWrapper.getActivationAdminWrapper();

        // Leave the lookup service running while job managers still exist
        if (!verifyLookupNeedsStopping(activationSystem)) {
            // Returning false here is not an error. Nothing is stopped or cleaned, even when the
            // clean flag is set, because this check comes first.
            return false;
        }

        final String serviceName = configWrapper.getServiceName(),
                     sharedVMDir = configWrapper.getSharedVMLog(),
                     persistenceDir = configWrapper.getPersistenceDirectory();

        // If we are cleaning, then first check if there is anything to clean
        boolean cleaning = configWrapper.getCleanFlag()
                           && (ServiceDirectoryHelper.isDirectory(sharedVMDir)
                               || ServiceDirectoryHelper.isDirectory(persistenceDir));

        try {
            if (!activationSystem.hasLookup()) {
                final DistcompDiagnosticException exception = ERROR_FACTORY.diagnoseWithServiceName(null, ErrorKey.LOOKUP_NOT_RUNNING, serviceName);
                throw ERROR_FACTORY.diagnose(exception, ErrorKey.PROBLEM_STOPPING_LOOKUP);
            }

            verifySharedVMDirExists(sharedVMDir);

            warningAndNoteInfo.addWarning(ServiceDirectoryHelper.warnIfPersistenceDirDoesNotExist(persistenceDir, serviceName));

            stopService(args);

        } catch (Exception e) {
            // In clean mode the exception is dropped so cleanup can run and run returns true.
            if (!cleaning) {
                throw e;
            }

        } finally {
            // Clean up after ourselves
            if (cleaning) {
                cleanupService(sharedVMDir, persistenceDir);
            }
        }
        return true;
    }

    private static boolean verifyLookupNeedsStopping(ActivationAdminWrapper activationSystem) {
        JobManager[] jobManagers = activationSystem.getJobManagers();
        // A null array counts as empty. For example, one registered job manager gives length 1, so
        // the result is false and the lookup keeps running.
        return jobManagers == null || jobManagers.length == 0; 
    }
    
    private static void verifySharedVMDirExists(String sharedVMDir)
                        throws DistcompDiagnosticException {
        // A null path skips the check entirely.
        if (null != sharedVMDir && !ServiceDirectoryHelper.isDirectory(sharedVMDir)) {
            final DistcompDiagnosticException exception
                    = ERROR_FACTORY.diagnoseWithDirPath(null, ErrorKey.SHARED_VM_DIR_DOES_NOT_EXIST, sharedVMDir);
            throw ERROR_FACTORY.diagnose(exception, ErrorKey.PROBLEM_STOPPING_LOOKUP);
        }
    }

    private static void stopService(final String[] args)
                        throws FormattableException
    {
        try {
            // Catches Throwable, so any failure, including an Error, is reported as
            // FAILED_TO_STOP_LOOKUP.
            DestroySharedGroup.main(args);
        } catch (Throwable e) {
            throw ERROR_FACTORY.createFormattableException(e,
                                                           ErrorKey.FAILED_TO_STOP_LOOKUP);
        }
    }

    private static void cleanupService(final String sharedVMDir,
                                       final String persistenceDir) 
                        throws DistcompDiagnosticException, ConfigurationException 
    {
        // Only these two directories are removed, since no database directory belongs to the
        // lookup service.
        ServiceDirectoryHelper.cleanDirectoryTryManyTimes(sharedVMDir);
        ServiceDirectoryHelper.cleanDirectoryTryManyTimes(persistenceDir);
    }
}
