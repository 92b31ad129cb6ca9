package com.mathworks.toolbox.distcomp.pmode.shared;

import java.nio.channels.ByteChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.SelectableChannel;

/**
 * <code>Connection</code> is an abstract class which
 * presents the {@link Instance}s with an abstract
 * view of the connection to a remote instance.
 */
public abstract class Connection implements ByteChannel, ScatteringByteChannel, GatheringByteChannel {
    ////////////////
    // Attributes //
    ////////////////

    /** The instance with which this connection is associated. */
    private Instance fRemoteInstance;
    /**
     * Set once in the constructor and never replaced.
     */
    private final JoinInfo fJoinInfo;

    /////////////////
    // Constructor //
    /////////////////

    /**
     * Protected constructor.
     */
    protected Connection(final Instance remoteInstance, final JoinInfo initialJoinInfo) {
        // Both references are stored as given, without null checks.
        fRemoteInstance = remoteInstance;
        fJoinInfo = initialJoinInfo;
    }

    ////////////
    // On/Off //
    ////////////

    /**
     * Get the channel which allows access to the selectors for this instance.
     *
     * @return the channel which allows access to the selectors for this instance.
     */
    public abstract SelectableChannel getSelectableChannel();

    ///////////////////////
    // Attribute Getters //
    ///////////////////////

    /**
     * Get the instance to which this is connected.
     *
     * @return the instance to which this is connected.
     */
    public final synchronized Instance getRemoteInstance() {
        // Reads go through this object's monitor, which getJoinInfo does not do.
        return fRemoteInstance;
    }

    /**
     * Get the joinInfo for this connection.
     *
     * @return the joinInfo for this connection.
     */
    public final JoinInfo getJoinInfo() {
        // No lock is needed here, because final fields are visible to every thread once
        // construction completes.
        return fJoinInfo;
    }

    ////////////////////
    // Public Methods //
    ////////////////////

    public abstract String getLogString();
}
