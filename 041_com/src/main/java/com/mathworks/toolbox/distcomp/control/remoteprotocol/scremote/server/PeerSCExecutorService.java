package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.server;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerActiveAcceptor;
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
 * Service to accept a PeerActiveAcceptor connection and
 * send Processes back on the resulting connection.
 */
final class PeerSCExecutorService implements PeerSessionListener
{
    /**
     * Assigned only once a connection has been accepted; it is still null if construction throws
     * earlier.
     */
    private PeerSession fServerSession;
    private PeerActiveAcceptor fPeerAcceptor;

    /**
     * Set by end(); awaitEnd() blocks until it becomes true.
     */
    private final SignalingAtomicBoolean fHasEnded = new SignalingAtomicBoolean(false);

    /**
     * Creates the server and begins listening for connections.
     * 
     * @param serverPort   port to listen on.
     * @param serverGroup  group uuid of the server instance.
     * @param timeout      connection timeout in milliseconds.
     * @throws FailedToStartException   if Server could not be started.
     */
    PeerSCExecutorService(int serverPort, UUID serverGroup, long timeout) throws FailedToStartException
    {
        // set up the two parts of PeerMessaging
        UUID serverInstanceId = UUID.randomUUID();
        // A new random instance id is used on every start; the group comes from the caller.
        PeerInstance serverInstance = new PeerInstance(ProtocolId.WINSC, serverGroup, serverInstanceId);
        try {
            // The host name lookup can throw UnknownHostException, which is reported as
            // FailedToStartUnknownHostException.
            String serverHostname = InetAddress.getLocalHost().getHostName();
            AcceptorPlainSecurityDescription serverSecurity = new AcceptorPlainSecurityDescription();
            // Only one pending connection is queued, matching a server that serves a single
            // client.
            int serverConnectionQueueLength = 1;

            // Retries are spaced 1000 ms apart.
            long retryDeltaInMillis = 1000;
            int heartbeatsPerTimeout = 5;
            // The server accept deadline normally not expire, it must be at least
            // as long as the client creation timeout. However to avoid the
            // the server lingering indefinitely, causing resource leaks, we set a deadline.
            // If we don't see a connection from the client we will eventually end.
            // The deadline can be set to any sufficiently long time.
            long serverAcceptDeadlineInMillis = System.currentTimeMillis() + 60 * 1000;

            // The accept deadline is an absolute wall-clock time: the current time plus 60000 ms.
            ServerSocketAcceptInfo acceptInfo =
                ServerSocketAcceptInfo.createServerSocketAcceptInfo(
                    DirectCommunicationGroup.class, serverInstance.getGroupUuid(), serverPort,
                    serverConnectionQueueLength, serverSecurity, timeout,
                    retryDeltaInMillis, heartbeatsPerTimeout, serverAcceptDeadlineInMillis);

            // The acceptor is created before the session; the session takes over its disconnection
            // through addConnection.
            fPeerAcceptor = new PeerActiveAcceptor(
                serverHostname, serverInstance, acceptInfo);
            
            // Do the accept. We will now be blocked until a connection has come in
            // from the client (and been verified) or the server accept deadline has passed.
            Connection connection = fPeerAcceptor.activelyAccept();
            Log.LOGGER.finest("Accepted " + connection);
            
            // set up the dispatcher which will serve the client requests
            PeerSCExecutorDispatcher peerSCExecutorDispatcher =
                new PeerSCExecutorDispatcher(connection.getRemoteInstance());

            // A single dispatcher serves requests from the accepted remote instance.
            Set peerDispatchers = new HashSet();
            peerDispatchers.add(peerSCExecutorDispatcher);
            fServerSession = new PeerSession(
                acceptInfo, serverInstance, new PeerSessionFatalErrorHandler(), peerDispatchers);
            // assign PeerAcceptor so the session will manage its disconnection,
            // add connection so the session will be in a connected state,
            // then finally add this listener so it will be informed when the
            // session ends.
            fServerSession.addConnection(connection, fPeerAcceptor);
            fServerSession.addSessionListener(this);
            Log.LOGGER.finest("Set up PeerSession " + fServerSession);
        } catch (PeerMessagingException ex) {
            // fServerSession is still null here unless the failure came after the session was
            // constructed.
            throw new FailedToStartPeerMessagingException(fServerSession, ex);
        } catch (UnknownHostException ex) {
            // fServerSession is always null here, because the host lookup precedes session
            // creation.
            throw new FailedToStartUnknownHostException(fServerSession, ex);
        } finally {
            // Without a session the start failed, so the acceptor and its socket are released.
            if (fServerSession == null && fPeerAcceptor != null) {
                fPeerAcceptor.close();
            }
        }

    }

    /**
     * @see I18n format message when server has failed to start due to a problem with peer messaging.
     */
    private static final class FailedToStartPeerMessagingException extends FailedToStartException
    {
        FailedToStartPeerMessagingException(PeerSession serverSession, PeerMessagingException cause)
        {
            super(serverSession, cause);
        }

        /**
         * @inheritDoc
         */
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new remote.FailedToStartPeerMessaging(getServerSessionAsString());
        }

        /**
         * @inheritDoc
         */
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new remote.FailedToStartPeerMessaging(getServerSessionAsString());
        }
    }

    /**
     * @see I18n format message when server has failed to start due to a problem with the hostname.
     */
    private static final class FailedToStartUnknownHostException extends FailedToStartException
    {
        FailedToStartUnknownHostException(PeerSession serverSession, UnknownHostException cause)
        {
            super(serverSession, cause);
        }

        /**
         * @inheritDoc
         */
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new remote.FailedToStartUnknownHost(getServerSessionAsString());
        }

        /**
         * @inheritDoc
         */
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new remote.FailedToStartUnknownHost(getServerSessionAsString());
        }
    }

    /**
     * Blocks until end() runs, either from a session listener callback or from a direct call.
     */
    public void awaitEnd() throws InterruptedException
    {
        Log.LOGGER.finest("started awaitEnd()");
        fHasEnded.awaitTrue();
        Log.LOGGER.finest("finished awaitEnd()");
    }

    /**
     * Informs service to end as soon as possible.
     */
    public void end()
    {
        // The flag is set before shutdown, so awaitEnd() returns even if normalShutdown throws.
        fHasEnded.set(true);
        Log.LOGGER.finest("signalled end");
        fServerSession.normalShutdown();
    }


    /**
     * Invoked when session ends normally.
     * Calls end().
     * 
     * @param event  info about the session end.
     */
    public void sessionClosed(PeerSessionEndedEvent event)
    {
        Log.LOGGER.fine("PeerSession closed normally");
        end();
    }

    /**
     * Invoked when session ends erroneously.
     * Calls end().
     * 
     * @param event  info about the session end.
     */
    public void sessionErrored(PeerSessionEndedEvent event)
    {
        Log.LOGGER.severe("PeerSession errored: " + event.getErrorMsg().getMessage());
        end();
    }
}
