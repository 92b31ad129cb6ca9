package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;

/**
 * One subclass exists per AcceptInfo transport. ConnectionManager.Acceptor forwards every call to
 * it.
 */
abstract class MatlabPoolAcceptor
{
    /**
     * @return a ConnectInfo object locating this acceptor.
     */
    abstract ConnectInfo getInfoToConnect();

    /**
     * Wait for an accept to happen.
     * @return a Connection, or null if none made.
     */
    abstract ConnectionManager.ConnectionAndNumberOfLabs activelyAccept();

    /**
     * Releases whatever the transport holds.
     */
    abstract void close();
}
