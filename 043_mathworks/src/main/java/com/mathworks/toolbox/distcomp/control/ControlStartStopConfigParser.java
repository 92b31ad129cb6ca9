/*
 * Turns a parsed configuration file into a ready-to-run start or stop command for a job manager,
 * lookup process or worker. createStartStopCommand reads the command type, action, service name
 * and service config file. It converts the action to a start flag, picks a Starter or Stopper
 * runner, and builds the matching ControlStartStopProcess subclass. It then sets the command's
 * clean flag and the info object's start flag and remote host. Lookup hosts are read only when
 * starting a job manager or worker, and an unknown type or action raises ConfigurationException.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

public class ControlStartStopConfigParser {
    private static final String ACTION = "remoteAction";
    private static final String SERVICE_CONFIG_FILE = "serviceConfigFile";
    private static final String CLEAN = "cleanCheckpointInfo";
    private static final String SERVICE_NAME = "serviceName";
    private static final String JOBMANAGER_NAME = "jobmanagerName";
    private static final String LOOKUP_HOSTS = "lookupHosts";
    private static final String START_ACTION = "start";
    private static final String STOP_ACTION = "stop";

    /**
     * Parses a ConfigFileWrapper, creating the appropriate MDCSCommand.
     */
    public static ControlStartStopProcess createStartStopCommand(ConfigFileWrapper configFile)
    throws ConfigurationException {
        final String remoteCommandType = configFile.getNonEmptyStringEntry(
                "remoteCommandType");
        
        final String action = configFile.getNonEmptyStringEntry(ACTION);
        // Read with getStringEntry rather than getNonEmptyStringEntry, so an empty service name is
        // not rejected here.
        final String serviceName = configFile.getStringEntry(SERVICE_NAME);
        final String serviceConfigFile = configFile.getNonEmptyStringEntry(
                SERVICE_CONFIG_FILE);
        final boolean isStarting = actionToStartOrStop(action);
        
        final ConfigRunner configRunner = getConfigRunner(isStarting);
        
        ControlStartStopProcess command;
        // The type string is compared case-sensitively, so only exactly "jobmanager", "lookup" or
        // "worker" match.
        if (remoteCommandType.equals("jobmanager")) {
            ControlJobmanager jobmanager = new ControlJobmanager(configRunner, isStarting,
                    serviceConfigFile, serviceName);
            if (isStarting) {
                jobmanager.setLookupHosts(configFile.getStringEntry(LOOKUP_HOSTS));
            }
            command = jobmanager;
        }
        else if (remoteCommandType.equals("lookup")) {
            command = new ControlLookup(configRunner, isStarting,
                    serviceConfigFile, serviceName);
        }
        else if (remoteCommandType.equals("worker")) {
            final String jobmanagerName = configFile.getStringEntry(JOBMANAGER_NAME);
            ControlWorker worker = new ControlWorker(configRunner, isStarting,
                    serviceConfigFile, serviceName, jobmanagerName);
            if (isStarting) {
                worker.setLookupHosts(configFile.getStringEntry(LOOKUP_HOSTS));
            }
            command = worker;
        }
        else {
            throw new ConfigurationException("Cannot create the command for " +
                    remoteCommandType + ".");
        }
        // These are set after construction because the subclass constructor creates the info
        // object; false is passed as the default for the clean flag.
        command.setClean(configFile.getBooleanEntry(CLEAN, false));
        command.getInfo().setIsStarting(isStarting);
        command.getInfo().setRemoteHostname(
                CommandConfigParser.getRemoteHostname(configFile));
        return command;
    }
 
    /**
     * Determine from the configuration action string if we are starting a
     * service or stopping a service.
     */
    private static boolean actionToStartOrStop(String action) throws ConfigurationException {
        // Matching is exact and case-sensitive: "Start" is rejected, "start" gives true and "stop"
        // gives false.
        if (! (action.equals(START_ACTION) || action.equals(STOP_ACTION)) ) {
            throw new ConfigurationException("Invalid action specified " +
                    "in configuration file.  The action should either be " +
                    START_ACTION + " or " + STOP_ACTION + ".");
        }
        return action.equals(START_ACTION);
    }
    
    /**
     * Start commands get a Starter and stop commands a Stopper; run() calls the runner with the
     * resolved config file path.
     */
    private static ConfigRunner getConfigRunner(boolean isStarting) {
        if (isStarting) {
            return new Starter();
        }
        return new Stopper();
    }
}
