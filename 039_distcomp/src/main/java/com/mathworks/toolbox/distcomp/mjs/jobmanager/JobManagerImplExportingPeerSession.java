/*
 * Gives a job manager peer session its own PeerRMI runtime so that objects can be exported and
 * called over the session. The constructor builds one runtime that owns an object registry and a
 * dispatcher reading from that registry. start hands that dispatcher to the base session as an
 * extra dispatcher, and createExporterFactory builds exporters on the same runtime. The runtime's
 * startRuntime succeeds only while the base session has a peer session that is not shutting down
 * and a session acceptor.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.ExportedObjectRegistry;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ObjectRegistry;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiDispatcher;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterProperties;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiRuntime;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Implementation of the PeerSession that does export RMI interfaces.
 */
final class JobManagerImplExportingPeerSession extends JobManagerImplPeerSession {
    private final PeerRmiRuntime fPeerRmiRuntime;

    JobManagerImplExportingPeerSession( PeerInstance connectInfo, SSLContext sslContext, Certificate authorisedPeer ) {
        super( connectInfo, sslContext, authorisedPeer );

        // Built once per session, so start and every exporter factory use the same registry and
        // dispatcher.
        fPeerRmiRuntime = new PeerRmiRuntimeImpl();
    }


    // Creates an exporter factory that exports objects over this PEER SESSION.
    @Override
    PeerRmiExporterFactory createExporterFactory() {
        PeerRmiExporterProperties exporterProperties = new PeerRmiExporterProperties();
        // Calls on objects exported through this factory are never cut off by a method call
        // timeout.
        exporterProperties.disableMethodCallTimeout();

        PeerRmiExporterFactory exporterFactory =
               new PeerRmiExporterFactory(
                       fPeerRmiRuntime,
                       getPeerInstance(),
                       new JobManagerServerOutputGroupFactory( getConnectInfo() ),
                       exporterProperties,
                       getConnectInfo().getSocketAddress().getPort());
        return exporterFactory;
    }


    // Allow listening on the PEER SESSION of the PeerRMI dispatcher.
    @Override
    void start( String displayName,
                int workerThreadsCount,
                int numPooledConnections,
                int obsoleteConnectionDurationSeconds,
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler ) throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
        // Pass the PeerRMI dispatcher on as an additional dispatcher.
        Set dispatchers = new HashSet<>(1);
        // The set holds just this one dispatcher; the base start receives it along with its usual
        // arguments.
        dispatchers.add( fPeerRmiRuntime.getPeerRmiDispatcher() );

        super.start( displayName, workerThreadsCount, numPooledConnections,
                obsoleteConnectionDurationSeconds, uncaughtExceptionHandler,
                dispatchers );
    }


    /**
     * Ready means a peer session exists, its shutdown has not begun, and an acceptor is present;
     * failing any one gives false.
     */
    private boolean peerSessionReady() {
        PeerSession peerSession = getPeerSession();
        if( peerSession == null || peerSession.hasShutdownBegun() ) {
            return false;
        }

        if( getPeerSessionAcceptor() == null ) {
            return false;
        }

        return true;
    }


    
    /**
     * A non-static inner class, so it can read the outer session's connect info, peer session and
     * acceptor.
     */
    private class PeerRmiRuntimeImpl implements PeerRmiRuntime {
        private final ObjectRegistry fPeerRmiObjectRegistry;
        private final PeerRmiDispatcher fPeerRmiDispatcher;

        PeerRmiRuntimeImpl() {
            fPeerRmiObjectRegistry = new ExportedObjectRegistry();
            // The dispatcher is built over this registry, so objects placed in it are the ones the
            // dispatcher can reach.
            fPeerRmiDispatcher = new PeerRmiDispatcher( fPeerRmiObjectRegistry );
        }
        

        @Override
        public boolean isSecure() {
            // Security follows the connector security description of the session's connect info.
            return getConnectInfo().getConnectorSecurityDescription().isSecure();
        }

        @Override
        public ObjectRegistry getObjectRegistry() {
            return fPeerRmiObjectRegistry;
        }

        @Override
        public PeerRmiDispatcher getPeerRmiDispatcher() {
            return fPeerRmiDispatcher;
        }


        // Fails if the peer session is not ready.
        @Override
        public void startRuntime() throws FailedToStartException {
            // The log line records the peer session and acceptor before the exception is thrown
            // without a message.
            if( ! peerSessionReady() ) {
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "JobManagerImplPeerSession.PeerRmiRuntimeImpl.startRuntime() peersession not ready:" + getPeerSession(), getPeerSessionAcceptor() );
                throw new FailedToStartException();
            }
        }
    }
}
