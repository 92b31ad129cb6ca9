package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.EnumUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

/**
 * Contains static methods that deal with messages and their individual parts.
 */
final class Messages {
    /**
     * The number of bytes for the header, <b>including</b> timestamp.
     */
    private static final int HEADER_SIZE = 80;

    /**
     * Creates a HeaderPayload which is suitable for receiving a message. It's
     * payload buffers are null.
     * @return an empty HeaderPayload
     */
    public static HeaderPayload createHeaderPayloadForReceive() {
        ByteBufferHandle hHeader = ByteBufferHandle.allocate(HEADER_SIZE);
        // We expect to read at least HEADER_SIZE bytes. This is run on the
        // event loop so it's a good thing that header size is not large!!
        hHeader.get().position(0).limit(hHeader.get().capacity());
        return new DefaultHeaderPayload(hHeader);
    }

    /**
     * Configures a partially filled HeaderPayload for reception, it assumes
     * that its header has been completely read into the header buffer. This
     * results in the setting of payload buffers of the appropriate size in the
     * payload buffers area. Hence, you may then choose to read() on the payload
     * buffer handles array of this HeaderPayload.
     * @param hdrpayld A HeaderPayload whose header is completely received (i.e.
     * a HeaderPayload whose isHeaderCompletelyTransmitted() is true)
     */
    public static void configurePayload(final HeaderPayload hdrpayld) {
        assert (hdrpayld.isHeaderCompletelyTransmitted()) : "Illegal attempt to configure payload";

        final int[] headerInfo = readHeaderInfo(hdrpayld.getHeaderMessage());
        final MessageType msgType = EnumUtils.ordinalToEnum(MessageType.class, headerInfo[0]);
        switch (msgType) {
        case PLAIN_SERIAL:
            configurePlainSerial(hdrpayld, headerInfo);
            break;
        case BUFFER_ATTACHED:
            configureBufTransf(hdrpayld, headerInfo);
            break;
        default:
        }
    }

    /**
     * Interpret the info in a completely transmitted message, and ultimately
     * returns it as a PmodeSerializable.
     * @param payload A message whose header and payload are completely
     * received.
     * @return PmodeSerializable embedded within the payload
     * @throws IOException if problem encountered during de-serialization
     * @throws ClassNotFoundException could not find the class if message header
     * contained information regarding object being PmodeSerializable
     */
    public static PmodeSerializable interpretCompletedMessage(final HeaderPayload payload)
            throws IOException, ClassNotFoundException {
        assert (payload.isHeaderCompletelyTransmitted()) :
                "Illegal attempt to interpret message when header not transmitted: " +
                payload.getHeaderMessage();
        assert (payload.isPayloadCompletelyTransmitted()) : "Illegal attempt to interpret message when payload not transmitted";
        // Get object
        final ByteBufferHandle[] messages = payload.getPayloadMessages();
        assert (messages.length > 0) : "Currently, cannot handle 0 payloads - no concept of header-only message";

        messages[0].get().flip();
        final PmodeSerializable retVal = SerializationHelpers
            .deserializeFromByteBuffer(messages[0]);
        if (retVal instanceof BufferTransferrable) {
            // The remaining payload buffers belong to the BufferTransferrable
            final BufferTransferrable bt = (BufferTransferrable) retVal;
            final ByteBufferHandle[] otherBufs = new ByteBufferHandle[messages.length - 1];
            for (int ii = 0; ii < (messages.length - 1); ++ii) {
                final ByteBufferHandle bufhandle = messages[ii + 1];
                bufhandle.get().rewind();
                otherBufs[ii] = bufhandle;
            }
            bt.setByteBuffers(otherBufs);
        } else {
            assert (messages.length == 1) : "Unhandled ByteBufferHandles!";
        }
        return retVal;
    }

    /**
     * Creates a HeaderPayload for the purpose of sending a message (i.e.
     * PmodeSerializable).
     * @param msg PmodeSerializable to convert to a HeaderPayload
     * @return A HeaderPayload ready for sending
     * @throws IOException if problem serializing the message
     */
    public static HeaderPayload createHeaderPayloadForSend(final PmodeSerializable msg)
            throws IOException {
        // Serialize the PmodeSerializable into a HEAP buffer; any attached
        // buffers are picked up from the BufferTransferrable separately.
        // Then build the header accordingly.
        if (msg instanceof BufferTransferrable) {
            return createHeaderPayloadForSendBT((BufferTransferrable) msg);
        } else {
            return createHeaderPayloadForSendDefault(msg);
        }
    }

    private static ByteBufferHandle buildHeader(final Integer[] values) {
        final ByteBufferHandle phHeader = ByteBufferHandle.allocate(HEADER_SIZE);
        // Put the timestamp
        phHeader.get().putLong(System.currentTimeMillis());
        // Header is just well-known info, all in terms of integers
        for (final Integer e : values) {
            phHeader.get().putInt(e);
        }
        phHeader.get().position(0).limit(phHeader.get().capacity());
        return phHeader;
    }

    private static HeaderPayload createHeaderPayloadForSendDefault(final PmodeSerializable msg)
            throws IOException {
        final ByteBufferHandle phBoss = SerializationHelpers.serializeToByteBuffer(msg,
                BufferType.HEAP);

        final ByteBufferHandle phHeader = buildHeader(new Integer[] {
            MessageType.PLAIN_SERIAL.ordinal(), 1, phBoss.get().capacity() });

        return new DefaultHeaderPayload(phHeader, new ByteBufferHandle[] { phBoss });
    }

    private static HeaderPayload createHeaderPayloadForSendBT(final BufferTransferrable msg)
            throws IOException {
        final ByteBufferHandle phBoss = SerializationHelpers.serializeToByteBuffer(msg,
                BufferType.HEAP);
        final ByteBufferHandle[] toAttach = msg.getByteBuffers();
        final Vector<ByteBufferHandle> payloadHandles = new Vector<ByteBufferHandle>();
        final Vector<Integer> headerInfo = new Vector<Integer>();
        headerInfo.addElement(MessageType.BUFFER_ATTACHED.ordinal());
        headerInfo.addElement(1 + toAttach.length); // 1 is for boss
        headerInfo.addElement(phBoss.get().capacity());
        payloadHandles.addElement(phBoss);
        for (final ByteBufferHandle buffer : toAttach) {
            final ByteBufferHandle newphdl = buffer.duplicate();
            payloadHandles.addElement(newphdl);
            headerInfo.addElement(newphdl.get().capacity());
        }
        final ByteBufferHandle phHeader = buildHeader(headerInfo
            .toArray(new Integer[headerInfo.size()]));

        final ByteBufferHandle[] bhh =
            payloadHandles.toArray(new ByteBufferHandle[payloadHandles.size()]);
        return new DefaultHeaderPayload(phHeader, bhh);
    }

    private static int[] readHeaderInfo(final ByteBufferHandle phHeader) {
        final ByteBufferHandle phHeaderDup = phHeader.duplicate();
        phHeaderDup.get().position(0);
        final long timeMillis = phHeaderDup.get().getLong();
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Received message latency: " +
                (System.currentTimeMillis() - timeMillis));
        final ByteBuffer bb = phHeaderDup.get();
        final IntBuffer ib = bb.asIntBuffer();
        final int[] retVal = new int[ib.capacity()];
        ib.get(retVal);
        phHeaderDup.free();
        return retVal;
    }

    private static void configurePlainSerial(final HeaderPayload hdrpayld,
            final int[] headerInfo) {
        final int numOfBuffers = headerInfo[1];
        final int payloadSize = headerInfo[2];
        assert (1 == numOfBuffers) : "Expected only 1 buffer for plain old PmodeSerializable";

        ByteBufferHandle phPayload;
        // Large payloads are received into a direct buffer.
        if (payloadSize > 102400) {
            phPayload = ByteBufferHandle.allocateDirect(payloadSize);
        } else {
            phPayload = ByteBufferHandle.allocate(payloadSize);
        }

        phPayload.get().position(0).limit(payloadSize); // limit must be set explicitly
        hdrpayld.setPayloadMessages(new ByteBufferHandle[] { phPayload });

        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                "Configured for PmodeSerializable expecting " + payloadSize);

    }

    private static void configureBufTransf(final HeaderPayload hdrpayld, final int[] headerInfo) {
        final int numOfBuffers = headerInfo[1];
        final ByteBufferHandle[] bufs = new ByteBufferHandle[numOfBuffers];
        int ix = 2;
        for (int ii = 0; ii < numOfBuffers; ++ii) {
            final int capacity = headerInfo[ix++];
            if (ii == 0) {
                bufs[ii] = ByteBufferHandle.allocate(capacity);
            } else {
                bufs[ii] = ByteBufferHandle.allocateDirect(capacity);
            }
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                    "Configured for BufferTransferrable, buffer " + ii + " expecting " + capacity);
        }
        hdrpayld.setPayloadMessages(bufs);
    }

    /**
     * Private lone ctor to prevent instantiation of this utility class.
     */
    private Messages() {
    }
}
