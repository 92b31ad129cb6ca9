/*
 * Reads the remote-command entries of one configuration group and turns them into an MDCSCommand,
 * along with the host, port and verbosity that go with it. Each getter passes on the
 * ConfigurationException the wrapper raises.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

public class CommandConfigParser {

    /**
     * Configuration file parameters.
     */
    public final static String REMOTE_COMMAND_TYPE = "remoteCommandType";
    public final static String REMOTE_HOSTNAME = "remoteHostname";
    public final static String REMOTE_COMMAND_PORT = "remoteCommandPort";
    public final static String VERBOSITY = "verbosity";

    /**
     * Remote command types.
     */
    public final static String JOBMANAGER_REMOTE_COMMAND_TYPE = "jobmanager";
    public final static String LOOKUP_REMOTE_COMMAND_TYPE     = "lookup";
    public final static String WORKER_REMOTE_COMMAND_TYPE     = "worker";
    public final static String NODE_STATUS                    = "nodestatus";

    public static MDCSCommand createMDCSCommand(ConfigFileWrapper group)
        throws ConfigurationException
    {
        String remoteCommandType = group.getNonEmptyStringEntry(REMOTE_COMMAND_TYPE);
        MDCSCommand command = null;

        // The type string picks the parser. The values jobmanager, lookup and worker all go to the
        // start/stop parser, and nodestatus goes to the status parser. Any other value, such as
        // "client", ends in a ConfigurationException that names it.
        if (remoteCommandType.equals(JOBMANAGER_REMOTE_COMMAND_TYPE) ||
            remoteCommandType.equals(LOOKUP_REMOTE_COMMAND_TYPE)     ||
            remoteCommandType.equals(WORKER_REMOTE_COMMAND_TYPE)) {
            command = ControlStartStopConfigParser.createStartStopCommand(group);
        } else if (remoteCommandType.equals(NODE_STATUS)) {
            command = StatusConfigParser.createStatusCommand(group);
        } else {
            throw new ConfigurationException("Cannot create the command for " +
                remoteCommandType + ".");
        }

        return command;
    }

    public static String getRemoteHostname(ConfigFileWrapper group)
        throws ConfigurationException
    {
        return group.getNonEmptyStringEntry(REMOTE_HOSTNAME);
    }

    public static int getRemotePort(ConfigFileWrapper group)
        throws ConfigurationException
    {
        return group.getIntEntry(REMOTE_COMMAND_PORT);
    }

    public static boolean isVerbose(ConfigFileWrapper group)
        throws ConfigurationException
    {
        // Verbosity is optional, with false supplied alongside the key for a group that omits it.
        return group.getBooleanEntry(VERBOSITY, false);
    }
}
