package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.PackageInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Header layout, big-endian: an 8-byte creation time, a 4-byte type, a 4-byte buffer count, then
 * one 4-byte size per payload buffer. For example, 3 buffers need 16 + 12 = 28 bytes, padded to
 * 80. The 80 bytes match IoConstants.sHEADER_BYTES = 16 + 4 * 16.
 */
final class MessageAttributes {
    
    // Number of bytes in a long, used for determining the creationTime long.
    private static final int LONG_BYTES = 8;
    // Number of bytes in an int, used for the messageType, numBuffers and payload size ints
    private static final int INT_BYTES = 4;
    // Creation time, msgType, and numBuffers are required fields so determine the minimum bytes of data required to determine the full message attributes.
    private static final int BYTES_NEEDED_TO_EXTRACT_ATTRIBUTES = INT_BYTES +  INT_BYTES + LONG_BYTES; 
    // Minimum number of bytes allocated for a header.  Larger headers are sized by the number of ByteBuffers.
    private static final int MIN_HEADER_BYTES = 80;
    
    // Upper limit on the number of payload buffers accepted in a header.
    private static final int MAX_NUM_BUFFERS = 262128;
    
    private final long fCreationTime;
    private final MessageType fMessageType;
    private final int fNumPayloadBuffers;
    private final int[] fPayloadSizes; // null when only a partial header is available.
    private final int fRequiredBufferCapacity;
    
    private MessageAttributes(final long creationTime,
                              final MessageType messageType,
                              final int numPayloadBuffers,
                              final int[] payloadSizesBytes) {
        fCreationTime = creationTime;
        fMessageType = messageType;
        fNumPayloadBuffers = numPayloadBuffers;
        // A header is never smaller than 80 bytes. For example, 100 buffers need 16 + 400 = 416.
        // At most 262128 buffers are accepted, so 16 + 4 * 262128 = 1048528 bytes, within
        // sMAX_HEADER_BYTES.
        fRequiredBufferCapacity = Math.max(MIN_HEADER_BYTES, BYTES_NEEDED_TO_EXTRACT_ATTRIBUTES + (INT_BYTES * fNumPayloadBuffers));
        if (payloadSizesBytes != null) {
            assert ( payloadSizesBytes.length == numPayloadBuffers) : "Unexpected number of payload sizes";
            // Copied so the caller cannot change the stored sizes afterwards.
            fPayloadSizes = Arrays.copyOf(payloadSizesBytes, payloadSizesBytes.length);
        } else {
            fPayloadSizes = null;
        }
    }
    
    private MessageAttributes(final MessageType messageType, final int[] payloadSizesBytes) {
        // The creation time is taken when the header is built, and the buffer count is the array
        // length.
        this(System.currentTimeMillis(), messageType, payloadSizesBytes.length, payloadSizesBytes);
    }
    
    MessageType getMessageType() {
        return fMessageType;
    }
    
    boolean hasPayloadSizes() {
        // This should only be false when deserializing a partial header.
        return (fPayloadSizes != null);
    }
    
    int[] getPayloadSizes() {
        assert hasPayloadSizes() : "Payload sizes not available";
        // Returns a copy, so callers cannot alter the stored sizes.
        return Arrays.copyOf(fPayloadSizes, fPayloadSizes.length);
    }
    
    private ByteBuffer writeToBuffer() throws IOException {
        assert (fPayloadSizes != null) : "Invalid state for writing to a buffer.";
        final ByteBuffer buffer = ByteBuffer.allocate(fRequiredBufferCapacity);
        buffer.putLong(fCreationTime);
        buffer.putInt(fMessageType.toInt());
        buffer.putInt(fNumPayloadBuffers);
        // asIntBuffer starts at position 16 and does not move this buffer's position. The bytes
        // after the sizes stay zero.
        buffer.asIntBuffer().put(fPayloadSizes);
        // The whole capacity, zero padding included, is the header sent.
        buffer.position(0).limit(buffer.capacity());
        return buffer;
    }
    
    // Assumes that it is called with a non-null buffer that may have been partially used for reading.
    // Note: Must make a safe copy of this buffer since the started buffer may later be
    // resized and we need to be able to extract header info from the old buffer.
    static ByteBuffer resizePartialHeaderIfNecessary(final ByteBuffer partialHeaderBuffer) throws InvalidHeaderDataException {
        // Parsing first validates the creation time, type and count. A bad header therefore throws
        // before any larger buffer is allocated. At least 16 bytes must have been read.
        final MessageAttributes attribs = MessageAttributes.buildFromMessageHeader(partialHeaderBuffer);
        if (partialHeaderBuffer.capacity() >= attribs.fRequiredBufferCapacity) {
            return partialHeaderBuffer;
        }
        final ByteBuffer bigHeaderBuffer = ByteBuffer.allocate(attribs.fRequiredBufferCapacity);
        Log.LOGGER.log(DistcompLevel.FOUR, "Adjusting incoming message header to capacity: " + attribs.fRequiredBufferCapacity);
        // The duplicate keeps the caller's position intact. Bytes from 0 up to the caller's
        // position are copied.
        final ByteBuffer localCopyOfPartialBuffer = partialHeaderBuffer.duplicate();
        localCopyOfPartialBuffer.flip();
        bigHeaderBuffer.put(localCopyOfPartialBuffer);
        bigHeaderBuffer.position(localCopyOfPartialBuffer.position());
        
        return bigHeaderBuffer;
    }
    
    // Builds creationTime, messageType, and numPayloadBuffers.  The payloadSizes are only built
    // if the header holds all numPayloadBuffers of them; otherwise they are left null.
    static MessageAttributes buildFromMessageHeader(final ByteBuffer header) throws InvalidHeaderDataException {
        final ByteBuffer headerCopy = header.duplicate();

        // Flipping the duplicate exposes only the bytes read so far and leaves the caller's buffer
        // ready to keep filling.
        headerCopy.flip(); // set limit to be position and position to 0.
        // Only an assertion. Callers check canBuildPartialAttributes first; otherwise the gets
        // throw BufferUnderflowException.
        assert ( headerCopy.remaining() >= BYTES_NEEDED_TO_EXTRACT_ATTRIBUTES);
        final long creationTime = headerCopy.getLong();
        final int messageType = headerCopy.getInt();
        final int numPayloadBuffers = headerCopy.getInt();
        // This must precede fromInt, which maps every unknown value to CONTROL_PLAIN_SERIAL.
        checkHeaderDataVaildity(creationTime, messageType, numPayloadBuffers);
        final MessageType type = MessageType.fromInt(messageType);

        // Cannot overflow: the count is at most 262128, so at most 1048512 bytes.
        final int payloadSizesBytesNeededToBuildAttribs = INT_BYTES * numPayloadBuffers;
        final int[] payloadSizes;
        // For example, 3 buffers need 12 more bytes. With only 20 bytes read, 4 remain, so the
        // sizes stay null.
        if (headerCopy.remaining() >= payloadSizesBytesNeededToBuildAttribs) {
            payloadSizes = new int[numPayloadBuffers];
            headerCopy.asIntBuffer().get(payloadSizes);
        } else {
            payloadSizes = null;
        }
        
        return new MessageAttributes(creationTime, type, numPayloadBuffers, payloadSizes);
    }
    
    private static void checkHeaderDataVaildity(final long creationTime,
                                                final int messageType,
                                                final int numPayloadBuffers) throws InvalidHeaderDataException {
        // Zero is accepted; only negative creation times are rejected.
        if (creationTime < 0) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Invalid header data, createdAt must be greater than 0: " + creationTime);
            throw new InvalidHeaderDataException();
        } else if (!MessageType.isVaildMessagePayloadFormatInt(messageType)) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Invalid header data, invalid message payload format: " + messageType);
            throw new InvalidHeaderDataException();
        } else if ((numPayloadBuffers <= 0) || (numPayloadBuffers > MAX_NUM_BUFFERS)) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Invalid header data, numBuffers must be greater than 0 and less than " + MAX_NUM_BUFFERS + ": " + numPayloadBuffers);
            throw new InvalidHeaderDataException();
        }
    }
    
    /**
     * payloadSizesBytes needs 1 to 262128 entries; otherwise the receiver rejects the header.
     */
    static ByteBuffer buildHeaderByteBuffer(final MessageType messageType, final int[] payloadSizesBytes) throws IOException {
        return new MessageAttributes(messageType, payloadSizesBytes).writeToBuffer();
    }
    
    // Determines whether enough header bytes have been read to extract creationTime, messageType, and the
    // number of payload buffers. This assumes the header was filled starting from position 0.
    static boolean canBuildPartialAttributes(final ByteBuffer header) {
        // Position counts bytes read only while the buffer is being filled, before any flip.
        return header.position() >= BYTES_NEEDED_TO_EXTRACT_ATTRIBUTES;
    }
}
