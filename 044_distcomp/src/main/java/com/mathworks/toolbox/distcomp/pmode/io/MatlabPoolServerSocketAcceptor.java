/*
 * Accepts incoming pool peer connections over a socket. The constructor builds a
 * PeerActiveAcceptor from the port range, timeouts, backlog, local peer and group UUID, using a
 * plain security description and a plain connection factory. getInfoToConnect exposes where that
 * acceptor can be reached. activelyAccept wraps each accepted connection together with the lab
 * count sent by the remote side. Every connecting and registering method ends in
 * UnsupportedOperationException, and close shuts the acceptor.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectionSource;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.io.IOException;
import java.util.UUID;

/**
 * Allows the active accept of incoming connections.
 */
final class MatlabPoolServerSocketAcceptor extends MatlabPoolConnectionManager {

    /**
     * The only source of connections for this manager; getInfoToConnect, activelyAccept and close
     * all delegate to it.
     */
    private final PeerConnectionSource.PeerActiveAcceptor fPeerAcceptor;
    private MatlabPoolPeerInstance fLocalPeer;
    private final UUID fGroupUUID;

    MatlabPoolServerSocketAcceptor(String portRange,
                                   MatlabPoolPeerInstance localPeer, 
                                   int receiveTimeout,
                                   int sendTimeout,
                                   int numBacklogSocket,
                                   UUID groupUUID) 
            throws IOException {
        fLocalPeer = localPeer;
        fGroupUUID = groupUUID;

        PlainConnectionFactory connectionFactory = new PlainConnectionFactory();
        PlainSecurityDescription  securityDescription = new PlainSecurityDescription();
            
        // The constructor declares IOException, so a failure while building the acceptor reaches
        // the caller and no manager object is returned.
        fPeerAcceptor = new PeerConnectionSource.PeerActiveAcceptor(portRange, 
                                                                    localPeer, 
                                                                    groupUUID,
                                                                    receiveTimeout, 
                                                                    sendTimeout, 
                                                                    numBacklogSocket, 
                                                                    securityDescription, 
                                                                    connectionFactory);
        PackageInfo.LOGGER.log(DistcompLevel.THREE,  "MatlabPoolServerSocketAcceptor (" + fGroupUUID +
                ") constructed.");
   
    }

    /**
     * Only the accepting side answers this; the connector variant throws here instead.
     */
    public ConnectInfo getInfoToConnect() {
        return fPeerAcceptor.getInfoToConnect();
    }

    public void registerAllLabConnectInfos(ConnectInfo[] labConnectInfos) {
        throw new UnsupportedOperationException("Shouldn't need this.");
    }

    /**
     * Wraps the single info in a one-element array, so this overload also ends in
     * UnsupportedOperationException.
     */
    public void registerAllLabConnectInfos(ConnectInfo connectInfo) {
        registerAllLabConnectInfos(new ConnectInfo[] {connectInfo});
    }

    public ProcessInstance registerClientConnectInfo(ConnectInfo connectInfo) {
        throw new UnsupportedOperationException("Shouldn't need this.");
    }

    public Connection activelyConnectTo(ProcessInstance remoteProcessInstance, int timeoutMilliseconds) throws IOException {
        throw new UnsupportedOperationException("Connecting not supported from an acceptor");
    }

    /**
     * Returns null when the acceptor yields no connection, so callers must check before using the
     * pair.
     */
    public ConnectionAndNumberOfLabs activelyAccept() {
        Connection connection = fPeerAcceptor.activelyAccept();
        if (connection != null) {
            // the remote instance carries the number of labs
            final MatlabPoolPeerInstance remoteInstance = (MatlabPoolPeerInstance) connection.getRemoteInstance();
            final int numberOfLabs = remoteInstance.getNumberOfLabs();

            // quietly convert this to a matlabpool instance
            connection.switchToMatlabPoolProcessInstance();
            return new ConnectionAndNumberOfLabs(connection, numberOfLabs);        
        } else {
            // if the connection is null, no conversion occurs - just pass null through
            return null;
        }
    }

    @Override
    public void close() {
        fPeerAcceptor.close();
    }

    @Override
    public String toString() {
        return "MatlabPoolServerSocketAcceptor{, "+
               "fPeerAcceptor=" + fPeerAcceptor +
               ", fLocalPeer=" + fLocalPeer +
               ", fGroupUUID=" + fGroupUUID +
               '}';
    }
}
