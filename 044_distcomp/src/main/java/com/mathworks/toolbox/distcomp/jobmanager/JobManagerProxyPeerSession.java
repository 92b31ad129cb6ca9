/*
 * Opens the client end of a peer session to a server socket described by a ConnectInfo. Plain or
 * SSL connections are chosen from that info's security description, and the one connection is
 * wrapped in a PeerSession whose only dispatcher is the PeerRMI dispatcher. The inner runtime owns
 * the exported-object registry and that dispatcher from construction and connects lazily:
 * startRuntime calls connectToServer only while no session exists. connectToServer, isConnected,
 * shutdown and startRuntime all lock this object, so they see one consistent fPeerSession. Session
 * errors go to NonFatalErrorHandler, which only logs them.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ExportedObjectRegistry;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ObjectRegistry;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiDispatcher;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiRuntime;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectionSource;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.SSLConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.SSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.SecurityDescription;
import com.mathworks.toolbox.distcomp.service.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.util.securesocket.SSLContextFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;

public final class JobManagerProxyPeerSession {
    private final PeerInstance fPeerInstance;
    /**
     * Supplies both the socket address to connect to and the security description that picks plain
     * or SSL.
     */
    private final ConnectInfo.ServerSocketConnectInfo fConnectInfo;
    private final PeerRmiRuntime fPeerRmiRuntime;
    private PeerSession fPeerSession;

    public JobManagerProxyPeerSession(final PeerInstance instance,
                                      final ConnectInfo.ServerSocketConnectInfo connectInfo) {
        fPeerInstance = instance;
        fConnectInfo = connectInfo;
        // The runtime exists from construction, before any connection, so exporter factories can
        // be made before connectToServer runs.
        fPeerRmiRuntime = new PeerRmiRuntimeImpl();
    }

    public synchronized void connectToServer() throws IOException, CouldNotStartException, GeneralSecurityException {
        // The assertion only runs with assertions enabled; startRuntime avoids a repeat call by
        // checking isConnected under the same lock.
        assert fPeerSession == null : "Should not call connectToServer more than once";

        final Set dispatchers = new HashSet();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Adding PeerRmiDispatcher to PeerSession's dispatchers");
        dispatchers.add(fPeerRmiRuntime.getPeerRmiDispatcher());

        final ConnectionFactory connectionFactory = createConnectionFactory();
        PeerConnectionSource.PeerConnector peerConnector = new PeerConnectionSource.PeerConnector(fPeerInstance, fPeerInstance.getGroupUuid(), connectionFactory);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Actively connecting to " + fConnectInfo);
        // The connection is opened before the session exists, so if connecting throws,
        // fPeerSession stays null and isConnected keeps returning false.
        final Connection connection = peerConnector.activelyConnectTo(fConnectInfo.getSocketAddress());

        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Creating new PeerSession connected to " + connection);
        // Assigning the field is the last step, so isConnected turns true only after both
        // connecting and creating the session succeed.
        fPeerSession = new PeerSession(fPeerInstance, new NonFatalErrorHandler(), dispatchers,
                                       Collections.singleton(connection));
    }

    private ConnectionFactory createConnectionFactory() throws GeneralSecurityException {
        final SecurityDescription securityDescription = fConnectInfo.getSecurityDescription();
        // A null or non-SSL description falls through to the plain factory.
        if(securityDescription instanceof SSLSecurityDescription) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Configuring PeerSession to use SSL");
            SSLSecurityDescription sslDesc = (SSLSecurityDescription) securityDescription;
            return createSSLConnectionFactory(sslDesc);
        }
        return new PlainConnectionFactory();
    }

    private SSLConnectionFactory createSSLConnectionFactory(final SSLSecurityDescription sslDesc) throws GeneralSecurityException {
        SSLContext sslClientContext = createSSLContext(sslDesc.getCertificate());
        // The server-side session class passes false for this flag; here it is true.
        return new SSLConnectionFactory(sslClientContext, true);
    }

    /**
     * @param certificate
     *            The server's certificate, or null to use the client certificate store.
     * @return The client SSL context.
     * @throws GeneralSecurityException If we fail to create the SSL context.
     */
    private SSLContext createSSLContext(Certificate certificate) throws GeneralSecurityException {
        if(certificate == null) {
            // use the client certificate store
            return ClientCertificateStore.getInstance().createSSLContext();
        }
        // use the given certificate
        return new SSLContextFactory().createClientSSLContext(certificate);
    }

    private boolean isSessionSecure() {
        // Decided from the connect info alone, so it gives the same answer before connecting,
        // while connected and after shutdown.
        return fConnectInfo.getSecurityDescription() instanceof SSLSecurityDescription;
    }

    public synchronized boolean isConnected() {
        return fPeerSession != null;
    }

    /**
     * Repeated calls do nothing more; afterwards isConnected is false and a later startRuntime
     * call would open a new connection and session.
     */
    public synchronized void shutdown() {
        if (fPeerSession != null) {
            fPeerSession.normalShutdown();
        }
        fPeerSession = null;
    }

    public ExporterFactory createPeerRmiExporterFactory() {
        // Every factory made here shares this object's one runtime, so all exporters use the same
        // registry, dispatcher and lazy connection.
        return new PeerRmiExporterFactory(
            fPeerRmiRuntime,
            fPeerInstance,
            new JobManagerClientOutputGroupFactory());
    }

    /**
     * Construct the instance needed to perform PeerRMI on the client.
     */
    private class PeerRmiRuntimeImpl implements PeerRmiRuntime {

        private final ObjectRegistry fPeerRmiObjectRegistry;
        private final PeerRmiDispatcher fPeerRmiDispatcher;

        public PeerRmiRuntimeImpl() {
            fPeerRmiObjectRegistry = new ExportedObjectRegistry();
            // The dispatcher is built on the registry created just above; connectToServer
            // registers this same dispatcher with the session.
            fPeerRmiDispatcher = new PeerRmiDispatcher(fPeerRmiObjectRegistry);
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
        public void startRuntime() throws FailedToStartException {
            // Locking the outer object makes the connected check and the connect one step, so
            // concurrent startRuntime calls connect at most once; connectToServer re-enters the
            // same monitor, which Java allows.
            synchronized (JobManagerProxyPeerSession.this) {
                if (isConnected()) {
                    return;
                } else {
                    try {
                        // Each of the three checked failures is wrapped in FailedToStartException;
                        // runtime exceptions pass through unwrapped.
                        connectToServer();
                    } catch (IOException ioe) {
                        throw new FailedToStartException(ioe);
                    } catch (CouldNotStartException cse) {
                        throw new FailedToStartException(cse);
                    } catch (GeneralSecurityException gse) {
                        throw new FailedToStartException(gse);
                    }
                }
            }
        }
    }
}
