package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.TWO;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * An instance of an local peer.
 */
public final class PeerInstance implements Instance {

    /**
     * The UUID associated with the local peer on which we represent a remote peer.
     */
    private final UUID fUuid;

    /**
     * The UUID associated with an group on which this local peer is part of.
     */
    private final UUID fGroupUuid;

    /**
     * A 128-bit integer number (UUID is essentially a 128-bit integer), getLong() (used below) is actually 64-bit so we need two
     * longs for a 128-bit value.
     */
    private static final int BYTE_LENGTH_OF_UUID = 2 * 8;

    /**
     * Creates a new PeerInstance
     *
     * @param uuid  The UUID associated with the local peer on which we represent a remote peer.
     * @param group The UUID associated with the group that this local peer is part of.
     */
    public PeerInstance(final UUID group, final UUID uuid) {
        // These checks run only with assertions enabled. Without them, a null is stored and fails
        // later in equals or hashCode. The arguments are group first and peer second, and
        // decodeRemoteInstanceBootstrap relies on that order.
        assert group != null : "groupUuid can not be null";
        assert uuid != null : "Uuid can not be null";
        fUuid = uuid;
        fGroupUuid = group;
    }

    public UUID getUuid() {
        return fUuid;
    }

    public UUID getGroupUuid() {
        return fGroupUuid;
    }

    public int getProtocolId() {
        return 4099;
    }

    public int getByteLengthOfInstanceBootstrap() {
        // Two UUIDs of 16 bytes each give 32 bytes, which matches the four longs written by
        // encodeInstanceBootstrap.
        return 2 * BYTE_LENGTH_OF_UUID;
    }


    /**
     * The layout is the group UUID (high, low) followed by the peer UUID (high, low), in the
     * buffer's byte order. The buffer needs 32 bytes remaining, or BufferOverflowException is
     * thrown.
     */
    public void encodeInstanceBootstrap(final ByteBuffer byteBuffer) {
        byteBuffer.putLong(getGroupUuid().getMostSignificantBits());
        byteBuffer.putLong(getGroupUuid().getLeastSignificantBits());

        byteBuffer.putLong(getUuid().getMostSignificantBits());
        byteBuffer.putLong(getUuid().getLeastSignificantBits());
    }

    /**
     * The fields are read in the same order they are written and need 32 bytes remaining. Only the
     * group UUID is checked; any instance UUID is accepted.
     */
    public Instance decodeRemoteInstanceBootstrap(final ByteBuffer byteBuffer, final String remoteInstanceName) throws HandShakeException {

        final long groupUuidMostSignificant = byteBuffer.getLong();
        final long groupUuidLeastSignificant = byteBuffer.getLong();
        final long instanceUuidMostSignificant = byteBuffer.getLong();
        final long instanceUuidLeastSignificant = byteBuffer.getLong();
        final UUID groupUuid = new UUID(groupUuidMostSignificant, groupUuidLeastSignificant);
        final UUID instanceUuid = new UUID(instanceUuidMostSignificant, instanceUuidLeastSignificant);

        // A peer from another group is rejected, and the error code lets the handshake report why.
        if (!fGroupUuid.equals(groupUuid)) {
            final String errorMessage = "Bootstrap info from " + remoteInstanceName +
                                        " did not contain the correct group UUID number. The value was " + groupUuid + " not the expected " +
                                        fGroupUuid;
            PackageInfo.LOGGER.log(TWO, errorMessage);
            throw new HandShakeException(errorMessage, HandShakeException.HandShakeErrorCode.GROUP_ID_MISMATCH);
        }

        return new PeerInstance(groupUuid, instanceUuid);
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PeerInstance that = (PeerInstance) o;

        if (!fGroupUuid.equals(that.fGroupUuid)) return false;
        if (!fUuid.equals(that.fUuid)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash combines both UUIDs, consistent with equals, which compares both.
        int result = fUuid.hashCode();
        result = 4099 * result + fGroupUuid.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PeerInstance{" +
               "fUuid=" + fUuid +
               ", fGroupUuid=" + fGroupUuid +
               '}';
    }
}
