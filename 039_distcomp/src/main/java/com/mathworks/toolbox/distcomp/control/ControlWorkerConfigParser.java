/*
 * Builds a ControlWorker from a parsed configuration. The job manager name is read for both start
 * and stop requests, while the lookup hosts and registration delay are read only for a start.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

public class ControlWorkerConfigParser extends ControlStartStopConfigParser {
    private static final String JOBMANAGER_NAME = "jobmanagerName"; //$NON-NLS-1$
    private static final String DELAY_REGISTRATION = "delayRegistration"; //$NON-NLS-1$

    protected ControlWorkerConfigParser(final ConfigFileWrapper config) throws ConfigurationException,
            ControlMessageException {

        super(config);
    }

    protected ControlStartStopProcess createControlProcess() throws ConfigurationException {

        // This is read before the branch because the ControlWorker constructor needs it whether
        // the worker is starting or stopping.
        final String jobmanagerName = fConfig.getStringEntry(JOBMANAGER_NAME);
        final ControlWorker controlWorker = new ControlWorker(fRunner, fIsStarting, fServiceConfigFile, fServiceName,
            jobmanagerName);

        // On a stop these two entries are never read, so the worker keeps the defaults set by its
        // constructor.
        if (fIsStarting) {
            controlWorker.setLookupHosts(fConfig.getStringEntry("lookupHosts")); //$NON-NLS-1$
            controlWorker.setDelayRegistration(fConfig.getStringEntry(DELAY_REGISTRATION));
        }

        return controlWorker;
    }
}
