package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

/**
 * An MDCSCommandSender is an interface for something that is able to send off remote
 * commands of type MDCSCommand. They are sent to a remote host via an MDCSCommandListener.
 * 
 * {@link com.mathworks.toolbox.distcomp.control.CommandListener}
 * {@link com.mathworks.toolbox.distcomp.control.RemoteCommand}
 */

public interface MDCSCommandSender extends Protocol {
    
    /**
     * Asynchronous method for running an MDCSCommand on a remote host.
     * 
     @param command the remote command to run
     @param remoteHost The host where the command will be executed
     @param params the parameters used for sending the command
     @return a Future object for determining the status of the command
     {@link MDCSFuture}
     
     @throws MDCSDispatchException We know the command is not executed.
     */
    public MDCSFuture sendAndRun(final MDCSCommand command, final
            String remoteHost, final ParameterMap params) throws MDCSDispatchException;

}
