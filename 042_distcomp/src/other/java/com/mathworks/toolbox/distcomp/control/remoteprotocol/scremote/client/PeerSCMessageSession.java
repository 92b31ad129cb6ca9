/*
 * Sets up and tears down one remote-execution link to a Windows host in two stages. connect first
 * starts a remote execution service on the host through a WindowsRemoteExecutionSession, then
 * actively connects a peer messaging session to that same port, with both tagged by one group UUID
 * made per instance. If either stage throws, connect calls disconnect, which undoes only the
 * stages that got far enough. The two send methods route messages through the peer session to the
 * remote instance recorded by connectSession, so they depend on connect having succeeded first.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.ScRemoteErrorCode;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionMessage;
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
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * Handles a session's worth of messages, including starting a session with Windows Remote Service
 * control, and then setting up messaging to/from that service.
 */
final class PeerSCMessageSession implements PeerMessageSession {

    private final ParameterMap fParameterMap;
    private final String fHostName;
    /**
     * Random per session and passed to the Windows service, the local peer instance and the
     * connect destination, so both ends of the link share one group.
     */
    private final UUID fGroupUuid;

    private PeerSession fClientPeerSession = null;
    private Instance fRemotePeer = null;
    /**
     * Set true only as the last step of connectSession, after fClientPeerSession and fRemotePeer
     * are assigned; connect's finally block reads it to decide whether to clean up.
     */
    private AtomicBoolean fIsConnected = new AtomicBoolean(false);
    private Lock fWindowsServiceLock = new ReentrantLock();
    /**
     * Guarded by fWindowsServiceLock; true only after start() has returned normally, and it tells
     * disconnect whether there is a service to stop.
     */
    private boolean fIsWindowsServiceRunning = false;
    private WindowsRemoteExecutionSession fWindowsRemoteExecutionSession = null;
    
    /**
     * Construct a PeerSCMessageSession for the given remote host. The session is not usable
     * until connect() has completed.
     * @param hostName - destination.
     * @param parameterMap - parameters for the connection.
     */
    PeerSCMessageSession(String hostName, ParameterMap parameterMap) {
        fHostName = hostName;
        fParameterMap = parameterMap;        
        fGroupUuid = UUID.randomUUID();
    }

    /**
     * The lock is held across construction and start, so disconnect sees either no running service
     * or a fully started one; the running flag is set only if start() does not throw.
     */
    private void startWindowsService(int port) throws WindowsRemoteExecutionException {
        File matlabRoot = new File(fParameterMap.getOrSuggest(PathUtils.MatlabRootParameter.MATLAB_ROOT));
        Log.LOGGER.finest(fHostName + ": Attempting to start on port:" + port + " matlabroot:" + matlabRoot);
        fWindowsServiceLock.lock();
        try {
            // setup / start the windows session
            fWindowsRemoteExecutionSession = new WindowsRemoteExecutionSession(
                    fHostName, port, fGroupUuid, matlabRoot.toString(),
                    5000);
            fWindowsRemoteExecutionSession.start();
            Log.LOGGER.finest(fHostName + ": Started on port:" + port + " matlabroot:" + matlabRoot);
            fIsWindowsServiceRunning = true;
        } finally {
            fWindowsServiceLock.unlock();
        }
    }

    private void connectSession(int port) throws PeerSCCouldNotConnectException {

        // connect the peer messaging session
        UUID localUuid = UUID.randomUUID();
        // The local instance carries the WINSC protocol id and the shared group UUID, plus a fresh
        // UUID of its own.
        PeerInstance localInstance = new PeerInstance(ProtocolId.WINSC, fGroupUuid, localUuid);

        ServerSocketConnectInfo destination = new ServerSocketConnectInfo(fHostName, port,
                fGroupUuid,
                new ConnectorPlainSecurityDescription(), 10000,
                5);
        PeerConnector connector = new PeerConnector();
        Connection connection;
        try {
            connection = connector.activelyConnectTo(destination, 100, 10000, localInstance);
            Log.LOGGER.finest(fHostName + ": connected via " + connection);
        } catch (PeerMessagingException e) {
            // Wraps the messaging failure with the host name, so connect's finally block then
            // stops the service that was already started.
            throw new PeerSCCouldNotConnectException(fHostName, e);
        }

        // Kept so every later send targets the instance at the far end of this one connection.
        fRemotePeer = connection.getRemoteInstance();

        // set up dispatcher registries
        // create list of protocol dispatchers to be consulted when fulfilling requests from this client.
        HashSet protocolDispatchers = new HashSet<>();
        // create set of message destinations of interest to this peer
        Set<Connection> connections = new HashSet<Connection>();
        connections.add(connection);
        // Built with an empty dispatcher set and a destination set holding just this connection.
        fClientPeerSession = new PeerSession(
                localInstance,
                new PeerSessionFatalErrorHandler(),
                protocolDispatchers,
                connections);
        Log.LOGGER.finest(fHostName + ": set up dispatchers.");
        fIsConnected.set(true);
    }
    
    
    /**
     * The host name is the only message argument, so the error text names the host that refused
     * the connection.
     */
    private static final class PeerSCCouldNotConnectException extends ProtocolDispatchException {
        private final String fHostname;

        PeerSCCouldNotConnectException(String hostname, PeerMessagingException cause) {
            super(ScRemoteErrorCode.PeerSCCouldNotConnect, cause);
            fHostname = hostname;
        }

        protected Object[] getMessageArguments() {
            return new Object[]{ fHostname };
        }
    }

    
    // Contract from PeerMessageSession
    public void connect() throws WindowsRemoteExecutionException, PeerSCCouldNotConnectException {
        // Example: if startWindowsService throws, neither stage is recorded and disconnect skips
        // both steps; if connectSession throws after the service started, disconnect stops that
        // service.
        try {
            Integer port = (Integer) fParameterMap.getOrSuggest(PeerSCShellSender.PeerSCParameter.PORT);
            startWindowsService(port);
            connectSession(port);
        } finally {
            if (!fIsConnected.get() ) {
                Log.LOGGER.finest(fHostName + ": did not connect.");
                disconnect();
            }            
        }
    }

    // Contract from PeerMessageSession
    public boolean isConnected() {
        return fIsConnected.get();
    }

    // Contract from PeerMessageSession
    public void disconnect() {
        // Still null when connect failed before the end of connectSession, so the shutdown is
        // skipped in that case.
        if (fClientPeerSession != null) {
            fClientPeerSession.normalShutdown();
            Log.LOGGER.finest(fHostName + ": shut down client peer.");
        }

        fWindowsServiceLock.lock();
        try {
            // stop the server!
            if (fWindowsRemoteExecutionSession != null && fIsWindowsServiceRunning) {
                // If stop fails, the error is only logged and the running flag stays true, so a
                // later disconnect tries to stop the service again.
                try {
                    fWindowsRemoteExecutionSession.stop();
                    fIsWindowsServiceRunning = false;
                    Log.LOGGER.finest(fHostName + ": remote execution session stopped.");
                } catch (WindowsRemoteExecutionException ex) {
                    Log.LOGGER.log(Level.SEVERE, "Failed to stop Remote Execution Service", ex);
                }
            }
        } finally {
            fWindowsServiceLock.unlock();
        }
        // Cleared whether or not stopping the service succeeded.
        fIsConnected.set(false);
    }
    
    
    // Contract from PeerMessageSession
    public void sendCommandMessage(RemoteExecutionCommandMessage message, MessageObserver observer) {
        // Requires a successful connect, since fClientPeerSession and fRemotePeer are assigned
        // only by connectSession; unlike sendMessage, the observer is passed along with the
        // message.
        fClientPeerSession.getOutputGroup().sendTo(fRemotePeer, message, observer);
        Log.LOGGER.finest(fHostName + " was sent " + message);
    }

   
    // Contract from PeerMessageSession
    public void sendMessage(RemoteExecutionMessage message) {
        // Same precondition as sendCommandMessage, but no observer is attached, as for cancel and
        // stdin messages that expect no reply of their own.
        fClientPeerSession.getOutputGroup().sendTo(fRemotePeer, message);
        Log.LOGGER.finest(fHostName + " was sent " + message);
    }
}
