package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.pctutil.EnumUtils;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.IntBuffer;
import java.util.Vector;

/**
 * Class containing utility operations for input and output messages in PMode.
 */
final class Messages {
    /**
     * Enumeration for message types.
     */
    private enum MessageType {
        PLAIN_SERIAL,
        BUFFER_ATTACHED
    }
    
    private enum BufferType {
        DIRECT,
        HEAP
    }
    
    private Messages() {
        // Non-instantiable class
    }
    
    /**
     * Create a HeaderMessage ready to start reading from a socket channel
     */
    static HeaderPayload createHeaderPayloadForReceive() {
        final ByteBufferHandle header = ByteBufferHandle.allocate(80);
        header.get().position(0).limit(header.get().capacity());
        
        return new DefaultHeaderPayload(header);
    }

    /**
     * Configure this with the payload buffers, after the header has been transmitted.
     */
    static void configurePayload(final HeaderPayload hPayload) {
        assert hPayload.isHeaderCompletelyTransmitted() : "Illegal attempt to configure payload";
        
        final int[] values = readHeaderInfo(hPayload.getHeaderMessage());
        final MessageType type = EnumUtils.ordinalToEnum(MessageType.class, values[0]);
        
        switch (type) {
        case PLAIN_SERIAL :
            configurePlainSerial(hPayload, values);
            break;
        case BUFFER_ATTACHED :
            configureBufTransf(hPayload, values);
        }
    }

    static PmodeSerializable interpretCompletedMessage(final HeaderPayload hPayload) throws IOException, ClassNotFoundException {
        assert hPayload.isHeaderCompletelyTransmitted() : 
            "Illegal attempt to interpret message when header not transmitted: " + hPayload.getHeaderMessage();
        assert hPayload.isPayloadCompletelyTransmitted() : "Illegal attempt to interpret message when payload not transmitted";
        
        final ByteBufferHandle[] bufs = hPayload.getPayloadMessages();
        assert bufs.length > 0 : "Currently, cannot handle 0 payloads - no concept of header-only message";
        
        bufs[0].get().flip();
        final PmodeSerializable output = SerializationHelpers.deserializeFromByteBuffer(bufs[0]);

        if (output instanceof BufferTransferrable) {
            //
            // Set additional buffers in appropraite class
            //
            final BufferTransferrable bt = (BufferTransferrable) output;
            ByteBufferHandle[] tBufs = new ByteBufferHandle[bufs.length - 1];
            
            for (int i = 0; i < (bufs.length - 1); i++) {
                final ByteBufferHandle buf = bufs[i + 1];
                buf.get().rewind();
                tBufs[i] = buf;
            }
            
            bt.setByteBuffers(tBufs);
        } else {
            assert bufs.length == 1 : "Unhandled ByteBufferHandles!";
        }

        return output;
    }

    static HeaderPayload createHeaderPayloadForSend(final PmodeSerializable obj) throws IOException {
        if (obj instanceof BufferTransferrable) {
            return createHeaderPayloadForSendBT(obj);
        } else {
            return createHeaderPayloadForSendDefault(obj);
        }
    }

    /**
     * ByteBuffer header has the very first 8B for writing the current time in
     * millis since epoch in order to allow for receiver to calculate latency.
     * After that follow integer values that encode the type, number of payloads,
     * and the size of each payload.
     *
     * The ByteBuffer for the header is returned in readable mode (position 0, etc), and
     * with the remaining() values set to the BB's capacity.
     */
    private static ByteBufferHandle buildHeader(final Integer[] headerValues) {
        //
        // The header has a fixed size of 80B
        //
        final ByteBufferHandle header = ByteBufferHandle.allocate(80);
        
        header.get().putLong(System.currentTimeMillis());
        for (final Integer v : headerValues) {
            header.get().putInt(v);
        }
        
        header.get().position(0).limit(header.get().capacity());
        
        return header;
    }

    private static HeaderPayload createHeaderPayloadForSendDefault(final PmodeSerializable obj) throws IOException {
        //
        // Serialize into a heap ByteBuffer, returned in readable state.
        //
        final ByteBufferHandle pBuf = SerializationHelpers.serializeToByteBuffer(obj, BufferType.HEAP);
        
        //
        // Create header buffer and put header information in.
        //
        final ByteBufferHandle header = buildHeader(new Integer[]{
            MessageType.PLAIN_SERIAL.ordinal(),
            1,
            pBuf.get().capacity(),
        });
        return new DefaultHeaderPayload(header, new ByteBufferHandle[]{pBuf});
    }

    private static HeaderPayload createHeaderPayloadForSendBT(final PmodeSerializable obj) throws IOException {
        //
        // Serialize into a heap ByteBuffer, returned in readable state.
        //
        final ByteBufferHandle pBuf = SerializationHelpers.serializeToByteBuffer(obj, BufferType.HEAP);
        final ByteBufferHandle[] bufs = ((BufferTransferrable) obj).getByteBuffers();
        
        final Vector<ByteBufferHandle> mBufs = new Vector<ByteBufferHandle>();
        
        final Vector<Integer> headerValues = new Vector<Integer>();
        headerValues.addElement(MessageType.BUFFER_ATTACHED.ordinal());
        headerValues.addElement(1 + bufs.length);
        headerValues.addElement(pBuf.get().capacity());
        mBufs.addElement(pBuf);
        
        for (final ByteBufferHandle bb : bufs) {
            final ByteBufferHandle duplicate = bb.duplicate();
            
            mBufs.addElement(duplicate);
            headerValues.addElement(duplicate.get().capacity());
        }
        
        final ByteBufferHandle header = buildHeader(headerValues.toArray(new Integer[headerValues.size()]));
        
        return new DefaultHeaderPayload(header, mBufs.toArray(new ByteBufferHandle[mBufs.size()]));
    }

    /**
     * Read the header info from a fully populated ByteBuffer on the receive side.
     * Reads through a duplicate of the given buffer. This method
     * throws no checked exceptions.
     */
    private static int[] readHeaderInfo(final ByteBufferHandle header) {
        final ByteBufferHandle duplicate = header.duplicate();
        //
        // The very first 8 bytes hold the send time
        //
        duplicate.get().position(0);
        final long mTime = duplicate.get().getLong();
        Log.LOGGER.log(DistcompLevel.SIX, "Received message latency: " + (System.currentTimeMillis() - mTime));
        
        final IntBuffer iView = duplicate.get().asIntBuffer();
        
        final int[] values = new int[iView.capacity()];
        iView.get(values);
        
        duplicate.free();
        
        return values;
    }
    
    private static void configurePlainSerial(final HeaderPayload hPayload, final int[] values) {
        final int nBufs = values[1];
        final int bufSize = values[2];
        
        assert nBufs == 1 : "Expected only 1 buffer for plain old PmodeSerializable";

        //
        // Payloads above 100KB are received into a direct buffer,
        // smaller ones on the heap.
        //
        ByteBufferHandle[] bufs;
        ByteBufferHandle buf;
        
        if (bufSize > 102400) {
            buf = ByteBufferHandle.allocateDirect(bufSize);
        } else {
            buf = ByteBufferHandle.allocate(bufSize);
        }
        
        buf.get().position(0).limit(bufSize);
        bufs = new ByteBufferHandle[]{buf};

        hPayload.setPayloadMessages(bufs);
        Log.LOGGER.log(DistcompLevel.FIVE, "Configured for PmodeSerializable expecting " + bufSize);
    }

    private static void configureBufTransf(final HeaderPayload hPayload, final int[] values) {
        final int nBufs = values[1];

        //
        // Below is main buffers
        //
        ByteBufferHandle[] bufs = new ByteBufferHandle[nBufs];
        ByteBufferHandle buf;
        
        int iVal = 2;
        for (int i = 0; i < nBufs; i++) {
            final int bufSize = values[iVal++];
            
            if (i == 0) {
                //On Heap
                buf = ByteBufferHandle.allocate(bufSize);
            } else {
                buf = ByteBufferHandle.allocateDirect(bufSize);
            }
            
            bufs[i] = buf;
            Log.LOGGER.log(DistcompLevel.FIVE, "Configured for BufferTransferable, buffer " + i + " expecting " + bufSize);
        }
        
        hPayload.setPayloadMessages(bufs);
    }

    /**
     * Helper class allowing for on-heap and off-heap serialization in a way that
     * lends itself for being transmitted in a TCP connection.
     */
    private static final class SerializationHelpers {
        /** The classes a message is read from: the JDK's, Jini's and the product's, and any exception it carries. */
        private static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.rejectUndecidedClass(ObjectInputFilter.merge(
                ObjectInputFilter.Config.createFilter("java.**;com.mathworks.**;net.jini.**"),
                ObjectInputFilter.allowFilter(Throwable.class::isAssignableFrom, ObjectInputFilter.Status.UNDECIDED)));

        /**
         * Serialize the object to a ByteBuffer, either wrapping the heap byte
         * array or copied into a direct buffer.
         *
         * Returned ByteBuffer is in readable state (get() calls should be used, has
         * correct position and limit).
         */
        static ByteBufferHandle serializeToByteBuffer(final PmodeSerializable obj, final BufferType type) throws IOException {
            // The object is first serialized to a heap byte array, which is then
            // either wrapped or copied to off-heap memory.
            final BufAccessibleByteArrayOutputStream baos = new BufAccessibleByteArrayOutputStream();
            try {
                try (final ObjectOutputStream oos = new ObjectOutputStream(baos)) {
                    oos.writeObject(obj);
                }
            } catch (final NotSerializableException e) {
                Log.LOGGER.log(DistcompLevel.ONE, "Non-serializable message: " + obj + " of class: " + obj.getClass(), e);
                throw e;
            }
            final ByteBufferHandle b;
            if (type == BufferType.DIRECT) {
                b = ByteBufferHandle.allocateDirect(baos.size());
                b.get().put(baos.getBuf());
            } else {
                b = ByteBufferHandle.wrap(baos.getBuf());
            }
            b.get().position(0).limit(b.get().capacity());
            
            return b;
        }
        
        static PmodeSerializable deserializeFromByteBuffer(final ByteBufferHandle bb) throws IOException, ClassNotFoundException {
            final ByteArrayInputStream bais;
            
            if (bb.get().hasArray()) {
                bais = new ByteArrayInputStream(bb.get().array());
            } else {
                // if direct will have to copy
                final byte[] internalArray = new byte[bb.get().capacity()];
                bb.get().get(internalArray);
                
                bais = new ByteArrayInputStream(internalArray);
            }
            
            final PmodeSerializable obj;
            try (final ObjectInputStream ois = new ObjectInputStream(bais)) {
                ois.setObjectInputFilter(MESSAGE_CLASSES);
                obj = (PmodeSerializable) ois.readObject();
            }
            bb.free();
            return obj;
        }
    }
    
    private static final class BufAccessibleByteArrayOutputStream extends ByteArrayOutputStream {
        byte[] getBuf() {
            return buf;
        }
    }

    /**
     * Holds the header buffer and the payload buffers of a single message.
     */
    private static final class DefaultHeaderPayload implements HeaderPayload {
        private static final ByteBufferHandle[] EMPTY_PAYLOAD = {};
        
        private ByteBufferHandle fHeaderBuf;
        private ByteBufferHandle[] fPayloadBufs;
        private ByteBufferHandle[] fAllBufs;
        private boolean fGotAllBufs;

        DefaultHeaderPayload(final ByteBufferHandle hBuf, final ByteBufferHandle[] pBufs) {
            fHeaderBuf = hBuf;
            fPayloadBufs = pBufs;
            iBuildAllBufs();
        }

        /**
         * Provide no payload buffers, and do not try to buildl allBufs. This c-tor handles the case of
         * creating a header payload for receive, where such buffers are provided later via setPayloadMessages.
         */
        DefaultHeaderPayload(final ByteBufferHandle hBuf) {
            this(hBuf, EMPTY_PAYLOAD);
            
            fAllBufs = null;
            fGotAllBufs = false;
        }

        @Override
        public ByteBufferHandle getHeaderMessage() {
            return fHeaderBuf;
        }
        
        @Override
        public boolean isHeaderCompletelyTransmitted() {
            return !fHeaderBuf.get().hasRemaining();
        }
                
        @Override
        public ByteBufferHandle[] getAllMessages() {
            assert fGotAllBufs : "Must have all buffers available to return them";
            
            return fAllBufs;
        }
        
        @Override
        public ByteBufferHandle[] getPayloadMessages() {
            return fPayloadBufs;
        }
        
        @Override
        public void setPayloadMessages(final ByteBufferHandle[] payloads) {
            fPayloadBufs = payloads;
            iBuildAllBufs();
        }
        
        private void iBuildAllBufs() {
            fAllBufs = new ByteBufferHandle[1 + fPayloadBufs.length];
            fAllBufs[0] = fHeaderBuf;
            int i = 1;
            for (final ByteBufferHandle pBuf : fPayloadBufs) {
                fAllBufs[i++] = pBuf;
            }
            fGotAllBufs = true;
        }
        
        @Override
        public boolean isPayloadCompletelyTransmitted() {
            for (final ByteBufferHandle buf : fPayloadBufs) {
                if (buf.get().hasRemaining()) {
                    Log.LOGGER.log(DistcompLevel.SIX, "Remaining data for " + buf);
                    return false;
                }
            }
            
            return true;
        }
        
        private int getKBytes(final BufferType type) {
            long kSize = 0;
            
            final boolean wantDirect = type == BufferType.DIRECT;
            // Each buffer's size is rounded down to whole KB separately
            kSize += ((fHeaderBuf.get().isDirect() == wantDirect) ? fHeaderBuf.get().capacity() : 0L) / 1024L;
            for (final ByteBufferHandle buf : fPayloadBufs) {
                kSize += ((buf.get().isDirect() == wantDirect) ? buf.get().capacity() : 0L) / 1024L;
            }
            
            assert(kSize <= Integer.MAX_VALUE);
            
            return (int) kSize;
        }
        
        @Override
        public int heapKBytes() {
            return getKBytes(BufferType.HEAP);
        }
        
        @Override
        public int directKBytes() {
            return getKBytes(BufferType.DIRECT);
        }
                
        @Override
        public long totalBytes() {
            long total = 0;
            
            total += fHeaderBuf.get().capacity();
            
            for (final ByteBufferHandle pBuffer : fPayloadBufs) {
                total += pBuffer.get().capacity(); 
            }
            
            return total;
        }
    }
}
