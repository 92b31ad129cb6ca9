/*
 * Holds one peer-messaging session to the server named by the connect info, plus the peer-RMI
 * runtime whose dispatcher is handed to that session. The session is made on demand:
 * connectToServer, called directly or through the runtime's startRuntime, connects actively and
 * builds an error handler and the PeerSession. shutdown drops both, so isConnected turns false and
 * a later startRuntime opens a new session. The session fields are guarded by this object's
 * monitor, which startRuntime also takes. Every exporter factory made here shares the one runtime.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ExportedObjectRegistry;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ObjectRegistry;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiDispatcher;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiRuntime;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"PMD.AtLeastOneConstructor"})
public final class JobManagerProxyPeerSession {
    private final PeerInstance fPeerInstance;
    private final ServerSocketConnectInfo fConnectInfo;
    private final PeerRmiRuntimeImpl fPeerRmiRuntime;
    private PeerSession fPeerSession;
    private NonFatalErrorHandler fErrorHandler;
    
    public JobManagerProxyPeerSession(PeerInstance aPeerInstance,
                                      ServerSocketConnectInfo aConnectInfo) {
        fPeerInstance = aPeerInstance;
        fConnectInfo = aConnectInfo;
        fPeerRmiRuntime = new PeerRmiRuntimeImpl();
    }

    public synchronized void connectToServer() throws PeerMessagingException {
        // Callers reach this through startRuntime, which checks isConnected first under the same
        // lock, so the normal path calls it only while no session exists.
        assert (fPeerSession == null) : "Should not call connectToServer more than once";

        Set dispatchers = new HashSet();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                               "Adding PeerRmiDispatcher to PeerSession's dispatchers");
        // The runtime's dispatcher is the only one given to the session, so incoming peer-RMI
        // calls go to objects in the runtime's registry.
        dispatchers.add(fPeerRmiRuntime.getPeerRmiDispatcher());

        PeerConnector peerConnector = new PeerConnector();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                               "Actively connecting to " + fConnectInfo);
        Connection connection =
            peerConnector.activelyConnectTo(fConnectInfo, fPeerInstance);
        PackageInfo.LOGGER.log(DistcompLevel.TWO,
                               "Creating new PeerSession connected to " + connection);
        // Each session gets a new handler, so hasErrored reports only errors from the current
        // session.
        fErrorHandler = new NonFatalErrorHandler();
        fPeerSession = new PeerSession(fPeerInstance,
                                       fErrorHandler,
                                       dispatchers,
                                       Collections.singleton(connection));
    }

    private boolean isSessionSecure() {
        // Security follows the type of the connect info's security description: an SSL description
        // counts as secure and any other type does not.
        return fConnectInfo.getConnectorSecurityDescription() instanceof ConnectorSSLSecurityDescription;
    }

    public synchronized boolean isConnected() {
        return fPeerSession != null;
    }

    // Returns null when no session exists or none has failed; otherwise returns the earliest
    // recorded error, which stays until shutdown discards the handler.
    public synchronized Throwable hasErrored() {
        if (fPeerSession == null) {
            // We've never created a session
            return null;
        }
        assert fErrorHandler != null : "If the peer session exists the error handler cannot be null.";
        return fErrorHandler.hasErrored();
    }

    // Works before any connect and on repeated calls, since only an existing session is shut down.
    public synchronized void shutdown() {
        if (fPeerSession != null) {
            fPeerSession.normalShutdown();
        }
        fPeerSession = null;
        fErrorHandler = null;
    }

    // Each call builds a new factory, but all of them share fPeerRmiRuntime, so exported objects
    // land in the same registry and dispatcher.
    public ExporterFactory createPeerRmiExporterFactory() {
        return new PeerRmiExporterFactory(fPeerRmiRuntime,
                                          fPeerInstance,
                                          new JobManagerClientOutputGroupFactory());
    }

    private final class PeerRmiRuntimeImpl implements PeerRmiRuntime {
        private final ObjectRegistry fPeerRmiObjectRegistry;
        private final PeerRmiDispatcher fPeerRmiDispatcher;

        PeerRmiRuntimeImpl() {
            fPeerRmiObjectRegistry = new ExportedObjectRegistry();
            // The dispatcher is built over this registry, so objects registered through
            // getObjectRegistry are the ones it dispatches calls to.
            fPeerRmiDispatcher = new PeerRmiDispatcher(fPeerRmiObjectRegistry);
        }

        public boolean isSecure() {
            return isSessionSecure();
        }

        public ObjectRegistry getObjectRegistry() {
            return fPeerRmiObjectRegistry;
        }

        public PeerRmiDispatcher getPeerRmiDispatcher() {
            return fPeerRmiDispatcher;
        }

        public void startRuntime() throws FailedToStartException {
            // Takes the outer monitor, the same one connectToServer and isConnected use, so two
            // concurrent starts cannot both connect.
            synchronized (JobManagerProxyPeerSession.this) {
                if (JobManagerProxyPeerSession.this.isConnected()) {
                    // Already connected silently return. 
                    return;
                }
                try {
                    connectToServer();
                } catch (PeerMessagingException e) {
                    // Connection failures are rethrown as FailedToStartException, leaving no
                    // session, so a later call can try again.
                    throw new FailedToStartException(e);
                }
            }
        }
    }
}
