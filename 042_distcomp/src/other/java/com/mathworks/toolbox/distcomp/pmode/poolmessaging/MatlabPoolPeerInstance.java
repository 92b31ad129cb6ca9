/*
 * Defines the identity of one pool member: its own UUID, the UUID of the group it belongs to, its
 * lab index and the lab count, all fixed at construction. As an Instance, it lets a connection
 * handshake write this identity into a ByteBuffer with encodeInstanceBootstrap and rebuild the
 * remote side's identity with decodeRemoteInstanceBootstrap. Both methods use the same fixed
 * 40-byte layout. Equality and hashing cover all four fields, so two instances match only when
 * every field matches.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class MatlabPoolPeerInstance implements Instance {

    private final UUID fUuid;
    private final UUID fGroupUuid;
    private final int fLabIndex;
    private final int fNumberOfLabs;

    /** The number of bytes used to represent the instance's UUID */
    private static final int BYTE_LENGTH_OF_UUID = 16;

    /** The number of bytes used to represent the index of the instance */
    private static final int BYTE_LENGTH_OF_INT = 4;

    public MatlabPoolPeerInstance(final UUID group, final UUID uuid, int labIndex, int labNum) {
        fUuid = uuid;
        fGroupUuid = group;
        fLabIndex = labIndex;
        fNumberOfLabs = labNum;
    }

    @Override
    public UUID getUuid() {
        return fUuid;
    }

    @Override
    public UUID getGroupUuid() {
        return fGroupUuid;
    }

    public int getNumberOfLabs() {
        return fNumberOfLabs;
    }

    public int getLabIndex() {
        return fLabIndex;
    }

    @Override
    public ProtocolId getProtocolId() {
        return ProtocolId.MATLABPOOL;
    }

    @Override
    public int getByteLengthOfInstanceBootstrap() {
        // This is the size of the layout that encode writes and decode reads: two UUIDs of 16
        // bytes each plus two 4-byte ints, so 2 * (16 + 4) = 40 bytes.
        return 2 * (BYTE_LENGTH_OF_UUID + BYTE_LENGTH_OF_INT);
    }

    /**
     * Writes the group UUID and then this lab's UUID, each as its most and then least significant
     * long, followed by the two ints; with fewer than 40 bytes remaining, ByteBuffer throws
     * BufferOverflowException.
     */
    @Override
    public void encodeInstanceBootstrap(final ByteBuffer byteBuffer) {

        // Put the UUID for the MatlabPool instance that this lab belongs to
        byteBuffer.putLong(getGroupUuid().getMostSignificantBits());
        byteBuffer.putLong(getGroupUuid().getLeastSignificantBits());

        // Put the UUID for the lab
        byteBuffer.putLong(getUuid().getMostSignificantBits());
        byteBuffer.putLong(getUuid().getLeastSignificantBits());

        // The ints come after both UUIDs; the client instance from createClientPeerInstance writes
        // -1 for both.
        byteBuffer.putInt(fLabIndex);
        byteBuffer.putInt(fNumberOfLabs);

        Log.LOGGER.log(DistcompLevel.SIX, "Encoded " + this);
    }

    /**
     * Reads the fields back in exactly the order encodeInstanceBootstrap writes them and advances
     * the position by 40 bytes. The result is built only from the buffer, not from this instance's
     * fields. A short buffer raises BufferUnderflowException.
     */
    @Override
    public MatlabPoolPeerInstance decodeRemoteInstanceBootstrap(final ByteBuffer byteBuffer) {

        // Get the UUID for the MatlabPool instance that this lab belongs to
        final long groupUuidMostSignificantBits = byteBuffer.getLong();
        final long groupUuidLeastSignificantBits = byteBuffer.getLong();

        // Get the UUID for the lab
        final long uuidMostSignificantBits = byteBuffer.getLong();
        final long uuidLeastSignificantBits = byteBuffer.getLong();
        int labIndex = byteBuffer.getInt();
        final int numberOfLabs = byteBuffer.getInt();

        final MatlabPoolPeerInstance remoteInstance = decode(new UUID(groupUuidMostSignificantBits, groupUuidLeastSignificantBits),
                                                             new UUID(uuidMostSignificantBits, uuidLeastSignificantBits),
                                                             labIndex, numberOfLabs);

        Log.LOGGER.log(DistcompLevel.SIX, "Decoded " + remoteInstance);
        return remoteInstance;
    }

    private MatlabPoolPeerInstance decode(final UUID groupUuid, final UUID uuid, final int labIndex, final int numberOfLabs) {
        return new MatlabPoolPeerInstance(groupUuid, uuid, labIndex, numberOfLabs);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        final MatlabPoolPeerInstance that = (MatlabPoolPeerInstance) o;

        if (fNumberOfLabs != that.fNumberOfLabs) return false;
        if (fLabIndex != that.fLabIndex) return false;
        // A null UUID is allowed, and two nulls count as equal; hashCode uses 0 for null to stay
        // consistent with this.
        if (fGroupUuid != null ? !fGroupUuid.equals(that.fGroupUuid) : that.fGroupUuid != null) return false;
        if (fUuid != null ? !fUuid.equals(that.fUuid) : that.fUuid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares with the usual multiplier of 31, so
        // equal instances get equal hashes.
        int result = (fUuid != null ? fUuid.hashCode() : 0);
        result = (31 * result) + (fGroupUuid != null ? fGroupUuid.hashCode() : 0);
        result = (31 * result) + fLabIndex;
        result = (31 * result) + fNumberOfLabs;
        return result;
    }

    @Override
    public String toString() {
        return "MatlabPoolPeerInstance{" +
               "fUuid=" + fUuid +
               ", fGroupUuid=" + fGroupUuid +
               ", fLabIndex=" + fLabIndex +
               ", fNumberOfLabs=" + fNumberOfLabs +
               '}';
    }
}
