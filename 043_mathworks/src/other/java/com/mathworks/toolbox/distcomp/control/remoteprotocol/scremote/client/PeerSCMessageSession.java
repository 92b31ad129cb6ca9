/*
 * Connects one client to a remote execution service on a given host and sends it messages.
 * connect() starts the service through a WindowsRemoteExecutionSession on the configured port and
 * MATLAB root, then opens a socket to the same host and port and wraps it in a PeerSession. If any
 * step fails, the finally block undoes only the steps that did succeed. Messages are sent through
 * the session's output group to the single remote identity. sendCommandMessage attaches an
 * observer for replies, and sendMessage attaches none. disconnect() shuts down the peer session,
 * then stops the service.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionMessage;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectionManager;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * 
 * Manages a MessageSession for socket commands started by the PmodeEnvironment.
 *
 */
final class PeerSCMessageSession implements PeerMessageSession {
    
    private final ParameterMap fParameterMap;
    
    private final String fHostName;
    
    /**
     * The PeerSession that connects to the Remote Execution Service
     */
    private PeerSession fClientPeerSession = null;
    
    /**
     * The ProcessesInstance that represents the RemoteExecutionService
     */
    private ProcessInstance fRemoteProcess = null;
    
    /**
     * The WindowsRemoteExecutionSession started for this host by connect()
     */
    private WindowsRemoteExecutionSession fWindowsRemoteExecutionSession = null;
    
    /**
     * Set to true only as the last step of a successful connect() and cleared by disconnect();
     * isConnected() reads it, and connect()'s cleanup uses it as its success flag.
     */
    private AtomicBoolean fIsConnected = new AtomicBoolean(false);
    
    /**
     * Creates an unconnected session for the given host; call connect() to start it.
     * 
     * @param hostName
     * @param parameterMap
     */
    PeerSCMessageSession(String hostName, ParameterMap parameterMap) {
        fHostName = hostName;
        fParameterMap = parameterMap;
    }

    @Override
    public void connect() throws DispatchException {
        // Becomes true only after start() returns, so the cleanup never calls stop() on a service
        // whose start threw.
        boolean weStarted = false;
        try {
            final int port = fParameterMap.getOrSuggest(PeerSCShellSender.PeerSCParameter.PORT).intValue();
            final File matlabRoot = new File(fParameterMap.getOrSuggest(PathUtils.MatlabRootParameter.MATLAB_ROOT));
            // Passed to WindowsRemoteExecutionSession as its timeout, in milliseconds.
            final long timeoutMillis = 5000;
            
            Log.LOGGER.finest(fHostName + ": Attempting to start port:" + port + " matlabroot:" + matlabRoot);
            fWindowsRemoteExecutionSession = new WindowsRemoteExecutionSession(fHostName, port, matlabRoot.toString(), timeoutMillis);
            
            // The service is started before the peer connection below, which connects to this same
            // host and port.
            fWindowsRemoteExecutionSession.start();
            weStarted = true;
            Log.LOGGER.finest(fHostName + ": Started on port:" + port + " matlabroot:" + matlabRoot);
            
            final ProcessInstance clientPeer = ProcessInstance.createPeerInstance("client");
            final PeerConnectionManager peerConnectionManager;
            try {
                // IOExceptions are wrapped so that, from this step and from the socket connect,
                // connect() reports failure as a DispatchException.
                peerConnectionManager = new PeerConnectionManager(clientPeer, 0, 0, 10);
            } catch (IOException e) {
                throw new ProtocolDispatchException(e);
            }

            fRemoteProcess = ProcessInstance.createPeerInstance("remote");
            final ProcessInstance[] newIdentities = new ProcessInstance[]{fRemoteProcess};
            final InetSocketAddress inetSocketAddress = new InetSocketAddress(fHostName, port);
            // Maps the remote identity to host:port, so that activelyConnectTo can find where to
            // connect.
            peerConnectionManager.registerAddress(fRemoteProcess, inetSocketAddress);
            final SocketChannel socketChannel;
            try {
                socketChannel = peerConnectionManager.activelyConnectTo(fRemoteProcess, 0);
                Log.LOGGER.finest(fHostName + ":" + " connected via " + socketChannel);
            } catch (IOException e) {
                throw new ProtocolDispatchException(e);
            }
            // The PeerSession gets exactly one channel and one remote identity, plus an empty
            // observer set.
            final SocketChannel[] socketChannelArray = new SocketChannel[] { socketChannel };      
            final Set messageObservers = new HashSet();
            
            try {
                fClientPeerSession = new PeerSession(clientPeer, messageObservers, socketChannelArray, newIdentities);
                Log.LOGGER.finest(fHostName + ":" + " set up dispatchers.");
            } catch (CouldNotStartException e1) {
                // If the session cannot start, no other object holds the channel, so it is closed
                // here before the failure is rethrown.
                try {
                    socketChannel.close();
                } catch (IOException closeException) {
                    Log.LOGGER.log(Level.WARNING, "Failed to close socket channel", closeException);
                }
                throw new ProtocolDispatchException(e1);
            }
            // Reached only when every step above succeeded; the finally block relies on this flag
            // to decide whether to roll back.
            fIsConnected.set(true);
            
        } finally {
            // Rollback on failure: the peer session is shut down if it was created, and the
            // service is stopped if this call started it; a failure to stop is logged and does not
            // replace the original exception.
            if (!fIsConnected.get()) {
                Log.LOGGER.finest(fHostName + ":" + " did not connect.");
                if (fClientPeerSession != null) {
                    fClientPeerSession.normalShutdown();
                    Log.LOGGER.finest(fHostName + ":" + " shut down client peer.");
                }
                if (fWindowsRemoteExecutionSession != null && weStarted) {
                    try {
                        fWindowsRemoteExecutionSession.stop();
                        Log.LOGGER.finest(fHostName + ":" + " remote execution session stopped.");
                    } catch (WindowsRemoteExecutionException e) {
                        Log.LOGGER.log(Level.SEVERE, "Failed to stop Remote Execution Service", e);
                    }
                }
            }
        }
    }

    @Override
    public boolean isConnected() {
        return fIsConnected.get();
    }
    
    /**
     * Assumes a prior successful connect(), because both fields used here are assigned only there.
     * A failure to stop the service is logged, and the session still ends up marked disconnected.
     */
    @Override
    public void disconnect() {
        fClientPeerSession.normalShutdown();
        Log.LOGGER.finest(fHostName + ":" + " shut down client peer.");
        
        try {
            fWindowsRemoteExecutionSession.stop();
            Log.LOGGER.finest(fHostName + ":" + " remote execution session stopped.");
        } catch (WindowsRemoteExecutionException e) {
            Log.LOGGER.log(Level.SEVERE, "Failed to stop Remote Execution Service", e);
        }
        fIsConnected.set(false);
    }
    

    @Override
    public void sendCommandMessage(RemoteExecutionCommandMessage commandMessage, MessageObserver messageObserver) {
        // The observer receives the remote replies to this command message.
        fClientPeerSession.getOutputGroup().sendTo(fRemoteProcess, commandMessage, messageObserver);
        Log.LOGGER.finest(fHostName + ":" + " was sent " + commandMessage);
    }

    @Override
    public void sendMessage(RemoteExecutionMessage message) {
        // Used for follow-up messages, such as cancel requests and stdin segments, that carry no
        // observer of their own.
        fClientPeerSession.getOutputGroup().sendTo(fRemoteProcess, message);
        Log.LOGGER.finest(fHostName + ":" + " was sent " + message);
    }
}
