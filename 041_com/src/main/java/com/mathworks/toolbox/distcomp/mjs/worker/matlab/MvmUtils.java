/*
 * Converts objects to and from byte arrays with standard Java object serialization, using
 * in-memory streams that try-with-resources closes. Objects passed to serialize must be
 * Serializable, or writeObject throws NotSerializableException.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class MvmUtils {

    private MvmUtils() {
    }

    public static byte[] serialize(Object obj) throws IOException {
        try(final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final ObjectOutput output = new ObjectOutputStream(byteStream)) {
            output.writeObject(obj);
            return byteStream.toByteArray();
        }
    }

    /**
     * Reads only the first object in data; a class absent from the classpath raises
     * ClassNotFoundException, and truncated or non-serialized bytes raise an IOException.
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        try (final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
             final ObjectInput input = new ObjectInputStream(byteStream)) {
            return input.readObject();
        }
    }
}
