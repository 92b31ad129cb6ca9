/*
 * Re-establishes a peer connection by repeatedly asking a PeerConnector to connect, using a copy
 * of the stored connect info altered for reconnection. It keeps trying until a connection is made,
 * a non-retryable error occurs, or the timeout passes. The constructor captures the connect info,
 * local instance and connection id, and each reconnect call reads them. The only state shared
 * between instances is the static counter behind each instance's log prefix.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public final class PeerConnectingReconnector implements Reconnector {
    private final ServerSocketConnectInfo fServerSocketConnectInfo;
    private final Instance fLocalPeerInstance;
    private final long fConnectionId;
    /** Used for logging */
    private static final AtomicInteger LOG_ID_GENERATOR = new AtomicInteger(0);
    /**
     * The prefix is built once per instance from the shared counter; for example, the third
     * instance created logs as "PeerConnectingReconnector-3 ".
     */
    private final String fLogString = getClass().getSimpleName() + "-"
            + LOG_ID_GENERATOR.incrementAndGet() + " ";
    
    public PeerConnectingReconnector(final ServerSocketConnectInfo serverSocketConnectInfo,
            final Instance localPeerInstance,
            final long connectionId) {
        fServerSocketConnectInfo = serverSocketConnectInfo;
        fLocalPeerInstance = localPeerInstance;
        fConnectionId = connectionId;
    }

    /** {@inheritDoc} */
    @Override
    public Connection reconnect(final long timeoutInMilliseconds) throws ReconnectionFailedException {
        // One connector is reused for every attempt within this call.
        final PeerConnector connector = new PeerConnector();
        // We want to request that the remote side allows reconnects
        final ServerSocketConnectInfo reconnectServerSocketConnectInfo = fServerSocketConnectInfo
                .createCopyReplaceDeadline(Long.MAX_VALUE)
                .createCopyReplaceJoinTimeLimit(1000L)
                .createCopyReplaceConnectionId(fConnectionId)
                .createCopyReplaceRequestsReconnectability(true);

        log(DistcompLevel.TWO, "Attempting to reconnect using "
                + reconnectServerSocketConnectInfo);
        int attemptsMade = 0;
        Connection reconnectedConnection = null;
        // Holds the most recent failure, used only for the final failure log.
        Exception interestingException = null;
        final long startTime = System.currentTimeMillis();
        // The elapsed time is checked before each attempt only, so an attempt started just before
        // the deadline runs to completion. A zero or negative timeout skips the loop and fails at
        // once without logging a cause.
        while (System.currentTimeMillis() - startTime < timeoutInMilliseconds) {
            attemptsMade++;
            log(DistcompLevel.FOUR, "Reconnection attempt " + attemptsMade + " after "
                    + (System.currentTimeMillis() - startTime) + " ms");
            try {
                reconnectedConnection = connector.activelyConnectTo(reconnectServerSocketConnectInfo,
                        fLocalPeerInstance);
                break;
            } catch (PeerConnector.ConnectAttemptsInterruptedException e) {
                log(DistcompLevel.FOUR, "Interrupted during reconnection, probably because TransmissionChannel "
                                + "was closed. Aborting reconnection", e);
                interestingException = e;
                break;
            } catch (PeerConnector.ConnectRefusedRemotelyException e) {
                log(DistcompLevel.FOUR, "Caught ConnectException while trying to reconnect. "
                                + "This probably means that the remote process crashed, "
                                + "or exited without cleanly closing its connections. "
                                + "Aborting reconnection", e);
                interestingException = e;
                break;
            } catch (Exception e) {
                log(DistcompLevel.FIVE,
                        "Caught exception during reconnection. Sleeping and trying again.", e);
                interestingException = e;
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ee) {
                    // The interrupt flag is restored so the caller can still see it. The break
                    // leaves the connection null, which leads to the failure throw below.
                    Thread.currentThread().interrupt();
                    log(DistcompLevel.ONE,
                            "Interrupted while pausing between reconnection attempts, probably "
                                    + "because TransmissionChannel was closed. Aborting reconnection", ee);
                    break;
                }
            }
        }

        // A null connection means every exit path except the successful break. The thrown
        // exception carries no cause, which is only logged.
        if (reconnectedConnection == null) {
            if (interestingException != null) {
                log(DistcompLevel.TWO, "Reconnection failed after " + attemptsMade + " attempts ", interestingException);
            }
            throw new ReconnectionFailedException();
        } else {
            log(DistcompLevel.TWO, "Successfully reconnected after " + attemptsMade + " attempts, got new connection: " + reconnectedConnection);
            return reconnectedConnection;
        }
    }
    
    private void log(final Level level, final String message) {
        PackageInfo.LOGGER.log(level, fLogString + message);
    }
    
    private void log(final Level level, final String message, final Throwable cause) {
        PackageInfo.LOGGER.log(level, fLogString + message, cause);
    }
}
