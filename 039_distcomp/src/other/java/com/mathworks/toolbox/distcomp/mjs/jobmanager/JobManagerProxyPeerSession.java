package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import static com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.ExportedObjectRegistry;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ObjectRegistry;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiDispatcher;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiRuntime;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.HashSet;
import java.util.Set;

/**
 * JobManagerProxyPeerSession - this class manages instances of
 * {@link com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession PeerSession} in interactive clients.
 * The instance of PeerSession is connected to the remote PeerSession of the job manager.
 * 
 * A client PeerSession will live until {@link #shutdown()} is called.
 * 
 */
public final class JobManagerProxyPeerSession
{
    /**
     * The instance, connect info and runtime are fixed. The session and error handler are set by
     * connectToServer and cleared by shutdown, always together.
     */
    private final PeerInstance              fPeerInstance;
    private final ServerSocketConnectInfo   fConnectInfo;
    private final PeerRmiRuntime            fPeerRmiRuntime;
    
    // Initialised in connectToServer()
    private PeerSession                     fPeerSession;
    private NonFatalErrorHandler            fErrorHandler;
    
    public JobManagerProxyPeerSession(final PeerInstance peerInstance,
                                      final ServerSocketConnectInfo connectInfo)
    {        
        fPeerInstance   = peerInstance;
        fConnectInfo    = connectInfo;
        // The runtime is an inner class so it can read this session's security setting and call
        // connectToServer.
        fPeerRmiRuntime = new PeerRmiRuntimeImpl();
    }

    public void startRuntime() throws PeerRmiRuntime.FailedToStartException
    {
        fPeerRmiRuntime.startRuntime();
    }
    
    public OutputGroup getOutputGroup()
    {
        // Note that the group could change if the session is shutdown and re-connected,
        // so this must be called on demand.
        return fPeerSession.getOutputGroup();
    }
    
    /**
     * Create a new PeerSession, connect to the job manager and add it as connection for this session.
     * <p>This method is synchronized to ensure safe use of the
     * {@link #fPeerSession} reference.
     */
    public synchronized void connectToServer() throws PeerMessagingException
    {
        // Checked only when assertions are enabled. shutdown clears the field, so connecting again
        // after it is allowed.
        assert fPeerSession == null : "Should not call connectToServer more than once";
        
        final Set<PeerDispatcher<? extends Message>> dispatchers = new HashSet<PeerDispatcher<? extends Message>>();
        LOGGER.log(DistcompLevel.FOUR, "Adding PeerRmiDispatcher to PeerSession's dispatchers");
        // The peer RMI dispatcher is the only dispatcher, and it must be in the set before the
        // session is built from it.
        dispatchers.add(fPeerRmiRuntime.getPeerRmiDispatcher());
        
        // Actively connect to the PeerSession on the remote job manager
        final PeerConnector peerConnector = new PeerConnector();
        LOGGER.log(DistcompLevel.FOUR, "Actively connecting to " + fConnectInfo);
        // The connection is made before the session exists. If connecting throws, no session or
        // handler is created and isConnected stays false.
        Connection newConnection = peerConnector.activelyConnectTo(fConnectInfo, fPeerInstance);
        
        // Create a new PeerSession for the new connection
        LOGGER.log(DistcompLevel.TWO, "Creating new PeerSession connected to " +
                                    newConnection);
        // A fresh handler for each session, so an error from an earlier session is not reported by
        // hasErrored.
        fErrorHandler = new NonFatalErrorHandler();
        fPeerSession = new PeerSession(fConnectInfo, fPeerInstance, fErrorHandler, dispatchers);
        
        // Add the connection to the PeerSession so we can start sending messages 
        fPeerSession.addConnection(newConnection);
    }
    
    private boolean isSessionSecure()
    {
        return fConnectInfo.getConnectorSecurityDescription().isSecure();
    }
    
    /**
     * This method is thread safe.
     * <p>This method is synchronized to ensure safe use of the
     * {@link #fPeerSession} reference.
     * 
     * @return true if and only if a peer session has been created and not shut down
     */
    public synchronized boolean isConnected() 
    {
        if (fPeerSession != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * This method is thread safe.
     * <p>This method is synchronized to ensure safe use of the
     * {@link #fPeerSession} reference.
     * 
     * @return null if no exception has been thrown, otherwise the exception thrown in the peer
     * session.
     */
    public synchronized Throwable hasErrored()
    {
        // Returns null both before the first connect and after shutdown.
        if (fPeerSession == null) {
            // Not yet connected to a peer session
            return null;
        } else {
            assert fErrorHandler != null : "If the peer session exists the error handler " +
                                         "cannot be null.";
            return fErrorHandler.hasErrored();
        }
    }
    
    /** 
     * Cause this session to cleanly disconnect itself.
     * 
     * This method is thread safe.
     * <p>This method is synchronized to ensure safe use of the
     * {@link #fPeerSession} reference.
     */
    public synchronized void shutdown()
    {
        // Can be called repeatedly or before connecting. Afterwards isConnected is false and
        // hasErrored returns null.
        if (fPeerSession != null) {
            fPeerSession.normalShutdown();
        }
        // One way or another, we can get rid of these now
        fPeerSession = null;
        fErrorHandler = null;
    }
    
    private class PeerRmiRuntimeImpl implements PeerRmiRuntime
    {
        private final ObjectRegistry        fPeerRmiObjectRegistry;
        private final PeerRmiDispatcher     fPeerRmiDispatcher;
        
        PeerRmiRuntimeImpl()
        {
            fPeerRmiObjectRegistry  = new ExportedObjectRegistry();
            fPeerRmiDispatcher      = new PeerRmiDispatcher(fPeerRmiObjectRegistry);
        }
        
        @Override
        public boolean isSecure()
        {
            // Security follows the connector security description of the job manager's connect
            // info.
            return isSessionSecure();
        }

        @Override
        public ObjectRegistry getObjectRegistry()
        {
            return fPeerRmiObjectRegistry;
        }

        @Override
        public PeerRmiDispatcher getPeerRmiDispatcher()
        {
            return fPeerRmiDispatcher;
        }

        @Override
        public void startRuntime() throws FailedToStartException
        {
            synchronized (JobManagerProxyPeerSession.this) {
                // Starting an already connected runtime does nothing, so a repeated call does not open
                // a second session.
                if (JobManagerProxyPeerSession.this.isConnected()) {
                    return;
                }

                try {
                    connectToServer();
                } catch (final PeerMessagingException e) {
                    throw new FailedToStartException(e);
                }
            }
        }
    }
    
    public ExporterFactory createPeerRmiExporterFactory()
    {
        // The exporter uses the port of the job manager address this session connects to.
        return new PeerRmiExporterFactory(fPeerRmiRuntime,
                                          fPeerInstance,
                                          new JobManagerClientOutputGroupFactory(),
                                          fConnectInfo.getSocketAddress().getPort());
    }
}
