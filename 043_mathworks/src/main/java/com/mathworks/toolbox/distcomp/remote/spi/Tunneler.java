package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.TunnelCommand;
import com.mathworks.toolbox.distcomp.remote.TunnelFuture;

/**
 * Interface indicating that a class is able to open a tunnel to a remote host.
 */
public interface Tunneler extends Protocol {

    /**
     * Opens a tunnel to the specified host.
     * 
     * @param command the command to use to open the tunnel.
     * @param host the host to open the tunnel to.
     * @param protocolParameters the protocol parameters to use with the tunnel.
     * @return a future object representing the opened tunnel.
     * @throws DispatchException if there is a failure to dispatch the command.
     */
    TunnelFuture openTunnel(final TunnelCommand command, final String host, final ParameterMap protocolParameters)
            throws DispatchException;

}
