package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.io.IOException;

/**
 * A base class which allows a Connection Manager instance to manage the
 * connections for a pool Java scheduler.
 */
abstract class MatlabPoolConnectionManager {

    /**
     * Return the ConnectInfo instance to connect to this lab.
     * @return the ConnectInfo instance which should be passed to other labs in order to use the
     * MPI.
     */
    abstract ConnectInfo getInfoToConnect();

    /**
     * Takes an array of distinct ConnectInfo objects and stores them
     * so that they can be retrieved by rank.
     * @param allConnectInfo The set of connectnfo objects to register
     */
    abstract void registerAllLabConnectInfos(ConnectInfo[] allConnectInfo);

    /**
     * Takes a single ConnectInfo object and registers it so that it can be used for
     * all labs.
     */
    abstract void registerAllLabConnectInfos(ConnectInfo singleConnectInfo);

    /**
     * Takes a client ConnectInfo object which can be used for identification
     * for communication from pool worker to client.
     */
    abstract ProcessInstance registerClientConnectInfo(ConnectInfo clientInfo);

    /**
     * Attempts to actively form an outgoing connection to a remote process
     * via the host and port.
     * @param procInstance the ProcessInstance of the remote connecting process instance.
     * @param numberOfLabs the number of labs
     * @return Connection to the remote process
     * @throws IOException in case of a transport issue
     */
    abstract Connection activelyConnectTo(ProcessInstance procInstance, int numberOfLabs) throws IOException;

    /**
     * Checks the connection bootstrap port for incoming connections.
     * @return a new incoming Connection if one was found, otherwise null.
     */
    abstract ConnectionManager.ConnectionAndNumberOfLabs activelyAccept();

    /**
     * Close the connection manager
     */
    abstract void close();

}
