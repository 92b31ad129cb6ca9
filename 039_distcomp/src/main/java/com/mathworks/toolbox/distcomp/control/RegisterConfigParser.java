package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * Static helper only, with no instances.
 */
public final class RegisterConfigParser  {
    private static final String SERVICE_NAME = "serviceName";
    private static final String JOBMANAGER_NAME = "jobmanagerName";
    private static final String LOOKUP_HOSTS = "lookupHosts";
    
    private RegisterConfigParser() {
        // Should never be called.
    }
    /**
     * Create a register command object. The parameter to set is the jini 
     * services. The worker first tries to contact the Jini services and then
     * register with it.
     * @param commandConfig JINI entries that SHOULD be set including: remote host
     * name, service name, job manager name and lookup service hostnames.
     * @throws ConfigurationException if any of the above entries are missing
     * @return RegisterCommand ready to register the worker with the Jini services
     */
    public static MDCSCommand createRegisterCommand(final ConfigFileWrapper commandConfig) throws ConfigurationException {
        // The worker name comes from the serviceName entry.
        final String workerName = commandConfig.getStringEntry(SERVICE_NAME);
        final String remoteHost = CommandConfigParser.getRemoteHostname(commandConfig);
        // The lookupHosts entry is used as the job manager host.
        final String jobManagerHost = commandConfig.getStringEntry(LOOKUP_HOSTS);
        final String jobManagerName = commandConfig.getStringEntry(JOBMANAGER_NAME);
        // A missing entry has already raised ConfigurationException before this point.
        return new RegisterCommand(workerName, remoteHost, jobManagerHost, jobManagerName);
    }
}
