package com.mathworks.toolbox.parallel.hadoop;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.DataInputBuffer;
import org.apache.hadoop.io.DataOutputBuffer;

/**
 * Class with utility methods.
 */
public class SerializationUtils {

    /**
     * Serialize configuration into a Base64 encoded string.
     *
     * @param config Configuration to serialize
     * @return Serialized as a Base64-encoded string.
     * @throws IOException
     */
    public static String serializeConfiguration(final Configuration config) throws IOException {
        final DataOutputBuffer serializedConfiguration = new DataOutputBuffer();
        // Uses Configuration's Writable form, which deserializeConfiguration reads back with
        // readFields.
        config.write(serializedConfiguration);
        return encodeToString(serializedConfiguration.getData());
    }

    /**
     * Deserializes a Configuration serialized using {@link #serializeConfiguration}.
     *
     * @param encodedConfiguration - A Base64 encoded serialized configuration.
     * @return Deserialized Configuration
     * @throws IOException
     */
    public static Configuration deserializeConfiguration(final String encodedConfiguration) throws IOException {
        final byte[] serializedConfiguration = decodeFromString(encodedConfiguration);
        final DataInputBuffer in = new DataInputBuffer();
        in.reset(serializedConfiguration, serializedConfiguration.length);
        // Starts from a new Configuration, then reads in the serialized entries.
        final Configuration configuration = new Configuration();
        configuration.readFields(in);
        return configuration;
    }

    /**
     * Encode these bytes to a ASCII-UTF8 base64 String.
     *
     * @param value Bytes to encode.
     * @return base64 encoded value in a string.
     */
    public static String encodeToString(final byte[] value) {
        assert value != null;
        // Base64 output is pure ASCII, so decoding it as UTF-8 gives an identical string.
        return new String(sConverter.encodeBase64(value), sUtf8Charset);
    }

    /**
     * Decode a base64 encoded value into bytes.
     *
     * @param base64String String representation of encoded base64 value.
     * @return decoded value as array of bytes.
     */
    public static byte[] decodeFromString(final String base64String) {
        assert base64String != null;
        // The reverse of encodeToString, encoding the text as UTF-8 before decoding the Base64.
        return sConverter.decodeBase64(base64String.getBytes(sUtf8Charset));
    }

    /**
     * Only static helpers, so no instances are created.
     */
    private SerializationUtils() { }

    private static Base64 sConverter = new Base64();
    private static Charset sUtf8Charset = Charset.forName("UTF-8"); // $NON-NLS-1$
}
