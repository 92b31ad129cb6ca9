package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import net.jini.config.ConfigurationException;

/**
 * This class is responsible for parsing the configuration for the ControlStartStop
 * infrastructure.
 * 
 * Here we create the correct ControlStartStopProcess with the right configuration 
 * information.
 */
public class ControlStartStopConfigParser {
    
    // Configuration entry keys
    private static final String ACTION               = "remoteAction"             ;
    private static final String SERVICE_CONFIG_FILE  = "serviceConfigFile"        ;
    private static final String CLEAN                = "cleanCheckpointInfo"      ;
    private static final String SERVICE_NAME         = "serviceName"              ;
    private static final String JOBMANAGER_NAME      = "jobmanagerName"           ;
    private static final String LOOKUP_HOSTS         = "lookupHosts"              ;
    
    // Values to check in the configuration file.
    private static final String START_ACTION         = "start"                    ;
    private static final String STOP_ACTION          = "stop"                     ;
    
    /**
     * Disable instantiation.
     */
    private ControlStartStopConfigParser() {

    }
    
    /**
     * This method creates the correct ControlStartStopProcess and sets it with the
     * necessary configuration information from the configuration file. This method
     * defines the logic that chooses the correct ControlStartStopProcess.
     * 
     * @param config
     * @return ControlStartStopProcess
     * @throws ConfigurationException
     */
    public static ControlStartStopProcess createStartStopCommand(ConfigFileWrapper config)
                            throws ConfigurationException {
        
        // The type picks the subclass built below. It is compared exactly and case-sensitively
        // against "jobmanager", "lookup" and "worker".
        String serviceType = config.getNonEmptyStringEntry("remoteCommandType");
        String action = config.getNonEmptyStringEntry(ACTION);
        // The plain getStringEntry is used, so no name is required here. The process sets a
        // default name in preRunSetup before running.
        String serviceName = config.getStringEntry(SERVICE_NAME);
        String remoteHostname = CommandConfigParser.getRemoteHostname(config);
        int remotePort = CommandConfigParser.getRemotePort(config);
        // The config carries the remote command port, not the base port. For example, 27352 gives
        // a base port of 27350. No range check is done here.
        int basePort = PortConfig.getBasePortFromRemoteCommandPort(remotePort);
        String serviceConfigFile = config.getNonEmptyStringEntry(SERVICE_CONFIG_FILE);
        
        // The action is checked before the service type, so a config with both wrong reports the
        // action.
        boolean startAction = actionToStartOrStop(action);
        ConfigRunner configRunner = getConfigRunner(startAction);
        
        ControlStartStopProcess csspCommand;
        if ( serviceType.equals("jobmanager") ) {
            // Only the job manager gets the host and the base port.
            Host host = new Host(remoteHostname);
            ControlJobmanager csspc =  new ControlJobmanager(
                configRunner, startAction, serviceConfigFile, serviceName, host, basePort);
            // Lookup hosts are read only when starting. On stop the lookupHosts entry is ignored
            // for both job manager and worker.
            if (startAction) {
                csspc.setLookupHosts(config.getStringEntry(LOOKUP_HOSTS));
            }
            csspCommand = csspc;
        } else if ( serviceType.equals("lookup") ) {
            csspCommand = new ControlLookup(
                configRunner, startAction, serviceConfigFile, serviceName);
        } else if ( serviceType.equals("worker") ) {
            String jobmanagerName = config.getStringEntry(JOBMANAGER_NAME);
            ControlWorker csspc =
                new ControlWorker(configRunner, startAction, serviceConfigFile, serviceName, jobmanagerName);
            if (startAction) {
                csspc.setLookupHosts(config.getStringEntry(LOOKUP_HOSTS));
            }
            csspCommand = csspc;
        } else {
            // The offending type string becomes the message argument.
            throw new UnknownServiceTypeException(serviceType);
        }
        // The clean flag is false when the entry is absent.
        csspCommand.setClean(config.getBooleanEntry(CLEAN, false));
        csspCommand.getInfo().setIsStarting(startAction);
        // The info object records start or stop and the host, so its descriptions can name them.
        csspCommand.getInfo().setRemoteHostname(CommandConfigParser.getRemoteHostname(config));
        return csspCommand;
    }
    
    /**
     * Is the action requested "start" or "stop"?
     * 
     * @param action
     * @return action == "start"
     * @throws ConfigurationException if action is anything other than
     * "start" or "stop"
     */
    private static boolean actionToStartOrStop(String action)
                                    throws ConfigurationException {
        // Only the exact lowercase strings pass; "Start" or "STOP" throws.
        if (!action.equals(START_ACTION) && !action.equals(STOP_ACTION)) {
            throw new InvalidActionSpecifiedException();
        }
        return action.equals(START_ACTION);
    }
    
    /**
     * Factory method to return the correct ConfigRunner for this service.
     * 
     * @param startAction 
     * @return ConfigRunner either a Starter or a Stopper
     */
    private static ConfigRunner getConfigRunner(boolean startAction) {
        ConfigRunner configRunner;
        if (startAction) {
            configRunner = new Starter();
        } else {
            configRunner = new Stopper();
        }
        return configRunner;
    }
    
    /**
     * ControlParserException is a ConfigurationException with an associated
     * I18n message.
     *
     */
    private static abstract class ControlParserException extends ConfigurationException
        implements I18nMatlabIdentifiedException {
        
        /**
         * Message creator for this exception's error message.
         */
        private final I18nMatlabIdentifiedMessageCreator fErrorMessageCreator;
        
        /**
         * Message arguments for this exceptions error message.
         */
        private final Object[] fMessageArguments;

        /**
         * This class is abstract with a private constructor, so only the nested exceptions can
         * extend it.
         */
        private ControlParserException(I18nMatlabIdentifiedMessageCreator errorMessageCreator, Object... args) {
            // The message is built once for the superclass. The creator and args are kept so
            // getMessage and getLocalizedMessage can rebuild it on each call.
            super(errorMessageCreator.createMessage(args));
            fErrorMessageCreator = errorMessageCreator;
            fMessageArguments = args;
        }
        
        private Object[] getMessageArguments() {
            return fMessageArguments;
        }
        
        public String getMessage() {
            return fErrorMessageCreator.createMessage(getMessageArguments());
        }
        
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
        }
        
        public String getMessageID() {
            return fErrorMessageCreator.getMessageID();
        }

    }

    /**
     * UnknownServiceTypeException is a ControlParserException to indicate a problem
     * with the service type specified in the configuration file.
     * 
     * @see ControlParserException
     *
     */
    private static final class UnknownServiceTypeException extends ControlParserException {
        private UnknownServiceTypeException(String value) {
            super(ControlMessage.UnknownServiceType, value);
        }
    }
    
    /**
     * InvalidActionSpecifiedException is a ControlParserException to indicate a problem
     * with the action specified in the configuration file.
     * 
     * @see ControlParserException
     *
     */
    private static final class InvalidActionSpecifiedException extends ControlParserException {
        private InvalidActionSpecifiedException() {
            // This message takes no arguments.
            super(ControlMessage.InvalidActionSpecified);
        }
    }
    
}
