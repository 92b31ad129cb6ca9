/*
 * Turns byte arrays into Base64 text (UTF-8) and back, as MatlabCustomInputFormat does to keep a
 * location table in a string configuration property. It also turns objects into bytes and back
 * with Java serialization. Any failure during serialization is rethrown as the unchecked
 * SerializationException.
 */
package com.mathworks.toolbox.shared.bigdata.hadoop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

public class SerializationUtils {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    private SerializationUtils() {}

    public static String encodeToString(final byte[] object)
    {
        // The null check runs only when assertions are enabled.
        assert(object != null);
        final byte[] base64Bytes = Base64.encodeBase64(object);

        return new String(base64Bytes, UTF8_CHARSET);
    }

    public static byte[] decodeFromString(final String objectAsBase64EncodedString) {
        assert(objectAsBase64EncodedString != null);
        final byte[] base64Bytes = objectAsBase64EncodedString.getBytes(UTF8_CHARSET);

        return Base64.decodeBase64(base64Bytes);
    }

    public static byte[] serialize(Object object) {
        // Serialize
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(object);
            oos.flush();
            // Closing here pushes all buffered object-stream data into baos before toByteArray
            // reads it; otherwise the bytes could be incomplete.
            oos.close();
            return baos.toByteArray();
        } catch (final Exception e) {
            // Checked failures, such as an object that is not Serializable, come back unchecked.
            throw new SerializationException(e);
        }
    }

    public static Object deserialize(final byte[]objectByteArray) {

        try (ByteArrayInputStream bais = new ByteArrayInputStream(objectByteArray);
             ObjectInputStream ois = new ObjectInputStream(bais)) {
            // Returns Object, so the caller must cast; a class that cannot be found is also
            // wrapped.
            return ois.readObject();
        } catch (final Exception e) {
            throw new SerializationException(e);
        }
    }

    public static class SerializationException extends RuntimeException {
        public SerializationException(Throwable cause) {
            super(cause);
        }
    }
}
