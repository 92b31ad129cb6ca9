package com.mathworks.toolbox.distcomp.remote;

/**
 * Command to request the Daemon sets up forward tunneling
 * from the specified port on the machine running this JVM to the specified
 * port on the remote host.
 */
public final class ForwardTunnelCommand extends TunnelCommand
{
    /**
     * Create a new ForwardTunnelCommand.
     *
     * @see TunnelCommand#TunnelCommand(int,String,int,String)
     */
    public ForwardTunnelCommand(int localHostPort, String localHostBindAddress,
                                int remoteHostPort, String remoteHostBindAddress)
    {
        // Argument order is local endpoint first, then remote endpoint, matching the TunnelCommand
        // constructor.
        super(localHostPort, localHostBindAddress, remoteHostPort, remoteHostBindAddress);
    }

    /**
     * Create a new ForwardTunnelCommand.
     *
     * @see TunnelCommand#TunnelCommand(int,int,String)
     */
    public ForwardTunnelCommand(int localHostPort, int remoteHostPort,
                                String remoteHostBindAddress)
    {
        super(localHostPort, remoteHostPort, remoteHostBindAddress);
    }

    @Override
    public String getDirection()
    {
        // Returns the shared TunnelCommand.FORWARD constant instead of a new string.
        return TunnelCommand.FORWARD;
    }

    @Override
    public String toString()
    {
        return "Forward " + this.getLocalHostBindAddress() + ":" + this.getLocalHostPort() +
               " to " + this.getRemoteHostBindAddress() + ":" + this.getRemoteHostPort();
    }
}
