/*
 * Signals that connecting to a host failed; the message names the host and the DispatchException
 * is kept as the cause.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.DispatchException;

public class CouldNotConnectException extends RemoteMachineException {

    CouldNotConnectException(String hostname, DispatchException e)
    {
        super("Could not connect to " + hostname + " with the given parameters.", e);
    }
    
}
