package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.ExportedObjectRegistry;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ObjectRegistry;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiDispatcher;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiRuntime;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionListener;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A JobManagerProxyPeerSession wraps the underlying PeerSession used for peer messaging
 */
public final class JobManagerProxyPeerSession {
    private final PeerInstance fPeerInstance;
    private final ServerSocketConnectInfo fConnectInfo;
    /** The mechanism to send out messages over the PeerRmi connection to the JobManager */
    private final PeerRmiRuntime fPeerRmiRuntime;
    private PeerSession fPeerSession;
    /** A handler of fatal errors in the PeerSession */
    private ErrorHandler fErrorHandler;
    
    /**
     * Does not connect. A PeerSession is created lazily by getOutputGroup or startRuntime, and
     * again after a previous one closes or errors.
     */
    public JobManagerProxyPeerSession(PeerInstance peerInstance, ServerSocketConnectInfo connectInfo) {
        fPeerInstance = peerInstance;
        fConnectInfo = connectInfo;
        // The runtime is an inner instance bound to this object, so its startRuntime locks this
        // object and sees the same fPeerSession.
        fPeerRmiRuntime = new PeerRmiRuntimeImpl();
    }
    
    
    /**
     * Connects only if no PeerSession exists yet.
     */
    synchronized void startRuntime() throws PeerRmiRuntime.FailedToStartException {
        fPeerRmiRuntime.startRuntime();
    }
    
    /**
     * Returns the relevant OutputGroup for sending messages. If PeerSession doesn't exist
     * then create one and connect to server.
     * 
     * @return the OutputGroup to allow sending messages
     * @throws PeerMessagingException thrown when we could not connect to the server
     */
    public synchronized OutputGroup getOutputGroup() throws PeerMessagingException {
        // The session listener clears fPeerSession when the session closes or errors, so the next
        // call here reconnects.
        if (fPeerSession == null) {
            connectToServer();
        }
        return fPeerSession.getOutputGroup();
    }
    
    /**
     * Establishes connection with the server and initializes a PeerSession to exchange messages with
     * the server.
     * 
     * @throws PeerMessagingException if the connection could not be established
     */
    private synchronized void connectToServer() throws PeerMessagingException {
        // Callers hold this lock and have seen a null session. A second session created here would
        // replace the first without shutting it down.
        assert (fPeerSession == null) : "Should not call connectToServer with an existing peer session";

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Adding PeerRmiDispatcher to PeerSession's dispatchers");
        Set<PeerRmiDispatcher> dispatchers = new HashSet<PeerRmiDispatcher>();
        // The same dispatcher, backed by one object registry, is passed to every new session, so
        // objects exported earlier stay reachable after a reconnect.
        dispatchers.add(fPeerRmiRuntime.getPeerRmiDispatcher());
        
        PeerConnector connector = new PeerConnector();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Actively connecting to JobManager");
        // If connecting throws, fPeerSession stays null and no session is created.
        Connection connection = connector.activelyConnectTo(fConnectInfo, fPeerInstance);

        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Creating new PeerSession for JobManagerPeerSession connected to " + connection);
        // A new error handler is made for each session, so hasErrored reflects only the current
        // session.
        fErrorHandler = new PeerSessionFatalErrorHandler();
        final PeerSession session = new PeerSession(fConnectInfo, fPeerInstance, fErrorHandler, (Set) dispatchers);
        fPeerSession = session;

        fPeerSession.addConnection(connection, connector);
        
        // Listen for the session closing or erroring so that it is cleared
        fPeerSession.addSessionListener(new PeerSessionListener() {

            @Override
            public void sessionClosed(PeerSessionEndedEvent event) {
                // Because the peer session has shutdown, we will need to initialize a new one
                // if we want to send more messages
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "PeerSession of JobManagerProxyPeerSession closed. Clearing peerSession");
                clearPeerSessionIfCurrent(session);
            }

            @Override
            public void sessionErrored(PeerSessionEndedEvent event) {
                // Because the peer session has shutdown, we will need to initialize a new one
                // if we want to send more messages
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "PeerSession of JobManagerProxyPeerSession errored. Clearing peerSession");
                clearPeerSessionIfCurrent(session);
            }
        });
    }

    private synchronized void clearPeerSession() {
        fPeerSession = null;        
    }

    private synchronized void clearPeerSessionIfCurrent(PeerSession session) {
        if (fPeerSession == session) {
            clearPeerSession();
        }
    }

    /**
     * @return true if the connection to the server is secure, otherwise false
     */
    private boolean isSessionSecure() {
        // Answered from the connect info, so it holds before any session exists.
        return fConnectInfo.getConnectorSecurityDescription().isSecure();
    }

    /**
     * @return Whether a PeerSession with the server currently exists
     */
    public synchronized boolean isConnected() {
        return fPeerSession != null;
    }

    /**
     * Add a SessionProfilingListener to the peer session profiler.
     * 
     * @param traceListener the listener to add
     * @throws IllegalStateException if not connected to the server
     */
     synchronized void addPeerSessionProfileListener(SessionProfilingListener traceListener) {
        // Also throws after a closed or errored session has been cleared.
        if (isConnected()) {
            fPeerSession.addProfileListener(traceListener);
        } else {
            throw new IllegalStateException("Cannot attach a profile session listener unless connected to server.");
        }
    }

    /**
     * Remove a SessionProfilingListener from the peer session profiler.
     * 
     * @param traceListener the listener to remove
     * @throws IllegalStateException if not connected to the server
     */
    synchronized void removePeerSessionProfileListener(SessionProfilingListener traceListener) {
        if (isConnected()) {
            fPeerSession.removeProfileListener(traceListener);
        } else {
            throw new IllegalStateException("Cannot remove a profile session listener unless connected to server.");
        }
    }
    
    /**
     * Check to see if this proxy object has errored for any reason
     * @return Null if there has been no error or an error has not been set yet
     *         otherwise a Throwable describing the error
     */
    public synchronized Throwable hasErrored() {
        if (fPeerSession == null) {
            // If we haven't created a PeerSession then we definitely haven't gotten any errors yet
            return null;
        } else {
            // fErrorHandler is assigned before fPeerSession in connectToServer, so a non-null
            // session always has its handler.
            assert (fErrorHandler != null) : "If the peer session exists the error handler cannot be null.";
            
            return convertErrorToThrowable(fErrorHandler.hasErrored());
        }
    }
    
    /**
     * Convert the error from the error handler into an error that can be thrown
     */
    private Throwable convertErrorToThrowable(Serializable error) {
        // Only null, a Throwable or a HasI18nMatlabIdentifiedMessage is accepted. Any other type
        // makes hasErrored throw IllegalArgumentException.
        if (error == null) {
            // Pass on 'no error'
            return null;
        } else if (error instanceof Throwable) {
            // Already a Throwable, just cast it
            return (Throwable)error;
        } else if (error instanceof HasI18nMatlabIdentifiedMessage) {
            // Not a Throwable, but as expected instance of HasI18nMatlabIdentifiedMessage
            // Wrap it up inside a real Throwable
            return new Throwable(((HasI18nMatlabIdentifiedMessage)error).getLocalizedMessage());
        } else {
            // Unknown type
            throw new IllegalArgumentException("Unknown error type: " + error.getClass().getCanonicalName());
        }
    }
        
    private synchronized PeerSession clearAndReturnPeerSession() {
        // Reading and clearing under the lock means only one caller receives a given session to
        // shut down.
        PeerSession session = fPeerSession;
        fPeerSession = null;
        
        return session;
    }
    
    /**
     * Shutdown any underlying PeerSession in this JobManagerProxyPeerSession.
     */
    public void shutdown() {      
       // normalShutdown runs without holding this lock. Calls after the first find null and do
       // nothing, and a later getOutputGroup opens a new session.
       PeerSession session = clearAndReturnPeerSession();
       if (session != null) {
           session.normalShutdown();
       }
    }

    /**
     * 
     * @return a new ExporterFactory that will create proxies over the PeerSession, configured
     *         specifically for a JobManagerProxy
     */
    public ExporterFactory createPeerRmiExporterFactory() {
        // Proxies made by this factory share this runtime and its registry. The port is taken from
        // the connect info's socket address.
        return new PeerRmiExporterFactory(fPeerRmiRuntime, fPeerInstance, new JobManagerClientOutputGroupFactory(), fConnectInfo.getSocketAddress().getPort());
    }
    
    /**
     * An implementation of {@link PeerRmiRuntime} that is specific to the {@link JobManagerProxy}'s usage of the
     * PeerSession.
     */
    private class  PeerRmiRuntimeImpl implements PeerRmiRuntime {

        /**
         * Created once with the runtime and kept across reconnects.
         */
        private final ObjectRegistry fPeerRmiObjectRegistry = new ExportedObjectRegistry();
        private final PeerRmiDispatcher fPeerRmiDispatcher = new PeerRmiDispatcher(fPeerRmiObjectRegistry);

        PeerRmiRuntimeImpl() {
        }

        @Override
        public boolean isSecure() {
            return isSessionSecure();
        }

        @Override
        public ObjectRegistry getObjectRegistry() {
            return fPeerRmiObjectRegistry;
        }

        @Override
        public PeerRmiDispatcher getPeerRmiDispatcher() {
            return fPeerRmiDispatcher;
        }

        @Override
        public void startRuntime() throws PeerRmiRuntime.FailedToStartException {
            synchronized(JobManagerProxyPeerSession.this) {
                if (JobManagerProxyPeerSession.this.isConnected()) {
                    // No need to reconnect
                    return;
                }
                try {
                    connectToServer();
                } catch (PeerMessagingException e) {
                    // Wraps the messaging failure in the runtime's own exception type;
                    // fPeerSession stays null.
                    throw new PeerRmiRuntime.FailedToStartException(e);
                }
            }
        }

    }

}
