/*
 * Converts a Hadoop Configuration to a Base64 text string and back, so it can travel as a plain
 * string argument to MATLAB functions. serializeConfiguration writes the configuration through
 * Configuration.write into a buffer and encodes the bytes. deserializeConfiguration decodes the
 * string and reads it into a new Configuration with readFields.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.DataInputBuffer;
import org.apache.hadoop.io.DataOutputBuffer;

public class SerializationUtils {
    private static Base64                      sConverter   = new Base64();
    private static Charset                     sUtf8Charset = Charset.forName("UTF-8");
    

    public static String serializeConfiguration(Configuration configuration) throws IOException {
        DataOutputBuffer dataOutputBuffer = new DataOutputBuffer();
        configuration.write(dataOutputBuffer);
        return encodeToString(dataOutputBuffer.getData());
    }

    public static Configuration deserializeConfiguration(String serializedConfiguration)
        throws IOException {
        
        // The string must come from encodeToString; the decoded bytes must be exactly what
        // Configuration.write produced.
        byte[] data = decodeFromString(serializedConfiguration);
        
        DataInputBuffer dataInputBuffer = new DataInputBuffer();
        dataInputBuffer.reset(data, data.length);

        Configuration configuration = new Configuration();
        configuration.readFields(dataInputBuffer);
        return configuration;
    }

    public static String encodeToString(byte[] data) {
        assert(data != null);
        // The static commons-codec encodeBase64 produces unchunked output, so the string has no
        // line breaks, and its ASCII bytes convert to UTF-8 unchanged.
        return new String(sConverter.encodeBase64(data), sUtf8Charset);
    }

    public static byte[] decodeFromString(String data) {
        assert(data != null);
        return sConverter.decodeBase64(data.getBytes(sUtf8Charset));
    }

    private SerializationUtils() {
    }
}
