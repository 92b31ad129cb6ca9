package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import net.jini.config.ConfigurationException;

/**
 * Parses the configuration file and returns an MDCSCommand object which
 * can subsequently be executed.
 */
public class CommandConfigParser {

    /** The string key to use for the command type entry */
    public static final String REMOTE_COMMAND_TYPE = "remoteCommandType";

    /** The string key to use for the remote hostname entry */
    public static final String REMOTE_HOSTNAME = "remoteHostname";

    /** The string key to use for the remote command port entry */
    public static final String REMOTE_COMMAND_PORT = "remoteCommandPort";

    /** The string key to use for the verbosity flag */
    public static final String VERBOSITY = "verbosity";
    

    /** Possible remote command type, representing Job Manager */
    public static final String JOBMANAGER_REMOTE_COMMAND_TYPE = "jobmanager";

    /** Possible remote command type, representing Lookup Service */
    public static final String LOOKUP_REMOTE_COMMAND_TYPE     = "lookup";

    /** Possible remote command type, representing Worker */
    public static final String WORKER_REMOTE_COMMAND_TYPE     = "worker";
    
    /** Possible remote command type, representing Node Status */
    public static final String NODE_STATUS = "nodestatus";
    
    /** Possible remote command type, representing Cluster Logs */
    public static final String CLUSTER_LOGS = "clusterlogs";
                                           

    /**
     * Private constructor to ensure none gets created.
     */
    private CommandConfigParser() {
    }

    /**
     * Parses the class config and returns an MDCSCommand object
     * which can be subsequently execute.
     * @throws ConfigurationException if the configuration file is malformed
     * @throws ConfigurationException if any of the configuration file items is
     *         missing or incorrect
     */
    public static MDCSCommand createMDCSCommand(final ConfigFileWrapper config) throws ConfigurationException {
        // A non-empty type is required. Matching below is exact and case-sensitive, so
        // "JobManager" is rejected.
        final String commandType = config.getNonEmptyStringEntry(REMOTE_COMMAND_TYPE);

        // Job manager, lookup and worker types all share the start/stop parser; only the command
        // type differs between them.
        if (commandType.equals(JOBMANAGER_REMOTE_COMMAND_TYPE) ||
            commandType.equals(LOOKUP_REMOTE_COMMAND_TYPE) ||
            commandType.equals(WORKER_REMOTE_COMMAND_TYPE)) {
            return ControlStartStopConfigParser.createStartStopCommand(config);
        } else if (commandType.equals(NODE_STATUS)) {
            return StatusConfigParser.createStatusCommand(config);
        } else if (commandType.equals(CLUSTER_LOGS)) {
            // Cluster log commands have their own parser for the action, level and job manager
            // name.
            return ClusterLogsConfigParser.createClusterLogsCommand(config);
        } else {
            // Commandtype was not recognized
            throw new ControlConfigurationException(commandType);
        }
    }

   /**
     * Gets the remote hostname from the configuration.
     */
    public static String getRemoteHostname(final ConfigFileWrapper config) throws ConfigurationException {
        return config.getNonEmptyStringEntry(REMOTE_HOSTNAME);
    }

    /**
     * Gets the remote port from the configuration.
     */
    public static int getRemotePort(final ConfigFileWrapper config) throws ConfigurationException {
        // A missing or non-integer port surfaces as a ConfigurationException from the wrapper.
        return config.getIntEntry(REMOTE_COMMAND_PORT);
    }

    /**
     * Gets the local verbosity flag from the configuration.
     */
    public static boolean isVerbose(final ConfigFileWrapper config) throws ConfigurationException {
        // Verbosity defaults to false when the entry is absent.
        return config.getBooleanEntry(VERBOSITY, false);
    }

    // ---------------- Exception classes ----------------

    private final static class ControlConfigurationException
            extends ConfigurationException
            implements I18nMatlabIdentifiedException {
        private static final I18nMatlabIdentifiedMessageCreator ERROR_MESSAGE_CREATOR =
            ControlMessage.ControlConfigurationProblem;
        private final String fServiceType;
        ControlConfigurationException(final String serviceType) {
            // The superclass receives the localized text, while getMessage below rebuilds the
            // unlocalized form from the stored type on each call.
            super(ERROR_MESSAGE_CREATOR.createLocalizedMessage(serviceType));
            fServiceType = serviceType;
        }

        public String getMessage() {
            return ERROR_MESSAGE_CREATOR.createMessage(fServiceType);
        }

        public String getLocalizedMessage() {
            return ERROR_MESSAGE_CREATOR.createLocalizedMessage(fServiceType);
        }

        public String getMessageID() {
            return ERROR_MESSAGE_CREATOR.getMessageID();
        }
    }

}
