/*
 * A peer session that can export objects over peer RMI. It owns one PeerRmiRuntime and uses it in
 * two places. The first is the exporter factory, which also gets the peer instance, a
 * JobManagerServerOutputGroupFactory built from this session's connect info, and the connect port.
 * The second is start, which hands the runtime's dispatcher to the base session. The runtime's
 * startRuntime launches nothing itself and only checks that the session is usable.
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
 * Combines the logic to start up an PeerSession as well as creating 
 * the client peer rmi runtime.
 */
final class JobManagerServiceExportingPeerSession extends JobManagerServicePeerSession {

    /**
     * Created once per session in the constructor and shared by createExporterFactory and start.
     */
    private final PeerRmiRuntime fPeerRmiRuntime;
    
    JobManagerServiceExportingPeerSession(PeerInstance peerInstance, SSLContext sslContext, Certificate serverCert){
        super(peerInstance, sslContext, serverCert);
        fPeerRmiRuntime = new PeerRmiRuntimeImpl();
    }
    
    @Override
    PeerRmiExporterFactory createExporterFactory() {
        PeerRmiExporterProperties exportProps = new PeerRmiExporterProperties();
        // Calls on exported objects have no timeout, so a long-running remote call is never cut
        // off.
        exportProps.disableMethodCallTimeout();
        
        // The listening port comes from the connect info's socket address, not from the port
        // arguments given to start.
        return new PeerRmiExporterFactory(fPeerRmiRuntime,
                getPeerInstance(),
                new JobManagerServerOutputGroupFactory(getConnectInfo()),
                exportProps,
                getConnectInfo().getSocketAddress().getPort());
    }

    @Override
    void start(String host, int port, int port2, long timeoutMs, int port4, Thread.UncaughtExceptionHandler handler)
        throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
        // A one-element set holding this runtime's dispatcher. It is cast to a raw Set to match
        // the base start signature.
        Set<PeerRmiDispatcher> originIdsDispatchers = new HashSet<PeerRmiDispatcher>(1);
        originIdsDispatchers.add(this.fPeerRmiRuntime.getPeerRmiDispatcher());
        
        super.start(host, port, port2, timeoutMs, port4, handler, (Set) originIdsDispatchers);
    }
    
    /**
     * Ready means three things hold: a session exists, its shutdown has not begun, and an acceptor
     * is present. If any of these fails, startRuntime throws.
     */
    private boolean peerSessionReady() {
        PeerSession peerSession = getPeerSession();
        return peerSession!=null && !peerSession.hasShutdownBegun() && getPeerSessionAcceptor()!=null;
    }
    
    /**
     * The Client PeerRmiRuntime. This is necessary to get messages over the wire
     */
    private class PeerRmiRuntimeImpl implements PeerRmiRuntime {
        /**
         * Each runtime has its own registry, and its dispatcher resolves calls against exactly
         * that registry.
         */
        private final ObjectRegistry fPeerRmiObjectRegistry = new ExportedObjectRegistry();
        private final PeerRmiDispatcher fPeerRmiDispatcher =
            new PeerRmiDispatcher(fPeerRmiObjectRegistry);
            
        @Override
        public boolean isSecure() {
            // Security follows the connect info's connector security description.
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

        /**
         * Starts nothing; it only validates readiness. It is the point where a closed or
         * half-built session surfaces as FailedToStartException.
         */
        @Override
        public void startRuntime() throws PeerRmiRuntime.FailedToStartException {
            boolean ready = peerSessionReady();
            if(!ready) {
                // The session and acceptor are logged at level FOUR before the exception is
                // thrown, since the exception carries no detail.
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, 
                        "JobManagerServicePeerSession.PeerRmiRuntimeImpl.startRuntime() peersession not ready:"+getPeerSession(), getPeerSessionAcceptor());
            }
            if(!ready) {
                throw new PeerRmiRuntime.FailedToStartException();
            }
        }
    }
}
