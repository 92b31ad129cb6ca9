/*
 * Identifies one participant of a pool by its group UUID, its own UUID, its lab index and the lab
 * count. It writes or reads that identity as a fixed 40-byte bootstrap record.
 * encodeInstanceBootstrap and decodeRemoteInstanceBootstrap use the same field order, so a record
 * written by one peer decodes into an equal instance on the other. Equality and hashing cover all
 * four fields.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class MatlabPoolPeerInstance implements Instance {
    private final static long serialVersionUID = -2645871762536708794L;

    /**
     * UID for this process within the matlabpool
     */
    private final UUID fUuid;

    /**
     * GroupUID for this matlabpool
     */
    private final UUID fGroupUuid;

    /** Lab index of this MatlabPool participant */
    private final int fLabIndex;

    /** The number of labs in the matlabpool (e.g. 3)  */
    private final int fNumberOfLabs;


    public MatlabPoolPeerInstance(final UUID groupUuid,
                                  final UUID instanceUuid,
                                  final int labIndex,
                                  final int numberOfLabs) {
        fUuid = instanceUuid;
        fGroupUuid = groupUuid;
        fLabIndex = labIndex;
        fNumberOfLabs = numberOfLabs;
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

    /**
     * Sizes in bytes of a UUID stored as two longs and of a Java int.
     */
    private static final int BYTE_LENGTH_OF_UUID = 16;
    private static final int BYTE_LENGTH_OF_INT = 4;

    @Override
    public int getByteLengthOfInstanceBootstrap() {
        // Two UUIDs and two ints: 2 * 16 + 2 * 4 = 40 bytes, matching exactly what encode writes
        // and decode reads.
        return 2 * BYTE_LENGTH_OF_UUID + 2 * BYTE_LENGTH_OF_INT;
    }


    @Override
    public void encodeInstanceBootstrap(final ByteBuffer bootstrapBuffer) {
        // The group UUID comes first, then the instance UUID, each as most then least significant
        // bits. Both UUIDs must be non-null here, unlike in equals.
        bootstrapBuffer.putLong(getGroupUuid().getMostSignificantBits());
        bootstrapBuffer.putLong(getGroupUuid().getLeastSignificantBits());
        bootstrapBuffer.putLong(getUuid().getMostSignificantBits());
        bootstrapBuffer.putLong(getUuid().getLeastSignificantBits());
        // The buffer needs 40 bytes remaining or ByteBuffer throws BufferOverflowException. Values
        // use the buffer's byte order, which reader and writer must share.
        bootstrapBuffer.putInt(fLabIndex);
        bootstrapBuffer.putInt(fNumberOfLabs);
        Log.LOGGER.log(DistcompLevel.SIX, "Encoded " +  this);
    }

    @Override
    public MatlabPoolPeerInstance decodeRemoteInstanceBootstrap(final ByteBuffer bootstrapBuffer) {
        // Reads in the exact order used by encodeInstanceBootstrap; too few remaining bytes raise
        // BufferUnderflowException.
        long groupUuidMostSigBits = bootstrapBuffer.getLong();
        long groupUuidLeastSigBits = bootstrapBuffer.getLong();
        long uuidMostSigBits = bootstrapBuffer.getLong();
        long uuidLeastSigBits = bootstrapBuffer.getLong();
        final int labIndex = bootstrapBuffer.getInt();
        final int numberOfLabs = bootstrapBuffer.getInt();
        // Builds a fresh instance from the remote data; the fields of this instance are not used.
        final MatlabPoolPeerInstance instance = decode(new UUID(groupUuidMostSigBits, groupUuidLeastSigBits),
                                                       new UUID(uuidMostSigBits, uuidLeastSigBits),
                                                       labIndex,
                                                       numberOfLabs);
        Log.LOGGER.log(DistcompLevel.SIX, "Decoded " +  instance);
        return instance;
    }


    private MatlabPoolPeerInstance decode(final UUID groupUuid,
                                          final UUID instanceUuid,
                                          final int labIndex,
                                          final int numberOfLabs) {
        return new MatlabPoolPeerInstance(groupUuid, instanceUuid, labIndex, numberOfLabs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means only exact MatlabPoolPeerInstance objects can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        MatlabPoolPeerInstance that = (MatlabPoolPeerInstance) o;

        // Lab index and lab count must match as well as both UUIDs, so the same UUIDs at a
        // different index are unequal.
        if (fNumberOfLabs != that.fNumberOfLabs) return false;
        if (fLabIndex != that.fLabIndex) return false;
        if (fGroupUuid != null ? !fGroupUuid.equals(that.fGroupUuid) : that.fGroupUuid != null) return false;
        if (fUuid != null ? !fUuid.equals(that.fUuid) : that.fUuid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals using the usual multiply-by-31 scheme, treating
        // null UUIDs as 0.
        int result = fUuid != null ? fUuid.hashCode() : 0;
        result = 31 * result + (fGroupUuid != null ? fGroupUuid.hashCode() : 0);
        result = 31 * result + fLabIndex;
        result = 31 * result + fNumberOfLabs;
        return result;
    }

    @Override
    public String toString() {
        return "MatlabPoolPeerInstance{" +
                "fLabIndex=" + fLabIndex +
                ", fNumberOfLabs=" + fNumberOfLabs +
                ", fUuid=" + fUuid +
                '}';
    }
}
