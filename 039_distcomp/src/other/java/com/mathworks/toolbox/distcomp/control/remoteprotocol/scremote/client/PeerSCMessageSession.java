/*
 * Runs a command session with one remote host in two steps: connect() first starts a Windows
 * remote execution session on the port from the parameter map, then opens a peer connection to
 * that same port and wraps it in a PeerSession. Both steps use one group UUID made when the object
 * is created, so the remote service and the peer connection join the same group. If connect() does
 * not reach the end of the second step, disconnect() tears down whatever was set up. Messages are
 * sent through the PeerSession's output group to the remote instance recorded at connect time.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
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
 * Wrapper for a PeerSession, with some business logic for PeerSC.
 */
final class PeerSCMessageSession implements PeerMessageSession {
    
    private final ParameterMap fParameterMap;
    private final String fHostName;
    /**
     * Generated once per object and passed to both the Windows session and the connect info, so
     * both sides of the connection share this group identity.
     */
    private final UUID fGroupUuid;
    /**
     * Both stay null until connectSession succeeds, and the send methods dereference them without
     * a check, so sending is only valid after a successful connect().
     */
    private PeerSession fClientPeerSession = null;
    private Instance fRemotePeer = null;
    /**
     * Set true only as the last step of connectSession; connect() reads it in its finally block to
     * decide whether to clean up.
     */
    private AtomicBoolean fIsConnected = new AtomicBoolean(false);

    /**
     * Guards fWindowsRemoteExecutionSession and fIsWindowsServiceRunning, which are written here
     * and in disconnect().
     */
    private Lock fWindowsServiceLock = new ReentrantLock();
    private boolean fIsWindowsServiceRunning = false;
    private WindowsRemoteExecutionSession fWindowsRemoteExecutionSession = null;
    
    PeerSCMessageSession(
        String hostName,
        ParameterMap parameterMap) {
        fHostName = hostName;
        fParameterMap = parameterMap;
        fGroupUuid = UUID.randomUUID();
    }
    
    /**
     * Reads the MATLAB root from the parameter map and starts the remote execution session with a
     * 5000 ms start timeout.
     */
    private void startWindowsService(int port) throws WindowsRemoteExecutionException {
        
        final File matlabroot = 
                new File(fParameterMap.getOrSuggest(PathUtils.MatlabRootParameter.MATLAB_ROOT));

        Log.LOGGER.finest(fHostName + ": " + "Attempting to start on port:" + port + " matlabroot:" + matlabroot);

        fWindowsServiceLock.lock();
        try {
            
            final long startTimeout = 5000;
            fWindowsRemoteExecutionSession = new WindowsRemoteExecutionSession(fHostName, port, fGroupUuid, matlabroot.toString(), startTimeout);
            fWindowsRemoteExecutionSession.start();
            Log.LOGGER.finest(fHostName + ": " + "Started on port:" + port + " matlabroot:" + matlabroot);

            // Reached only if start() returned without throwing, so disconnect() never calls
            // stop() on a session that failed to start.
            fIsWindowsServiceRunning = true;
        } finally {
            fWindowsServiceLock.unlock();
        }
    }
    
    private void connectSession(int port)
        throws PeerSCCouldNotConnectException {

        // A fresh UUID identifies this client peer inside the shared group.
        UUID uuid = UUID.randomUUID();
        PeerInstance clientPeer = new PeerInstance(ProtocolId.WINSC, fGroupUuid, uuid);

        // The 60 000 ms timeout and a deadline of now plus that timeout are both passed into the
        // connect info.
        long timeoutMillis = 60 * 1000;
        long timeoutDeadline = System.currentTimeMillis() + timeoutMillis;
        ServerSocketConnectInfo info =
                                     ServerSocketConnectInfo.createServerSocketConnectInfo(
                                         DirectCommunicationGroup.class,
                                         fHostName,
                                         port,
                                         fGroupUuid,
                                         new ConnectorPlainSecurityDescription(),
                                         timeoutMillis,
                                         timeoutDeadline, 5);
        PeerConnector connector = new PeerConnector();
        Connection connection;
        try {
            // A PeerMessagingException from the connect attempt is rethrown as
            // PeerSCCouldNotConnectException naming the host.
            connection = connector.activelyConnectTo(info,
                                                     100 /* initialConnectInterval */,
                                                     10000 /* connectTimeoutMillis */,
                                                     clientPeer);
            Log.LOGGER.finest(fHostName + ": " + "connected via " + connection);
        } catch (PeerMessagingException exception) {
            throw new PeerSCCouldNotConnectException(fHostName, exception);
        }
        // Stored as the destination for every later send.
        fRemotePeer = connection.getRemoteInstance();
        
        HashSet tunnelIdentifiers = new HashSet<>();
        
        // The session is built around the same connect info and client identity used for the
        // connection, with an empty set of tunnel identifiers.
        fClientPeerSession = new PeerSession(info, clientPeer, new PeerSessionFatalErrorHandler(), tunnelIdentifiers);
        try {
            fClientPeerSession.addConnection(connection);
        } catch (PeerSession.RemoteConnectionInitException exception) {
            throw new PeerSCCouldNotConnectException(fHostName, exception);
        }
        
        Log.LOGGER.finest(fHostName + ": " + "set up dispatchers.");

        // Only reached after the service start, the connection and addConnection all succeeded.
        fIsConnected.set(true);
    }

    /**
     * Builds the host-specific message ID once and returns that same ID for both the plain and the
     * localized message.
     */
    private final static class PeerSCCouldNotConnectException extends ProtocolDispatchException {

        private final BaseMsgID fBaseMsgID;
        
        PeerSCCouldNotConnectException(String hostName,
                                       PeerMessagingException cause) {
            super(cause);
            
            fBaseMsgID = new remote.PeerSCCouldNotConnect(hostName);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * The port is read once and used for both the service start and the peer connection, so they
     * must agree.
     */
    @Override
    public void connect() throws WindowsRemoteExecutionException, PeerSCCouldNotConnectException {
        try {
            int port = fParameterMap.getOrSuggest(PeerSCShellSender.PeerSCParameter.PORT).intValue();
            startWindowsService(port);
            connectSession(port);
        } finally {
            // The finally runs on success and on any exception; when the connected flag is still
            // false it cleans up partial state and the original exception still propagates.
            if (!fIsConnected.get()) {
                Log.LOGGER.finest(fHostName + ": " + "did not connect.");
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
        if (fClientPeerSession != null) {
            fClientPeerSession.normalShutdown();
            Log.LOGGER.finest(fHostName + ": " + "shut down client peer.");
        }
        
        fWindowsServiceLock.lock();
        try {
            if (fWindowsRemoteExecutionSession != null && fIsWindowsServiceRunning) {
                try {
                    fWindowsRemoteExecutionSession.stop();
                    fIsWindowsServiceRunning = false;
                    Log.LOGGER.finest(fHostName + ": " + "remote execution session stopped.");
                } catch (WindowsRemoteExecutionException exception) {
                    Log.LOGGER.log(Level.SEVERE, "Failed to stop Remote Execution Service", exception);
                }
            }
        } finally {
            fWindowsServiceLock.unlock();
        }

        fIsConnected.set(false);
    }

    @Override
    public void sendCommandMessage(RemoteExecutionCommandMessage command, MessageObserver observer) {
        fClientPeerSession.getOutputGroup().sendTo(fRemotePeer, command, observer);
        Log.LOGGER.finest(fHostName + " was sent " + command);
    }
    
    @Override
    public void sendMessage(RemoteExecutionMessage message) {
        fClientPeerSession.getOutputGroup().sendTo(fRemotePeer, message);
        Log.LOGGER.finest(fHostName + " was sent " + message);
    }
}
