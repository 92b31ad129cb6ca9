package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionMessage;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectionSource;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainConnectionFactory;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * Connects and sets up a peer based remote execution shell on a remote host.
 */
final class PeerSCMessageSession implements PeerMessageSession {

    // How to talk to this message session
    private final ParameterMap fParameterMap;

    // To whom are we talking
    private final String fHostName;
    /**
     * One group UUID per session, shared by the remote Windows service and the client peer
     * instance so both belong to the same group.
     */
    private final UUID fGroupUuid;

    // Session we set up to talk to the peer, and its vital statistics.
    private PeerSession fClientPeerSession = null;
    private Instance fRemotePeer = null;

    // Whether this session is thinking it is connected
    private AtomicBoolean fIsConnected = new AtomicBoolean(false);

    // Variables for the windows service
    private Lock fWindowsServiceLock = new ReentrantLock();
    /**
     * fIsWindowsServiceRunning and fWindowsRemoteExecutionSession are read and written only while
     * holding fWindowsServiceLock.
     */
    private boolean fIsWindowsServiceRunning = false;
    private WindowsRemoteExecutionSession fWindowsRemoteExecutionSession = null;


    /**
     * Create a message session to a host with a new random group UUID.
     *
     * @param hostName name of host to connect to
     * @param parameterMap parameters of the session to create
     */
    PeerSCMessageSession(final String hostName, final ParameterMap parameterMap) {
        fHostName = hostName;
        fParameterMap = parameterMap;
        // Each session gets a fresh random group, so separate sessions to the same host do not
        // share a group.
        fGroupUuid = UUID.randomUUID();
    }

    /**
     * Start a windows service on the remote hostName.
     *
     * @param port the port number to run on
     * @throws WindowsRemoteExecutionException
     */
    private void startWindowsService(final int port) throws WindowsRemoteExecutionException {

        // Find where we are talking to
        File matlabRoot = new File(fParameterMap.getOrSuggest(PathUtils.MatlabRootParameter.MATLAB_ROOT));

        // Timeout for the remote execution session
        final long interruptibleTimeout = 5000L;

        Log.LOGGER.finest(fHostName + ": Attempting to start on port:" + port + " matlabroot:" + matlabRoot);
        // The lock is held across construction and start, so disconnect never sees a half-started
        // service.
        fWindowsServiceLock.lock();
        try {
            // Set up and start session
            fWindowsRemoteExecutionSession = new WindowsRemoteExecutionSession(fHostName,
                                                                               port,
                                                                               fGroupUuid,
                                                                               matlabRoot.toString(),
                                                                               interruptibleTimeout);
            fWindowsRemoteExecutionSession.start();
            Log.LOGGER.finest(fHostName + ": Started on port:" + port + " matlabroot:" + matlabRoot);
            // Set only after start() returns; if start throws, the flag stays false and disconnect
            // will not try to stop it.
            fIsWindowsServiceRunning = true;
        } finally {
            fWindowsServiceLock.unlock();
        }
    }

    /**
     * Connect a peer session to the windows service running on the remote host.
     *
     * @param port port number to run on
     * @throws ProtocolDispatchException
     */
    private void connectSession(final int port) throws ProtocolDispatchException {
        // A fresh client UUID on every connect; it joins the session's existing group.
        UUID clientPeerUuid = UUID.randomUUID();

        // Set up the peer session
        final PeerInstance clientPeerInstance = new PeerInstance(fGroupUuid, clientPeerUuid);
        PeerConnectionSource.PeerConnector connector =
                  null;
        try {
            connector = new PeerConnectionSource.PeerConnector(clientPeerInstance,
                                                               clientPeerInstance.getGroupUuid(),
                                                               new PlainConnectionFactory());
        } catch (IOException e1) {
            throw new ProtocolDispatchException(e1);
        }
        final InetSocketAddress remotePeerAddress = new InetSocketAddress(fHostName, port);
        Connection connectionToRemote;
        try {
            connectionToRemote = connector.activelyConnectTo(remotePeerAddress, 100L, 10000L);
            Log.LOGGER.finest(fHostName + ": connected via " + connectionToRemote);
        } catch (IOException e) {
            throw new ProtocolDispatchException(e);
        }
        // This remote instance is the target of every later send.
        fRemotePeer = connectionToRemote.getRemoteInstance();

        // Just make a single connection from us to the remote group;
        // no clients to route for, no other groups.
        HashSet<Instance> localInstances = new HashSet<Instance>();
        Set<Connection> initialConnections = new HashSet<Connection>();
        initialConnections.add(connectionToRemote);
        try {
            fClientPeerSession = new PeerSession(clientPeerInstance,
                                                 new PeerSessionFatalErrorHandler(),
                                                 localInstances,
                                                 initialConnections);
            Log.LOGGER.finest(fHostName + ": set up dispatchers.");
        } catch (CouldNotStartException e) {
            throw new ProtocolDispatchException(e);
        }
        // Set only after every step has succeeded; the finally block in connect relies on this.
        fIsConnected.set(true);
    }

    /**
     * With knowledge of the port number, we can set up the session.
     * Start the windows service, and then connect the client.
     *
     * @throws DispatchException
     */
    @Override
    public void connect() throws DispatchException {
        try {
            // The same port is used both to start the remote service and to connect to it.
            final int port = fParameterMap.getOrSuggest(PeerSCShellSender.PeerSCParameter.PORT);
            // Set up and start remote peer
            startWindowsService(port);
            // Connect client to remote peer
            connectSession(port);
        } finally {
            // On any failure, whether in starting the service or connecting, partial state is torn
            // down and the original exception still propagates.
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

    /**
     * Disconnect from the peer. Stop and close the client session and windows service.
     * Set a flag so that this session thinks it is disconnected.
     */
    @Override
    public void disconnect() {

        // Shut the client session 
        if (fClientPeerSession != null) {
            fClientPeerSession.normalShutdown();
            Log.LOGGER.finest(fHostName + ": shut down client peer.");
        }

        // Shut the windows service
        fWindowsServiceLock.lock();
        try {
            // Stop is attempted only if start completed; a service whose start threw is left
            // alone.
            if (fWindowsRemoteExecutionSession != null && fIsWindowsServiceRunning) {
                try {
                    fWindowsRemoteExecutionSession.stop();
                    fIsWindowsServiceRunning = false;
                    Log.LOGGER.finest(fHostName + ": remote execution session stopped.");
                } catch (WindowsRemoteExecutionException e) {
                    // A stop failure is logged, not thrown; the running flag stays true, but the
                    // session is still marked disconnected.
                    Log.LOGGER.log(Level.SEVERE, "Failed to stop Remote Execution Service", e);
                }
            }
        } finally {
            fWindowsServiceLock.unlock();
        }

        // Set us as disconnected 
        fIsConnected.set(false);
    }

    @Override
    public void sendCommandMessage(RemoteExecutionCommandMessage remoteExecutionCommandMessage,
                                   MessageObserver observer) {
        // Use special interface for command messages 
        fClientPeerSession.getOutputGroup().sendTo(fRemotePeer, remoteExecutionCommandMessage, observer);
        Log.LOGGER.finest(fHostName + " was sent " + remoteExecutionCommandMessage);
    }

    @Override
    public void sendMessage(RemoteExecutionMessage remoteExecutionMessage) {
        // We are send and forget here
        fClientPeerSession.getOutputGroup().sendTo(fRemotePeer, remoteExecutionMessage);
        Log.LOGGER.finest(fHostName + " was sent " + remoteExecutionMessage);
    }

}
