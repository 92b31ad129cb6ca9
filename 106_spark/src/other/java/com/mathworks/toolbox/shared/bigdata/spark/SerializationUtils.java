package com.mathworks.toolbox.shared.bigdata.spark;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

/**
 * This class implements methods to convert objects to and from String representation,
 * to be able to embed objects in other Strings and vice-versa.
 */
public class SerializationUtils {
    public static class SerializationException extends RuntimeException {
        public SerializationException(final Throwable cause) {
            super(cause);
        }
    }
    
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    
    public static String encodeToString(final byte[] data) {
        assert data != null;
        return new String(Base64.encodeBase64(data), UTF8_CHARSET);
    }
    
    public static byte[] decodeFromString(final String data) {
        assert data != null;
        return Base64.decodeBase64(data.getBytes(UTF8_CHARSET));
    }

    /**
     * This method serializes any Java Object and returns it as a
     * byte array.
     * This method wraps all exceptions in a SerializationException which
     * extends the RuntimeExceptionClass.
     * @param obj The Object to serialize.
     * @return A byte array representation of the input {@code obj}.
     */
    public static byte[] serialize( final Object obj ) {
        try {
            try (final ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
                try (final ObjectOutputStream objectStream = new ObjectOutputStream(stream)) {
                    objectStream.writeObject(obj);
                    objectStream.flush();
                    objectStream.close(); // Ensure stream is closed, so output can be read
                    return stream.toByteArray();
                }
            }
        } catch (final Exception e) {
            throw new SerializationException(e);
        }
    }

    /**
     * This method deserializes an Object from the specified byte array
     * using standard Java methods.
     * This method wraps all exceptions in a SerializationException.
     * @param data A byte array which is the serialized representation
     *             of the Object to deserialize.
     * @return The Object from the specified byte array
     *         using standard Java methods.
     */
    public static Object deserialize( final byte[] data ) {
        try {
            try (final ByteArrayInputStream stream = new ByteArrayInputStream(data)) {
                try (final ObjectInputStream objectStream = new ObjectInputStream(stream)) {
                    return objectStream.readObject();
                }
            }
        } catch (final Exception e) {
            throw new SerializationException(e);
        }
    }
    
    private SerializationUtils() {
    }
}
