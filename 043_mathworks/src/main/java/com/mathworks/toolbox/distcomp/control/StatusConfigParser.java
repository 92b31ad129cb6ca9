package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * StatusConfigParser is essentially the CommandConfigParser for a StatusCommand.
 * 
 * It reads the status info level and uses the CommandConfigParser to
 * read the remote hostname.
 * 
 * {@link com.mathworks.toolbox.distcomp.control.StatusCommand}
 * {@link com.mathworks.toolbox.distcomp.control.CommandConfigParser}
 */
public class StatusConfigParser
{   
    private final static String STATUS_INFO_LEVEL = "statusInfoLevel";
    
    /**
     Creates a StatusCommand object.

     @return a StatusCommand that extends {@link MDCSCommand}
     
     @throws ConfigurationException if the configuration cannot be read
     */
    public static StatusCommand createStatusCommand( ConfigFileWrapper config ) throws ConfigurationException
    {
        // Passed unchecked as the info level; the StatusCommand constructor documents 0 and 1.
        int statusInfoLevel = config.getIntEntry(STATUS_INFO_LEVEL);

        // Construct a status command
        StatusCommand command   = new StatusCommand(statusInfoLevel);
        String remoteHost       = CommandConfigParser.getRemoteHostname(config);  
        // A null hostname from the config is stored as "", which the pre-run description reports
        // as the local node.
        command.setRemoteHostname(remoteHost);
        
        return command;
    }
}
