/*
 * Converts objects to bytes and back with Java serialization, and bytes to Base64 text and back.
 * Serialization failures are rethrown unchecked as InternalException.
 */
package com.mathworks.toolbox.parallel.mapreduce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

public class SerializationUtils {
	
	
	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	
	
	public static String encodeToString(final byte[] serializedBytes) {
		assert serializedBytes != null;
		// Base64 output is ASCII, so reading it as UTF-8 gives the same characters that
		// decodeFromString turns back into bytes.
		return new String(Base64.encodeBase64(serializedBytes), UTF8_CHARSET);
	}
	
	
	public static byte[] decodeFromString(final String serializedString) {
		assert serializedString != null;
		return Base64.decodeBase64(serializedString.getBytes(UTF8_CHARSET));
	}
	
	
	public static byte[] serialize(final Object object) {
		try {
			try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
				try (final ObjectOutputStream objectOutputStream =
					new ObjectOutputStream(byteArrayOutputStream))
				{
					objectOutputStream.writeObject(object);
					objectOutputStream.flush();
					// Closing before toByteArray pushes any buffered object data into the byte
					// array, and the try-with-resources closes the stream again afterwards.
					objectOutputStream.close();
					return byteArrayOutputStream.toByteArray();
				}
			}
		} catch (Exception ex) {
			throw new InternalException(ex);
		}
	}
	
	
	public static Object deserialize(final byte[] bytes) {
		try {
			try (final ByteArrayInputStream byteArrayInputStream =
				new ByteArrayInputStream(bytes))
			{
				try (final ObjectInputStream objectInputStream =
					new ObjectInputStream(byteArrayInputStream))
				{
					// Callers must cast the result, and a missing class or malformed bytes surface
					// as InternalException.
					return objectInputStream.readObject();
				}
			}
		} catch (Exception ex) {
			throw new InternalException(ex);
		}
	}
	

	// Not instantiatable
	private SerializationUtils() {
	}
	
	
}
