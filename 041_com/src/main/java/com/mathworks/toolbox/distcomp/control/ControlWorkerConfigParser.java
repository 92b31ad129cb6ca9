/*
 * Builds the ControlWorker that runs a worker start or stop request, reading its settings from the
 * parsed configuration in fConfig. The base class supplies the direction, service config file and
 * service name, and this subclass adds the job manager name. Starting then reads lookup hosts,
 * delayed registration and command count, while stopping reads the two stop flags.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

class ControlWorkerConfigParser extends ControlStartStopConfigParser {
    private static final String JOBMANAGER_NAME = "jobmanagerName";
    private static final String DELAY_REGISTRATION = "delayRegistration";
    private static final String STOP_ON_IDLE = "stopOnIdle";
    private static final String STOP_ALL = "stopAll";

    private static final String NUM_COMMANDS = "numCommands";

    ControlWorkerConfigParser(ConfigFileWrapper config)
            throws ConfigurationException, ControlMessageException {
        super(config);
    }

    @Override
    protected ControlStartStopProcess createControlProcess()
            throws ConfigurationException {
        String jobManagerName = fConfig.getStringEntry(JOBMANAGER_NAME);
        // This is passed as the last constructor argument and is never set to true here.
        boolean addToLookup = false;
        ControlWorker worker = new ControlWorker(isStarting(), getServiceConfigFile(),
                getServiceName(), jobManagerName, addToLookup);
        if (isStarting()) {
            worker.setLookupHosts(fConfig.getStringEntry("lookupHosts"));
            String delayRegistrationInGroup = fConfig.getStringEntry(DELAY_REGISTRATION);
            worker.setDelayRegistration(delayRegistrationInGroup);
            worker.setNumCommands(fConfig.getIntEntry(NUM_COMMANDS));
        } else {
            // Boolean.valueOf gives false for null or for any text other than "true" in any case,
            // so a missing or misspelt entry leaves the flag off.
            worker.setStopOnIdle(Boolean.valueOf(fConfig.getStringEntry(STOP_ON_IDLE)));
            worker.setStopAll(Boolean.valueOf(fConfig.getStringEntry(STOP_ALL)));
        }
        return worker;
    }
}
