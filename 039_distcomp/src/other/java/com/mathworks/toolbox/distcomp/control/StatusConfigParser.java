/*
 * Builds a StatusCommand from a configuration wrapper. It reads the integer info level and the
 * output format, constructs the command from them, and then sets the remote hostname, which the
 * command stores as an empty string when null.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

public class StatusConfigParser {
    private static final String STATUS_INFO_LEVEL = "statusInfoLevel";
    
    public static StatusCommand createStatusCommand( ConfigFileWrapper cfw  ) throws ConfigurationException {
        int infolevel = cfw.getIntEntry( STATUS_INFO_LEVEL );
        
        OutputFormat outputFormat = CommandConfigParser.getOutputFormat( cfw );
        
        StatusCommand command = new StatusCommand( infolevel, outputFormat );
        String remoteHostname = CommandConfigParser.getRemoteHostname( cfw );
        command.setRemoteHostname( remoteHostname );
        
        return command;
    }
}
