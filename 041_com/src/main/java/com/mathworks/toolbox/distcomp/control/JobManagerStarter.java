/*
 * Starts a job manager as a Jini shared activatable service. run reads every setting from the
 * arguments through ServiceConfigWrapper and initializes the message system. It then either cleans
 * the service directories or checks that none were left behind, and stops if the activation system
 * already holds a job manager of that name. Next it creates the directories it needs, restricts
 * two of them to the owner, creates each described Jini service and tests the job manager that
 * started. Problems that need not stop the start are gathered in the WarningAndNoteInfo and
 * printed at the end.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.sun.jini.start.ServiceDescriptor;
import com.sun.jini.start.SharedActivatableServiceDescriptor;

import java.io.File;
import java.rmi.RemoteException;

final class JobManagerStarter implements ConfigRunner {
    private static final long serialVersionUID = 7045172428485848036L;

    /**
     * A shared factory that turns an ErrorKey plus a detail such as a name or path into a
     * DistcompDiagnosticException.
     */
    private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<>();

    /**
     * Keys come in pairs of a specific cause and the broader failure passed to diagnose with it:
     * JM_ALREADY_RUNNING goes with PROBLEM_STARTING_JM, and SHARED_VM_DIR_ALREADY_EXISTS goes with
     * SHARED_VM_DIR_ALREADY_EXISTS_JM.
     */
    private enum ErrorKey {
        PROBLEM_STARTING_JM,
        JM_ALREADY_RUNNING,
        SHARED_VM_DIR_ALREADY_EXISTS,
        SHARED_VM_DIR_ALREADY_EXISTS_JM;
    }

    /**
     * Starts the job manager service in a new Activation group using jini start.
     *
     */
    @Override
    public boolean run(WarningAndNoteInfo info, String[] args)
                   throws Exception {
        final ServiceConfigWrapper config = new ServiceConfigWrapper(args);

        // Done before any localized warning or diagnostic is built in the steps below.
        XMLMessageSystem.initializeXMLMessageSystem(config.getMatlabRoot());

        final String           serviceName = config.getServiceName(),
                               sharedVMLog = config.getSharedVMLog(),
                       persistenceDirectory = config.getPersistenceDirectory(),
                       checkpointDirectory  = config.getCheckpointDirectory();

        // If we are cleaning, then clean up any directories that we
        // expect to exist. If we are not cleaning, then verify that
        // the shared VM directory does not exist and warn if the
        // persistence directory does exist.
        if (config.getCleanFlag()) {
            ServiceDirectoryHelper.cleanDirectory(sharedVMLog);
            ServiceDirectoryHelper.cleanDirectory(persistenceDirectory);
            // With the preserve-jobs flag set, a clean start keeps the database directory and
            // wipes only the shared VM log and persistence directories.
            if (!config.getPreserveJobsFlag()) {
                ServiceDirectoryHelper.cleanDirectory(config.getDatabaseDirectory());
            }
        } else {
            // A leftover shared VM directory aborts the start with a diagnostic, while a leftover
            // persistence directory only adds a warning.
            verifySharedVMDirDoesNotExist(sharedVMLog);

            info.addWarning(ServiceDirectoryHelper.warnIfPersistenceDirExists(persistenceDirectory, serviceName));

            ServiceDirectoryHelper.verifyCheckpointDirNotShared(checkpointDirectory, config.getHostName());
        }
        
        // Verify that we are not starting a service that already exists. If this exception
        // is thrown, user should use -clean if they want to recreate services
        verifyServiceIsNotRunning(serviceName, config.getActivationAdminWrapper());

        // Retrieve needed information from configuration file
        String logDirectory = config.getLogDirectory();
        String databaseDirectory = config.getDatabaseDirectory();
        String jobHistoryDirectory = config.getJobHistoryDirectory();

        // Ensure that directories we need exist
        ServiceDirectoryHelper.ensureDir(checkpointDirectory);
        ServiceDirectoryHelper.ensureDir(logDirectory);
        ServiceDirectoryHelper.ensureDir(databaseDirectory);
        ServiceDirectoryHelper.ensureDir(jobHistoryDirectory);

        // Ensure the directories are only accessible by the current user
        boolean setDatabasePermsOk = FileUtils.setOwnerExclusive(new File(databaseDirectory));
        // Failing to restrict access is only a warning, and the start goes on with the directory
        // left as it is.
        if (!setDatabasePermsOk) {
            info.addWarning(new FailedToRestrictDatabaseAccess(databaseDirectory).getLocalizedMessage());
        }

        boolean setJobHistoryPermsOk = FileUtils.setOwnerExclusive(new File(jobHistoryDirectory));
        if (!setJobHistoryPermsOk) {
            info.addWarning(new FailedToRestrictJobHistoryAccess(jobHistoryDirectory).getLocalizedMessage());
        }

        // Create the job manager service
        final ServiceDescriptor[] serviceDescriptors = config.getServiceDescriptors();
        for (ServiceDescriptor serviceDescriptor : serviceDescriptors) {
            // Null entries in the descriptor array are skipped, not treated as errors.
            if (null == serviceDescriptor) {
                continue;
            }
            Object serviceProxy = config.createJiniService(serviceDescriptor,
                                                           sharedVMLog,
                                                           args,
                                                           ServiceType.JOBMANAGER);
            // Only a result of type SharedActivatableServiceDescriptor.Created whose proxy is a
            // DistcompService gets tested; any other result is created but not checked.
            if (serviceProxy instanceof SharedActivatableServiceDescriptor.Created) {
                SharedActivatableServiceDescriptor.Created jiniService = (SharedActivatableServiceDescriptor.Created)serviceProxy;

                if (jiniService.proxy instanceof DistcompService) {
                    // Failing to reach the new job manager becomes a warning, so the service stays
                    // created and run still returns true.
                    try {
                        DistcompService service = (DistcompService)jiniService.proxy; 
                        ServiceTester.testStartedService(info, service);
                    } catch (RemoteException | MJSException e) {
                        info.addWarning(new FailedToGetJobManagerInfoMessage().getLocalizedMessage());
                    }
                }
            }
        }

        // This is reached only when no exception escaped the steps above, and an exception skips
        // the printing of warnings.
        info.printAllWarningsAndNotesToSystemOut();
        return true;
    }

    private static final class FailedToGetJobManagerInfoMessage extends ControlMessage {
        FailedToGetJobManagerInfoMessage() {
            super(new mjs.FailedToGetJobManagerInfo());
        }
    }

    private static final class FailedToRestrictDatabaseAccess extends ControlMessage {
        FailedToRestrictDatabaseAccess(String databaseDirectory) {
            super(new com.mathworks.resources.parallel.cluster.mjs.FailedToRestrictDatabaseAccess(databaseDirectory));
        }
    }    
    
    private static final class FailedToRestrictJobHistoryAccess extends ControlMessage {
        FailedToRestrictJobHistoryAccess(String jobHistoryDirectory) {
            super(new com.mathworks.resources.parallel.cluster.mjs.FailedToRestrictJobHistoryAccess(jobHistoryDirectory));
        }
    }

    private static void verifyServiceIsNotRunning(String jobManagerName,
                                                  ActivationAdminWrapper activationSystem)
                        throws DistcompDiagnosticException {
        if (activationSystem.hasJobManager(jobManagerName)) {
            // The specific diagnostic, which carries the service name, is handed to diagnose
            // together with the general PROBLEM_STARTING_JM key, and that result is what is
            // thrown.
            final DistcompDiagnosticException exception
                    = ERROR_FACTORY.diagnoseWithServiceName(null, ErrorKey.JM_ALREADY_RUNNING, jobManagerName);
            throw ERROR_FACTORY.diagnose(exception, ErrorKey.PROBLEM_STARTING_JM);
        }
    }

    private static void verifySharedVMDirDoesNotExist(String sharedVMDir)
                        throws DistcompDiagnosticException {
        if (ServiceDirectoryHelper.isDirectory(sharedVMDir)) {
            // Same pattern as in verifyServiceIsNotRunning: the directory-path diagnostic is
            // passed to diagnose along with the job-manager-specific key.
            final DistcompDiagnosticException exception = ERROR_FACTORY.diagnoseWithDirPath(null, ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS, sharedVMDir);
            throw ERROR_FACTORY.diagnose(exception, ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS_JM);
        }
    }
}
