package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.Command;

/**
 * An MDCSCommand is a remote command that can be send to a
 * MatlabParallelComputingServer (slave) via the CommandListener.
 */
public abstract class MDCSCommand extends RemoteCommand implements Command {

    /**
     * Fixed serial version shared by sender and listener. Changing it makes commands serialized by
     * jars holding the old value fail to deserialize on the other side.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Sets how long to keep trying for in milliseconds
     */
    public abstract int maxTimeForRemoteTries();        
    
    /**
     * Sets how long to wait between tries in milliseconds
     */
    public abstract int timeBetweenTriesInMilliSeconds();
            
    /**
     * Describe what the command will do.
     
     @return a string saying what the command does
     */
    public abstract String getPreRunDescription();
    
    /**
     * Execute the remote command.
     
     @return the results of the command
     @throws Exception if the command fails
     */
    public abstract MDCSCommandResults run() throws Exception;
    
}
