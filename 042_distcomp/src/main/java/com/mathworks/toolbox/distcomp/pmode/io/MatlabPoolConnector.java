package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

/**
 * One subclass exists per transport. ConnectionManager.Connector forwards to it, and registration
 * must happen before activelyConnectTo.
 */
abstract class MatlabPoolConnector
{
    /**
     * Assume the client is already connecting from the client address.
     */
    abstract ProcessInstance registerClientConnectInfo(ConnectInfo aClientConnectInfo);

    /**
     * Connect to the client if it is listening.
     * @param aPeerInstance peer instance to connect to.
     * @return a Connection.
     * @throws PeerMessagingException if there is a problem.
     * @throws InterruptedException if the actively connect is interrupted.
     */
    abstract Connection activelyConnectTo(ProcessInstance aPeerInstance)
        throws PeerMessagingException, InterruptedException;

    /**
     * Implementations may do nothing.
     */
    abstract void close();
}
