/*
 * Holds a peer's protocol id, group UUID and own UUID, and converts the two UUIDs to and from a
 * 32-byte bootstrap record in a ByteBuffer. encodeInstanceBootstrap writes the group UUID and then
 * the instance UUID as four longs, and decodeRemoteInstanceBootstrap reads them back in that same
 * order, so the two methods must be changed together. equals and hashCode use all three fields.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A peer instance, identified by its protocol id, group UUID and UUID.
 */
public final class PeerInstance implements Instance
{
   private final ProtocolId fProtocolId;
   private final UUID fUuid;
   private final UUID fGroupUuid;

   private static final int BYTE_LENGTH_OF_UUID = 16;

   /**
    * @param protocolId the protocol id of this instance
    * @param groupUuid the UUID of the group this instance belongs to
    * @param uuid the UUID of this instance
    */
   public PeerInstance( final ProtocolId protocolId, final UUID groupUuid, final UUID uuid )
   {
      assert protocolId != null : "protocolId cannot be null";
      assert groupUuid != null : "groupUuid cannot be null";
      assert uuid != null : "Uuid cannot be null";

      fProtocolId = protocolId;
      fUuid = uuid;
      fGroupUuid = groupUuid;
   }

   public UUID getUuid()
   {
      return fUuid;
   }

   public UUID getGroupUuid()
   {
      return fGroupUuid;
   }

   public ProtocolId getProtocolId()
   {
      return fProtocolId;
   }

   @Override
   public int getByteLengthOfInstanceBootstrap()
   {
      // Each UUID is two 8-byte longs, so the record is 2 * 16 = 32 bytes, matching the four
      // putLong calls below.
      return 2 * BYTE_LENGTH_OF_UUID;
   }

   @Override
   public void encodeInstanceBootstrap( ByteBuffer buffer )
   {
      // The buffer needs at least 32 bytes remaining, or ByteBuffer throws
      // BufferOverflowException; the group UUID goes first and the instance UUID second.
      buffer.putLong( getGroupUuid().getMostSignificantBits() );
      buffer.putLong( getGroupUuid().getLeastSignificantBits() );
      buffer.putLong( getUuid().getMostSignificantBits() );
      buffer.putLong( getUuid().getLeastSignificantBits() );
   }

   @SuppressWarnings("PMD")
   public Instance decodeRemoteInstanceBootstrap( final ByteBuffer buffer )
   {
      // The bytes carry no protocol id, so the decoded instance takes this object's protocol id;
      // each read advances the position, 32 bytes in all, and fewer remaining bytes raise
      // BufferUnderflowException.
      final long groupMostSigBits = buffer.getLong();
      final long groupLeastSigBits = buffer.getLong();
      final long uuidMostSigBits = buffer.getLong();
      final long uuidLeastSigBits = buffer.getLong();
      UUID guid = new UUID(groupMostSigBits,groupLeastSigBits);
      UUID iid = new UUID(uuidMostSigBits,uuidLeastSigBits);
      return new PeerInstance(fProtocolId, guid, iid);
   }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PeerInstance that = (PeerInstance) o;

        if (!fGroupUuid.equals(that.fGroupUuid)) return false;
        if (fProtocolId != that.fProtocolId) return false;

        return fUuid.equals(that.fUuid);

    }

    @Override
    public int hashCode()
    {
        // Combines the same three fields that equals compares, so equal instances get equal hash
        // codes.
        int result = fProtocolId.hashCode();
        result = 31 * result + fUuid.hashCode();
        result = 31 * result + fGroupUuid.hashCode();
        return result;
    }

   @Override
   public String toString()
   {
      return "PeerInstance{" +
            "fProtocolId=" + fProtocolId +
            ", fUuid=" + fUuid +
            ", fGroupUuid=" + fGroupUuid +
            '}';
   }


}
