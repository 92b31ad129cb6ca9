package com.mathworks.toolbox.distcomp.remote;

/**
 * Provision TCP access from a port on the remote host
 * to the local-host's given port.
 *
 *
 */
public final class ReverseTunnelCommand extends TunnelCommand {
    /**
     * Reverse-forward to the local host port on the local host and bind
     * the remote port to the given bind address.
     * 
     * @param localHostPort
     *     The port to forward to.
     * @param localHostBindAddress
     *     The bind address for access to the local host port from the remote host.
     * @param remoteHostPort
     *     The port on the remote host to be bound.
     * @param remoteHostBindAddress
     *     The bind address for the remote host port for binding.
     */
    public ReverseTunnelCommand(final int localHostPort,
                                final String localHostBindAddress,
                                final int remoteHostPort,
                                final String remoteHostBindAddress) {
        // Arguments are passed in the same order as TunnelCommand takes them. Only getDirection()
        // sets this class apart.
        super(localHostPort, localHostBindAddress, remoteHostPort, remoteHostBindAddress);
        
    }

    /**
     * Provision TCP access to a local host port, that can be reached on the
     * {@code "localhost"} bind address, from a remote host's {@code remoteHostBindAddress} port.
     * 
     * @param localHostPort
     *     The port on the local host to be forwarded to. 
     * @param remoteHostPort
     *     The port to be assigned on the remote host representing access
     *     to {@code localHostPort}.
     * @param remoteHostBindAddress
     *     The bind address on the remote host for binding the port to access
     *     a local host port.
     */
    public ReverseTunnelCommand(final int localHostPort,
                                final int remoteHostPort,
                                final String remoteHostBindAddress) {
        // The local bind address defaults to "localhost" through the superclass constructor.
        super(localHostPort, remoteHostPort, remoteHostBindAddress);
    }

    @Override
    public String getDirection() {
        // REVERSE is text loaded from the resource bundle, so callers should compare against the
        // constant rather than a literal.
        return REVERSE;
    }

    @Override
    public String toString() {
        return "Reverse-forward " + getRemoteHostBindAddress() + ":" + getRemoteHostPort() 
               + " to " + getLocalHostBindAddress() + ":" + getLocalHostPort();
    }
}
