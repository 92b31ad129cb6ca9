package com.mathworks.toolbox.distcomp.clusteraccess;

/** Thrown when not currently connected to a host with the given parameters. */
public class NotConnectedToHostWithParametersException extends RemoteMachineException {

    /**
     * Creates a new NotConnectedToHostWithParametersException.
     * 
     * @param hostInfo
     *            The host in question.
     */
    NotConnectedToHostWithParametersException(HostInfo hostInfo) {
        // This always reports ErrorCode.STATE. hostInfo must be non-null, since its hostname goes
        // into the message.
        super(ErrorCode.STATE, "Not currently connected to " + hostInfo.getHostname()
            + " with the given parameters.");
    }
}
