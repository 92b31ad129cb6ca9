/*
 * Identifies one peer in a pool session by a group UUID, its own UUID, the client or lab process
 * instance it stands for, and the number of labs. Its handshake bootstrap writes the two UUIDs as
 * four longs, then the lab index and the lab count as two ints, 40 bytes in all.
 * decodeRemoteInstanceBootstrap reads them back in the same order, so encode and decode must
 * change together. A lab index of -1 marks the client in both directions.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class MatlabPoolPeerInstance implements Instance {
    private final UUID fUuid;
    private final UUID fGroupUuid;
    /**
     * Client or lab process instance. It decides the lab index written into the bootstrap.
     */
    private final ProcessInstance fAliasedProcessInstance;
    /**
     * Set to -1 by createClientPeerInstance for the client, and to the pool size for labs.
     */
    private final int fNumberOfLabs;

    /**
     * Evaluates to 16, since a UUID is two 64-bit longs at 8 bytes each.
     */
    private static final int BYTE_LENGTH_OF_UUID = 2*Long.SIZE/Byte.SIZE;
    /**
     * Evaluates to 4, since an int is 32 bits.
     */
    private static final int BYTE_LENGTH_OF_INT = Integer.SIZE/Byte.SIZE;
    
    public MatlabPoolPeerInstance(final UUID aGroupUuid, final UUID aUuid, final ProcessInstance aAliasedProcessInstance, final int aNumberOfLabs) {
        fUuid = aUuid;
        fGroupUuid = aGroupUuid;
        fAliasedProcessInstance = aAliasedProcessInstance;
        fNumberOfLabs = aNumberOfLabs;
    }

    public UUID getUuid() {
        return fUuid;
    }

    public UUID getGroupUuid() {
        return fGroupUuid;
    }

    public ProcessInstance getAliasedProcessInstance() {
        return fAliasedProcessInstance;
    }

    public int getNumberOfLabs() {
        return fNumberOfLabs;
    }

    public int getLabIndex() {
        // Non-lab process types report -1, and decode turns -1 back into the client instance.
        return ProcessInstance.ProcessType.LAB.equals(fAliasedProcessInstance.getProcessType()) ? fAliasedProcessInstance.getLabIndex() : -1;
    }

    public ProtocolId getProtocolId() {
        return ProtocolId.MATLABPOOL;
    }

    public int getByteLengthOfInstanceBootstrap() {
        // Evaluates to 16 + 16 + 4 + 4 = 40 bytes, which must match what the encode method writes.
        return BYTE_LENGTH_OF_UUID + BYTE_LENGTH_OF_UUID + BYTE_LENGTH_OF_INT + BYTE_LENGTH_OF_INT;
    }

    /**
     * Writes 40 bytes in a fixed order and advances the buffer position past them. The buffer
     * needs at least 40 bytes remaining, or ByteBuffer throws BufferOverflowException.
     */
    public void encodeInstanceBootstrap(ByteBuffer aByteBuffer) {
        aByteBuffer.putLong(getGroupUuid().getMostSignificantBits());
        aByteBuffer.putLong(getGroupUuid().getLeastSignificantBits());
        aByteBuffer.putLong(getUuid().getMostSignificantBits());
        aByteBuffer.putLong(getUuid().getLeastSignificantBits());
        final int lab_index = getLabIndex();
        aByteBuffer.putInt(lab_index);
        aByteBuffer.putInt(getNumberOfLabs());
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Encoded " + this);
    }

    /**
     * Reads the 40 bytes in the same order the encode method writes them. It needs 40 bytes
     * remaining, or ByteBuffer throws BufferUnderflowException. The result comes only from the
     * buffer, not from this instance's fields.
     */
    public MatlabPoolPeerInstance decodeRemoteInstanceBootstrap(ByteBuffer aByteBuffer) {
        final long groupUuidMsb = aByteBuffer.getLong();
        final long groupUuidLsb = aByteBuffer.getLong();
        final long uuidMsb = aByteBuffer.getLong();
        final long uuidLsb = aByteBuffer.getLong();
        final int labIndex = aByteBuffer.getInt();
        final int numberOfLabs = aByteBuffer.getInt();
        final MatlabPoolPeerInstance peerInstance =
            decode(new UUID(groupUuidMsb, groupUuidLsb),
                       new UUID(uuidMsb, uuidLsb),
                       labIndex, numberOfLabs);
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Decoded " + peerInstance);
        return peerInstance;
    }

    private MatlabPoolPeerInstance decode(final UUID aGroupUuid, final UUID aUuid, int aLabIndex, int aNumberOfLabs) {
        final ProcessInstance instance;
        // Any lab index other than -1 is treated as a lab, including values that no lab actually
        // has.
        if ( aLabIndex == -1 ) {
            instance = ProcessInstance.getClientInstance();
        } else {
            instance = ProcessInstance.getLabInstance(aLabIndex);
        }
        MatlabPoolPeerInstance result = new MatlabPoolPeerInstance(aGroupUuid, aUuid, instance, aNumberOfLabs);
        return result;
    }

    /**
     * Compares all four fields with null-tolerant checks, so two instances are equal only if the
     * UUIDs, the process instance and the lab count all match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MatlabPoolPeerInstance that = (MatlabPoolPeerInstance) o;

        if (fNumberOfLabs != that.fNumberOfLabs) return false;
        if (fAliasedProcessInstance != null ? !fAliasedProcessInstance.equals(that.fAliasedProcessInstance) : that.fAliasedProcessInstance != null)
            return false;
        if (fGroupUuid != null ? !fGroupUuid.equals(that.fGroupUuid) : that.fGroupUuid != null) return false;
        if (fUuid != null ? !fUuid.equals(that.fUuid) : that.fUuid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, keeping hashCode consistent with
        // equals for use as a map key.
        int result = fUuid != null ? fUuid.hashCode() : 0;
        result = 31 * result + (fGroupUuid != null ? fGroupUuid.hashCode() : 0);
        result = 31 * result + (fAliasedProcessInstance != null ? fAliasedProcessInstance.hashCode() : 0);
        result = 31 * result + fNumberOfLabs;
        return result;
    }

    @Override
    public String toString() {
        return "MatlabPoolPeerInstance{" +
            "fUuid=" + fUuid +
            ", fGroupUuid=" + fGroupUuid +
            ", fAliasedProcessInstance=" + fAliasedProcessInstance +
            ", fNumberOfLabs=" + fNumberOfLabs +
            '}';
    }
}
