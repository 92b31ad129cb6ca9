/*
 * Turns objects into bytes with Java serialization, and bytes into Base64 text via Commons Codec,
 * and back again. Any Exception during serialize or deserialize is rethrown as the unchecked
 * SerializationException.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

public class SerializationUtils {
    public static String encodeToString(byte[] data) {
        assert data != null;
        // Base64 output is plain ASCII, so reading it as UTF-8 here and writing it back in
        // decodeFromString round-trips byte for byte.
        return new String(Base64.encodeBase64(data), UTF8_CHARSET);
    }

    public static byte[] decodeFromString(String data) {
        assert data != null;
        return Base64.decodeBase64(data.getBytes(UTF8_CHARSET));
    }

    public static byte[] serialize(Object obj) {
        try {
            try (final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    final ObjectOutputStream objectStream = new ObjectOutputStream(stream)) {
                objectStream.writeObject(obj);
                // Flush and close push every buffered byte into the array before toByteArray reads
                // it.
                objectStream.flush();
                objectStream.close();
                return stream.toByteArray();
            }
        } catch (Exception e) {
            throw new SerializationException(e);
        }
    }

    public static Object deserialize(byte[] data) {
        try {
            try (final ByteArrayInputStream stream = new ByteArrayInputStream(data); final ObjectInputStream objectStream = new ObjectInputStream(stream)) {
                // Rebuilds whatever object the bytes describe; the caller must cast the result.
                return objectStream.readObject();
            }
        } catch (Exception e) {
            throw new SerializationException(e);
        }
    }

    public static class SerializationException extends RuntimeException {
        public SerializationException(Throwable e) {
            super(e);
        }
    }

    private SerializationUtils() {}

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
}
