package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * Enumeration for CommandTypes supported by the MDCE Control functions. 
 */
enum CommandType implements MDCSCommandFactory{
    
    /** Command for Jobmanagers */
    JOBMANAGER_REMOTE_COMMAND("jobmanager", true) {
        @Override
        public MDCSCommand createMDCSCommand(ConfigFileWrapper configFileWrapper) throws ConfigurationException, ControlMessageException{
            return new ControlJobManagerConfigParser(configFileWrapper).createStartStopCommand();
        }
    }, 
    
    /** Command for Matlab lookup services*/
    LOOKUP_REMOTE_COMMAND("lookup", true) {
        @Override
        public MDCSCommand createMDCSCommand(ConfigFileWrapper configFileWrapper) throws ConfigurationException, ControlMessageException{
            return new ControlLookupConfigParser(configFileWrapper).createStartStopCommand();
        }
    },
    
    /** Command for Matlab Workers */
    WORKER_REMOTE_COMMAND("worker", true) {
        @Override
        public MDCSCommand createMDCSCommand(ConfigFileWrapper configFileWrapper) throws ConfigurationException, ControlMessageException{
            return new ControlWorkerConfigParser(configFileWrapper).createStartStopCommand();
        }
    },
    
    /** Command used for getting node status */
    NODE_STATUS("nodestatus", false) {
        @Override
        public MDCSCommand createMDCSCommand(ConfigFileWrapper configFileWrapper) throws ConfigurationException{
            return StatusConfigParser.createStatusCommand(configFileWrapper);
        }
    }, 
    
    /** Command for retrieving logs */
    CLUSTER_LOGS("clusterlogs", false) {
        @Override
        public MDCSCommand createMDCSCommand(ConfigFileWrapper configFileWrapper) throws ConfigurationException{
            return ClusterLogsConfigParser.createClusterLogsCommand(configFileWrapper);
        }
    },
    
    /** Command for provisioning nodes */
    PROVISION("provision", false) {
        @Override
        public MDCSCommand createMDCSCommand(ConfigFileWrapper configFileWrapper) throws ConfigurationException{
            return ProvisionConfigParser.createProvisionCommand(configFileWrapper);
        }
    },
    
    /** Command for registering users */
    REGISTER("register", false) {
        @Override
        public MDCSCommand createMDCSCommand(ConfigFileWrapper configFileWrapper) throws ConfigurationException{
            return RegisterConfigParser.createRegisterCommand(configFileWrapper);
        }
    },
    
    /** Command for getting queue status */
    QUEUE_STATUS("queuestatus", false) {
        @Override
        public MDCSCommand createMDCSCommand(ConfigFileWrapper configFileWrapper) throws ConfigurationException{
            return QueueStatusConfigParser.createQueueStatusCommand();
        }
    };


    /** Definition of what command line strings correspond to particular CommandTypes */
    private final String fCommandString;
    /** If this CommandType is a start/stop command */
    private final boolean fIsStartStop;

    /**
     * Simple constructor for the CommandType enumeration.
     * @param commandString The String corresponding to the CommandType.
     * @param isStartStopCommand Determine whether or not this is a Start/Stopping command
     */
    CommandType(String commandString, boolean isStartStopCommand) {
        this.fCommandString = commandString;
        this.fIsStartStop = isStartStopCommand;
    }
    
    /**
     * Examine whether this command starts or stops a service process.
     *  
     * @return  true for commands of type:
     *  JOBMANAGER_REMOTE_COMMAND, 
     *  LOOKUP_REMOTE_COMMAND or 
     *  WORKER_REMOTE_COMMAND.
     */
    public boolean isStartStop() {
        return fIsStartStop;
    }

    
    /** Get the CommandType matching the given command string */
    public static CommandType fromString(String commandStringToMatch) throws ControlConfigurationException {
        for (CommandType command : CommandType.values()) {
            if (command.fCommandString.equals(commandStringToMatch)) {
                return command;
            }
        }
        throw new ControlConfigurationException(commandStringToMatch);
    }
    
    // Thrown when a command string does not match any CommandType.
    private static final class ControlConfigurationException extends ControlConfigurationMessageException {
        
        private final BaseMsgID fBaseMsgID;
        
        ControlConfigurationException(String commandStringToMatch) {
            fBaseMsgID = new mjs.ControlConfigurationProblem(commandStringToMatch);
        }   
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }


}
