/*
 * Base class for a negotiated peer connection that can be used as a scatter/gather byte channel.
 * The constructor copies the endpoint instances and reconnection settings out of a HandShakeResult
 * once, and nothing here changes them afterwards. Subclasses supply the selectable channel, the
 * log text, the read-resumption policy and the actual socket closing. close() runs that socket
 * closing and then removes the connection from the set that ConnectionCloserHelper closes at JVM
 * shutdown.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.Reconnector;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.SelectableChannel;

public abstract class Connection implements ByteChannel, ScatteringByteChannel, GatheringByteChannel {
    private Instance fRemoteInstance;
    private Instance fLocalInstance;
    private final JoinInfo fJoinInfo;
    private final boolean fShouldBeReconnectable;
    private final long fNegotiatedReconnectabilityHeartbeatIntervalMillis;
    private final long fNegotiatedReconnectabilityCheckIntervalMillis; 
    private final long fReconnectabilityTimeLimitMillis;
    private final long fResendCheckIntervalMillis;
    private final long fConnectionId;

    // May be null for connections that are not reconnectable.
    private final Reconnector fReconnector;

    /**
     * When the handshake result is non-reconnectable, the id copied here is -1 and all four
     * interval values are 0.
     */
    protected Connection(HandShakeResult handShakeResult, JoinInfo joinInfo, Reconnector reconnector) {
        fRemoteInstance = handShakeResult.getRemoteInstance();
        fLocalInstance = handShakeResult.getLocalInstance();
        fJoinInfo = joinInfo;
        fShouldBeReconnectable = handShakeResult.getShouldBeReconnectable();
        fConnectionId = handShakeResult.getConnectionId();
        fReconnector = reconnector;
        fNegotiatedReconnectabilityCheckIntervalMillis = handShakeResult.getNegotiatedReconnectabilityCheckIntervalMillis();
        fNegotiatedReconnectabilityHeartbeatIntervalMillis = handShakeResult.getNegotiatedReconnectabilityHeartbeatIntervalMillis();
        fReconnectabilityTimeLimitMillis = handShakeResult.getReconnectabilityTimeLimitMillis();
        fResendCheckIntervalMillis = handShakeResult.getResendCheckIntervalMillis();
    }

    public abstract SelectableChannel getSelectableChannel();

    public final synchronized Instance getRemoteInstance() {
        return fRemoteInstance;
    }

    public Instance getLocalInstance() {
        return fLocalInstance;
    }

    /**
     * Closes each connection in order. An IOException from one is logged and the loop goes on to
     * the rest. A null array is ignored.
     */
    public static void closeConnections(Connection[] connections) {
        if (connections != null) {
            for (Connection conn : connections) {
                try {
                    conn.close();
                } catch (IOException e) {
                    com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER.log(DistcompLevel.THREE, "Exception while trying to close a connection.", e);
                }
            }
        }
    }

    public final JoinInfo getJoinInfo() {
        return fJoinInfo;
    }

    public abstract String getLogString();

    public abstract boolean mustResumeIncompleteReads();

    public boolean getShouldBeReconnectable() {
        return fShouldBeReconnectable;
    }

    public Reconnector getReconnector() {
        return fReconnector;
    }

    public long getConnectionId() {
        return fConnectionId;
    }

    public long getHeartbeatIntervalMillis() {
        return fNegotiatedReconnectabilityHeartbeatIntervalMillis;
    }

    public long getReconnectionCheckIntervalMillis() {
        return fNegotiatedReconnectabilityCheckIntervalMillis;
    }

    public long getReconnectionTimeLimitMillis() {
        return fReconnectabilityTimeLimitMillis;
    }

    public long getResendCheckIntervalMills() {
        return fResendCheckIntervalMillis;
    }

    /**
     * Sockets are closed first, and only then is the connection dropped from the shutdown set. If
     * closeSockets throws, the removal is skipped and the shutdown hook still sees the connection.
     */
    @Override
    public void close() throws IOException {
        closeSockets();
        ConnectionCloserHelper.removeFromConnectionsToClose(this);
    }

    protected abstract void closeSockets() throws IOException;

}
