package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * Exception that happens when an attempt is made to connect to a host, using {@link HostInfo}
 * which we are not currently connected to. The {@link HostInfo} class of the current
 * connection for this host represents a different set of parameters.
 *
 */
public final class NotConnectedToHostWithParametersException extends RemoteMachineException {
    
    /**
     * The host info the caller tried to connect with. Only its hostname goes into the message.
     */
    private final HostInfo fHostInfo;

    NotConnectedToHostWithParametersException(final HostInfo aHostInfo) {
        super(ClusterAccessErrorCode.NotConnectedToHostWithParameters);
        fHostInfo = aHostInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object[] getMessageArguments() {
        // The hostname is the only message argument. The differing parameters of fHostInfo are not
        // included.
        return new Object[] {fHostInfo.getHostname()};
    }

}
