/*
 * Opens a send-only channel to a remote Windows host. connect() reads a port from the parameter
 * map and starts a remote service on that host through WindowsRemoteExecutionSession. It then
 * actively opens a peer connection to that port and hands it to a PeerSession. Both steps share
 * one group UUID made per object. If either step throws, connect() calls disconnect(), which shuts
 * down any peer session and, under a lock, stops the service if it started. The send methods rely
 * on the session and remote peer that a successful connect() sets up.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.ScRemoteErrorCode;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionMessage;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.io.File;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * A Message Session that can send (but not receive!) messages
 * using Peer-to-Peer networking.
 */
final class PeerSCMessageSession implements PeerMessageSession { 
    
    /** Remote host name */
    private final String fHostName;
    
    /** Session configuration and state data. */
    private final ParameterMap fParameterMap;
    /**
     * Made once per object and passed to the service command line, the client PeerInstance and the
     * connect info, so the started service and this client are given the same group.
     */
    private final UUID fGroupUuid;
    
    /** Session state. */
    private PeerSession fClientPeerSession = null;
    /**
     * Taken from the first connection's remote instance; every send is addressed to it.
     */
    private Instance fRemotePeer = null;
    /**
     * Set true only as the last step of connectSession and back to false in disconnect();
     * connect() reads it to decide whether to tear down.
     */
    private AtomicBoolean fIsConnected = new AtomicBoolean(false);
    
    /** Resources for Windows sessions only. */
    private Lock fWindowsServiceLock = new ReentrantLock();
    /**
     * Guarded by fWindowsServiceLock and set only after start() returns normally, so disconnect()
     * stops a service only when this object's start succeeded.
     */
    private boolean fIsWindowsServiceRunning = false;
    private WindowsRemoteExecutionSession fWindowsRemoteExecutionSession = null;
    
    /**
     * Builds the Peer-to-Peer session, but does not connect.
     * 
     * @param hostName
     *            remote host name
     * @param map
     *            the parameters that define the configuration for this connection.
     */
    PeerSCMessageSession(String hostName,
            ParameterMap map) {
        fHostName = hostName;
        fParameterMap = map;
        fGroupUuid = UUID.randomUUID();
    }
    
    /**
     * Starts the Remote Execution Service
     * 
     * @param port
     * @throws WindowsRemoteExecutionException 
     */
    private void startWindowsService(int port) throws WindowsRemoteExecutionException {
        // The MATLAB root from the parameter map is handed on as a string path, from which the
        // remote session builds the service command line.
        final File matlabroot = new File(fParameterMap.getOrSuggest(PathUtils.MatlabRootParameter.MATLAB_ROOT));
        Log.LOGGER.finest(fHostName + ": Attempting to start on port:" + port + " matlabroot:" + matlabroot);
        fWindowsServiceLock.lock();
        try {
            // 5000 is the stopped timeout in milliseconds: how long start() waits for an already
            // installed but stopped service to disappear before forcing an uninstall.
            fWindowsRemoteExecutionSession = new WindowsRemoteExecutionSession(fHostName, 
                    port, fGroupUuid, matlabroot.toString(), 5000);
            fWindowsRemoteExecutionSession.start();
            Log.LOGGER.finest(fHostName + ": Started on port:" + port + " matlabroot:" + matlabroot);
            // Not reached if start() throws, so the session object exists but the flag stays false
            // and disconnect() skips stop().
            fIsWindowsServiceRunning = true;
        } finally {
            fWindowsServiceLock.unlock();
        }
    }
    
    /**
     * Connect to the Windows Service we just started
     * 
     * @param port
     * @throws PeerSCCouldNotConnectException
     */
    private void connectSession(int port) throws PeerSCCouldNotConnectException {
        // A fresh instance UUID on each call, paired with the shared group UUID and the WINSC
        // protocol id.
        final UUID clientInstance = UUID.randomUUID();
        final PeerInstance clientPeerInstance = new PeerInstance(ProtocolId.WINSC, fGroupUuid, clientInstance);
        final long timeout = 60000; // Time out when trying to connect to the server
        final long keepaliveInterval = 60000;
        final long now = System.currentTimeMillis();
        // The deadline is absolute, not a duration: for example now = 1000 gives 1000 + 60000 =
        // 61000.
        final long connectionKeepaliveDeadlineMillisAbsolute = now + keepaliveInterval;
        final int protocolVersion = 5;
       
        final ServerSocketConnectInfo connectInfo = ServerSocketConnectInfo.createServerSocketConnectInfo(
                DirectCommunicationGroup.class,
                fHostName /*host*/,
                port, /*port*/  
                fGroupUuid /*groupUUID*/,
                new ConnectorPlainSecurityDescription(), /* authentication info */
                timeout,
                connectionKeepaliveDeadlineMillisAbsolute /* keepalive deadline */,
                protocolVersion /* Supported protocol version */);
        
        final PeerConnector peerConnector = new PeerConnector();
        // Make the connection to the server without using a dispatch session.
        final Connection firstConn;
        // A connect failure is rethrown carrying the host name; connect()'s finally block then
        // stops the service started just before.
        try {
            firstConn = peerConnector.activelyConnectTo(connectInfo,
                    100 /*timeOffTimeout*/,
                    10000 /*eventAccumulateTimeout*/,
                    clientPeerInstance);
            Log.LOGGER.finest(fHostName + ": connected via " + firstConn);
        } catch (PeerMessagingException e) {
            throw new PeerSCCouldNotConnectException(fHostName, e);
        }
        fRemotePeer = firstConn.getRemoteInstance();
        
        
        final PeerSessionFatalErrorHandler serverFatalHandler = new PeerSessionFatalErrorHandler();
        // An empty observer set is given to the session, which fits a session that only sends.
        final HashSet messageObservers = new HashSet<>();
        
        // fClientPeerSession is assigned before addConnection runs, so if that call fails,
        // disconnect() still calls normalShutdown on it.
        fClientPeerSession = new PeerSession(connectInfo, 
                clientPeerInstance,
                serverFatalHandler,
                messageObservers);
        
        try {
            fClientPeerSession.addConnection(firstConn, peerConnector);
        } catch (PeerSession.RemoteConnectionInitException e) {
            throw new PeerSCCouldNotConnectException(fHostName, e);
        }               
        Log.LOGGER.finest(fHostName + ": set up dispatchers.");
                
        // At this point, connection setup is complete.
        fIsConnected.set(true);
        
    }

    /**
     * Exception for a failure to connect to the MDCSRemoteExecutionService we have just started.
     */
    private static final class PeerSCCouldNotConnectException extends ProtocolDispatchException {
        /** Serial version info. */
        private static final long serialVersionUID = -8844240838333587125L;
        
        private final String fHostName;
        
        PeerSCCouldNotConnectException(String hostName, PeerMessagingException e) {
            super(ScRemoteErrorCode.PeerSCCouldNotConnect, e);
            fHostName = hostName;
        }

        @Override
        protected Object[] getMessageArguments() {
            // The host name is the only argument supplied to the error message.
            return new Object[]{fHostName};
        }
    } 
    
    //============== External Interface =========================================
    
    /**
     * Establishes the SC connection. Starts the MDCE Remote Execution service on the remote
     * host and use Peer-to-Peer communication to send messages.
     *
     * @throws PeerSCCouldNotConnectException,
     *             WindowsRemoteExecutionException
     */ 
    @Override
    public void connect() throws WindowsRemoteExecutionException, 
        PeerSCCouldNotConnectException {
        
        
        try {
            // The same port is used both to start the service and to connect to it.
            final int port = fParameterMap.getOrSuggest(PeerSCShellSender.PeerSCParameter.PORT);
            startWindowsService(port);
            connectSession(port);
        } finally {
            // Runs on success and on exception alike; when the connected flag was never set,
            // everything partly built is torn down before any exception propagates.
            if (!fIsConnected.get()) {
                Log.LOGGER.finest(fHostName + ": did not connect.");
                disconnect();
            }
        }
    }
    
    
    @Override
    public boolean isConnected() {
        return fIsConnected.get();        
    }
            
    
    @Override
    public void disconnect() {
        // Skipped when connectSession never got as far as building the peer session.
        if (fClientPeerSession != null) {
            fClientPeerSession.normalShutdown();            
            Log.LOGGER.finest(fHostName + ": shut down client peer.");
        }
        fWindowsServiceLock.lock();
        try {
            // Both checks are needed: the session object exists once it is constructed, but the
            // flag is true only after its start() succeeded.
            if (fWindowsRemoteExecutionSession != null && fIsWindowsServiceRunning) {
                try {
                    fWindowsRemoteExecutionSession.stop();
                    fIsWindowsServiceRunning = false;
                    Log.LOGGER.finest(fHostName + ": remote execution session stopped.");
                } catch (final WindowsRemoteExecutionException e) {
                    // A stop failure is logged rather than thrown, so the connected flag below is
                    // still cleared.
                    Log.LOGGER.log(Level.SEVERE, "Failed to stop Remote Execution Service", e);
                }
            }
        } finally {
            fWindowsServiceLock.unlock();
        }
        fIsConnected.set(false);
    }


    @Override
    public void sendCommandMessage(RemoteExecutionCommandMessage message, MessageObserver observer) { 
        // Sends through the peer session's output group to the peer recorded at connect; the
        // observer travels with the message.
        fClientPeerSession.getOutputGroup().sendTo(fRemotePeer, message, observer);
        Log.LOGGER.finest(fHostName + " was sent " + message);
    }    
    
    
    @Override
    public void sendMessage(RemoteExecutionMessage message) {
        fClientPeerSession.getOutputGroup().sendTo(fRemotePeer, message);
        Log.LOGGER.finest(fHostName + " was sent " + message);
    }

}
