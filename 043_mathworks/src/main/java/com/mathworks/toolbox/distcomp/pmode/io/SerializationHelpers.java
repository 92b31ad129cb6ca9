package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Provides methods to convert PmodeSerializables to and from ByteBuffers.
 */
final class SerializationHelpers {
    /** The classes a message is read from: the JDK's, Jini's and the product's, and any exception it carries. */
    private static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.rejectUndecidedClass(ObjectInputFilter.merge(
            ObjectInputFilter.Config.createFilter("java.**;com.mathworks.**;net.jini.**"),
            ObjectInputFilter.allowFilter(Throwable.class::isAssignableFrom, ObjectInputFilter.Status.UNDECIDED)));

    /**
     * Serializes a PmodeSerializable to a ByteBufferHandle.
     * @param msg The PmodeSerializable to serialze
     * @param typeOfBuffer HEAP or DIRECT depending upon the type of buffer you
     * want
     * @return A ByteBufferHandle containing the info
     * @throws IOException if something goes wrong with serialization
     */
    static ByteBufferHandle serializeToByteBuffer(final PmodeSerializable msg,
            final BufferType typeOfBuffer) throws IOException {
        // Serialize into a byte array stream whose buffer can be accessed
        // directly, then wrap or copy it as requested.
        final BufAccessibleByteArrayOutputStream sbuf = new BufAccessibleByteArrayOutputStream();
        final ObjectOutputStream os1 = new ObjectOutputStream(sbuf);
        os1.writeObject(msg);
        os1.close(); // must close, else last bits won't be written
        ByteBufferHandle retVal;
        if (typeOfBuffer == BufferType.DIRECT) {
            retVal = ByteBufferHandle.allocateDirect(sbuf.size());
            retVal.get().put(sbuf.getBuf());
        } else {
            retVal = ByteBufferHandle.wrap(sbuf.getBuf());
        }
        retVal.get().position(0).limit(retVal.get().capacity());
        return retVal;
    }

    /**
     * Get the PmodeSerializable inside the ByteBufferHandle.
     * @param buf the ByteBufferHandle to de-serialize
     * @return an instance of PmodeSerializable contained in buf
     * @throws IOException if something goes wrong with de-serialization
     * @throws ClassNotFoundException if the class of the ByteBufferHandle could
     * not be found
     */
    static PmodeSerializable deserializeFromByteBuffer(final ByteBufferHandle buf)
            throws IOException, ClassNotFoundException {
        final ByteArrayInputStream inStream;
        if (buf.get().hasArray()) {
            inStream = new ByteArrayInputStream(buf.get().array());
        } else {
            // No accessible backing array, so copy the contents out
            final byte[] b2 = new byte[buf.get().capacity()];
            buf.get().get(b2);
            inStream = new ByteArrayInputStream(b2);
        }
        final ObjectInputStream is = new ObjectInputStream(inStream);
        is.setObjectInputFilter(MESSAGE_CLASSES);
        final PmodeSerializable deserializedMessage = (PmodeSerializable) is.readObject();
        buf.free(); // Cleans out no longer needed resources
        return deserializedMessage;
    }

    /**
     * Private lone ctor to prevent instantiation of this utility class.
     */
    private SerializationHelpers() {
    }
}
