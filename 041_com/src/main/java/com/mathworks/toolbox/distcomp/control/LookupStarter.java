package com.mathworks.toolbox.distcomp.control;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.sun.jini.start.ServiceDescriptor;

/**
 * Starts the lookup service in a new shared activation group unless one is already registered.
 */
final class LookupStarter implements ConfigRunner {
    private static final long serialVersionUID = 7045172428485848036L;

    /**
     * Starts the lookup service in a new Activation group using jini start
     */
    @Override
    public boolean run(WarningAndNoteInfo warnings, String[] args) throws Exception {

        final ServiceConfigWrapper config = new ServiceConfigWrapper(args);

        XMLMessageSystem.initializeXMLMessageSystem(config.getMatlabRoot());

        final ActivationAdminWrapper activationSystem = config.getActivationAdminWrapper();

        // If the lookup service already exists then return
        if (activationSystem.hasLookup()) {
            // false means no start was needed; no directories are cleaned or created.
            return false;
        }

        final String sharedVMDir = config.getSharedVMLog();
        final String persistenceDir = config.getPersistenceDirectory();
        final String checkpointDir = config.getCheckpointDirectory();
        final String logDirectory = config.getLogDirectory();

        // Clean up if required
        if (config.getCleanFlag()) {
            ServiceDirectoryHelper.cleanDirectory(sharedVMDir);
            ServiceDirectoryHelper.cleanDirectory(persistenceDir);
        }

        // Ensure that directories we need exist
        ServiceDirectoryHelper.ensureDir(checkpointDir);
        ServiceDirectoryHelper.ensureDir(logDirectory);

        // Create the Jini services
        final ServiceDescriptor[] serviceDescriptors = config.getServiceDescriptors();

        for (final ServiceDescriptor serviceDescriptor : serviceDescriptors) {
            // Null descriptors are skipped; the returned proxy is not kept, and the started
            // service is not tested.
            if (null != serviceDescriptor) {
                // Creating the jini service will start the real service.
                config.createJiniService(serviceDescriptor,
                                         sharedVMDir,
                                         args,
                                         ServiceType.LOOKUP);
            }
        }

        warnings.printAllWarningsAndNotesToSystemOut();

        return true;
    }
}
