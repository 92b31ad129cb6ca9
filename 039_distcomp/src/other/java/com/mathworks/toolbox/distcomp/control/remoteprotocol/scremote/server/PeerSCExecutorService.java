package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.server;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerActiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionListener;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Responsible for the setup and tear-down of a {@code PeerSession} for remote
 * execution.
 */
final class PeerSCExecutorService implements PeerSessionListener {

    /**
     * The {@code PeerSession} that is used for remote execution.
     */
    private PeerSession fServerSession;

    private PeerActiveAcceptor fPeerAcceptor;

    // Has this PeerSession ended?
    private final SignalingAtomicBoolean fHasEnded
            = new SignalingAtomicBoolean(false);
    
    /**
     * Construct a new PeerSCExecutorService. Accept a connection on a
     * {@code ServerSocket} on the local host at {@code port}.
     * 
     * @param port
     *            the port to accept on
     * @param returnGroupId
     *            the ID of the return group to use for communications
     * @param timeoutMillis
     * 						the timeout in milliseconds
     * @throws FailedToStartException
     */
    PeerSCExecutorService(int port,
						  UUID returnGroupId,
						  long timeoutMillis) throws FailedToStartException {
        // A fresh id is made for each service. The return group id comes from the caller, so both
        // peers agree on the group.
        final UUID myId = UUID.randomUUID();
        final PeerInstance myPeerInstance
                = new PeerInstance(ProtocolId.WINSC, returnGroupId, myId);
        try {
            final String hostName = InetAddress.getLocalHost().getHostName();
            final AcceptorPlainSecurityDescription plainSD = new AcceptorPlainSecurityDescription();
            final long startTime = System.currentTimeMillis();
            // The accept deadline is passed as an absolute time, 60 s after start. For example, a
            // start of 1,000,000 ms gives a deadline of 1,060,000 ms.
            final long connectTimeout = 60000;
            final ServerSocketAcceptInfo acceptInfo
                    = ServerSocketAcceptInfo.createServerSocketAcceptInfo(DirectCommunicationGroup.class, myPeerInstance.getGroupUuid(), port, 1, plainSD, timeoutMillis, 1000, 5, startTime + connectTimeout);
            fPeerAcceptor = new PeerActiveAcceptor(hostName, myPeerInstance, acceptInfo);
            // The accepted connection supplies the remote instance that the dispatcher serves.
            final Connection fClient = fPeerAcceptor.activelyAccept();
            Log.LOGGER.finest("Accepted " + fClient);
            final PeerSCExecutorDispatcher dispatcher = new PeerSCExecutorDispatcher(fClient.getRemoteInstance());
            final Set<PeerDispatcher<?>> dispatchers
                    = new HashSet<PeerDispatcher<?>>();
            dispatchers.add(dispatcher);
            // The session reuses the same accept info and local peer instance that the acceptor
            // used.
            fServerSession = new PeerSession(acceptInfo,
                    myPeerInstance, new PeerSessionFatalErrorHandler(),
                    dispatchers);
            fServerSession.addConnection(fClient);
            // The listener is added last. Its callbacks call end(), which needs both
            // fServerSession and fPeerAcceptor to be set.
            fServerSession.addSessionListener(this);
            Log.LOGGER.finest("Set up PeerSession " + fServerSession);
        } catch (PeerMessagingException e) {
            if (fServerSession != null) {
                fServerSession.normalShutdown();
            }
            if (fPeerAcceptor != null) {
                fPeerAcceptor.close();
            }
            // fServerSession is still null if the failure happened before the session was built,
            // so the exception may carry null.
            throw new FailedToStartPeerMessagingException(fServerSession, e);
        } catch (UnknownHostException t) {
            throw new FailedToStartUnknownHostException(fServerSession, t);
        } finally {
            // Without a session the start failed, so the acceptor and its socket are released.
            if (fServerSession == null && fPeerAcceptor != null) {
                fPeerAcceptor.close();
            }
        }    
    }
    
    /**
     * Block until the {@code PeerSession} associated with this
     * {@code PeerSCExecutorService} ends.
     * 
     * @throws InterruptedException
     *             if the thread running the method is interrupted
     */
    public void awaitEnd() throws InterruptedException {
        Log.LOGGER.finest("started awaitEnd()");
        // Returns only after end() has set the flag, whether from a caller or from a session
        // listener callback.
        fHasEnded.awaitTrue();
        Log.LOGGER.finest("finished awaitEnd()");
    }
    
    /**
     * Notify any processes waiting for the {@code PeerSession} on this
     * {@code PeerSCExecutorService} to end. Also shuts down the session and
     * closes the acceptor.
     */
    public void end() {
        // The flag is set before shutdown, so threads in awaitEnd() are released even if shutdown
        // or close throws.
        fHasEnded.set(true);
        Log.LOGGER.finest("signalled end");
        fServerSession.normalShutdown();
        fPeerAcceptor.close();
    }
    
    /**
     * Respond to the ending of the {@code PeerSession} being managed by this
     * {@code PeerSCExecutorService}.
     */
    public void sessionClosed(PeerSessionEndedEvent e) {
        Log.LOGGER.fine("PeerSession closed normally");
        end();
    }

    /**
     * Respond to the ending of the {@code PeerSession} being managed by this
     * {@code PeerSCExecutorService}.
     */
    public void sessionErrored(PeerSessionEndedEvent e) {
        // Assumes an errored event always carries an error message.
        Log.LOGGER.severe("PeerSession errored: "
                          + e.getErrorMsg().getMessage());
        end();
    }
    
    
    /**
     * A {@code FailedToStartException} caused by a {@code PeerMessagingException}.
     */
    private static final class FailedToStartPeerMessagingException extends FailedToStartException {
        FailedToStartPeerMessagingException(final PeerSession serverSession, final PeerMessagingException cause) {
            super(serverSession, cause);
        }
        
        /**
         * The plain and localized messages are built from the same message id.
         */
        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.FailedToStartPeerMessaging(getServerSessionAsString());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
        	return new remote.FailedToStartPeerMessaging(getServerSessionAsString());
        }
    }
    
    /**
     * A {@code FailedToStartException} caused by an {@code UnknownHostException}.
     */
    private static final class FailedToStartUnknownHostException extends FailedToStartException {
        FailedToStartUnknownHostException(final PeerSession serverSession, final UnknownHostException cause) {
            super(serverSession, cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.FailedToStartUnknownHost(getServerSessionAsString());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
        	return new remote.FailedToStartUnknownHost(getServerSessionAsString());
        }
    }

}
