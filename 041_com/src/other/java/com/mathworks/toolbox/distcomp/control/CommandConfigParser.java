package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * Provides functionality to create a command based on a configuration file.
 */
final class CommandConfigParser
{
    private static final String REMOTE_COMMAND_TYPE = "remoteCommandType";
    private static final String REMOTE_HOSTNAME     = "remoteHostname";
    private static final String REMOTE_COMMAND_PORT = "remoteCommandPort";
    private static final String OUTPUT_FORMAT       = "outputFormat";
    private static final String VERBOSITY           = "verbosity";

    private CommandConfigParser()
    {
    }

    /**
     * Create an MDCSCommand from a wrapped configuration file.
     * 
     * @param configWrapper the configuration entries
     * @return an MDCSCommand based on the entries in the configuration entries
     * @throws ConfigurationException if reading an entry failed
     */
    static MDCSCommand createMDCSCommand( final ConfigFileWrapper configWrapper )
        throws ConfigurationException, ControlMessageException
    {
        // The type entry is read with getNonEmptyStringEntry; CommandType.fromString picks the
        // command, and that type then reads its own entries from the same file.
        final CommandType commandType = CommandType.fromString(
                configWrapper.getNonEmptyStringEntry(REMOTE_COMMAND_TYPE));
        final MDCSCommand command = commandType.createMDCSCommand(configWrapper);
        return command;
    }

    /** 
     * Extract the hostname from a configuration entry
     */
    public static String getRemoteHostname( final ConfigFileWrapper configWrapper )
        throws ConfigurationException
    {
        return configWrapper.getNonEmptyStringEntry( REMOTE_HOSTNAME );
    }

    /** 
     * Extract the port number from a configuration entry.
     */
    static int getRemotePort( final ConfigFileWrapper configWrapper )
        throws ConfigurationException
    {
        // Returned as read; no port range check is made here.
        return configWrapper.getIntEntry( REMOTE_COMMAND_PORT );
    }

    /** 
     * Interpret whether verbose has been set in a configuration entry.
     */
    static boolean isVerbose( final ConfigFileWrapper configWrapper )
        throws ConfigurationException
    {
        // Verbosity is optional and defaults to false when the entry is absent.
        return configWrapper.getBooleanEntry( VERBOSITY, false );
    }

    /** 
     * Extract the OutputFormat from a configuration entry.
     */
    static OutputFormat getOutputFormat( final ConfigFileWrapper configWrapper )
        throws ConfigurationException
    {
        // Unlike verbosity, no default is passed for the output format.
        return OutputFormat.fromString( configWrapper.getNonEmptyStringEntry( OUTPUT_FORMAT ) );
    }
}
