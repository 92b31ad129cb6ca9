package com.mathworks.toolbox.parallel.mapreduce;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * A message on channel used by pairSocket by mapreduce functionality.  Messages can be one of type:
 * <dl>
 *   <dt> Type.CLOSE <dd> Connection close request.
 *   <dt> Type.KEY <dd> Delivery of key data.
 *   <dt> Type.VALUE <dd> Delivery of value data.
 * </dl>
 * 
 * Messages are wrapped in the following low level IPC headers:
 *
 * <pre>
 * 0        4                 End
 * [ Type ] [ Content Bytes ] 
 * </pre>
 * 
 * Sent messages are allowed to share the underlying ByteBuffer with the Sender provided the Sender
 * makes no further modifications to the ByteBuffer underlying the message until such time as the
 * KeyValueMessage instance is dropped.
 * 
 * It is not possible to modify instances of KeyValueMessage after they have been created.
 */
public final class KeyValueMessage {
	/** The field for the message type. */
	private final Type fType;

	/** The field for the message content. */
	private final ByteBuffer fContent;

	/** The raw message buffer including the header. */
	private final ByteBuffer fRawKeyValueMessage;

	/** The size of the whole header (i.e. the first part of the buffer). */
	private static final int SIZE_OF_HEADER = 4;


	/** Type of message. */
	public static enum Type {
		CLOSE(0), KEY(1), VALUE(2);

		private final int fValue;

		private final static Map<Integer, Type> lookup;

		static {
			lookup = new HashMap<Integer, KeyValueMessage.Type>();
			for (Type type : Type.values()) {
				lookup.put(type.getValue(), type);
			}
		}

		Type(final int value) {
			fValue = value;
		}

		/**
		 * Gets this type's code value.
		 * @return code value
		 */
		private int getValue() {
			return fValue;
		}

		private static Type forValue(final int value) {
			if (lookup.containsKey(value)) {
				return lookup.get(value);
			}
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Creates and returns a new CLOSE message.
	 * 
	 * @return Close message.
	 */
	public static KeyValueMessage createCloseMessage() {
		return new KeyValueMessage(Type.CLOSE, ByteBuffer.allocate(0));
	}

	/**
	 * Creates and returns a new KEY message.
	 * 
	 * @param content Content of the message.
	 * @return Key message.
	 */
	public static KeyValueMessage createKeyMessage(final ByteBuffer content) {
		return new KeyValueMessage(Type.KEY, content);
	}

	/**
	 * Creates and returns a new VALUE message.
	 * 
	 * @param content Content of the mesage.
	 * @return Value message.
	 */
	public static KeyValueMessage createValueMessage(final ByteBuffer content) {
		return new KeyValueMessage(Type.VALUE, content);
	}

	/**
	 * Checks whether this message is a CLOSE message.
	 * 
	 * @return <code>true</code> if this is a CLOSE message.
	 */
	public boolean isCloseMessage() {
		return fType == Type.CLOSE;
	}

	/**
	 * Checks whether this message is a KEY message.
	 * 
	 * @return <code>true</code> if this is a KEY message.
	 */
	public boolean isKeyMessage() {
		return fType == Type.KEY;
	}

	/**
	 * Checks whether this message is a VALUE message.
	 * 
	 * @return <code>true</code> if this is a VALUE message.
	 */
	public boolean isValueMessage() {
		return fType == Type.VALUE;
	}

	/**
	 * Gets the type of this message.
	 * 
	 * @return Type code.
	 */
	public Type getType() {
		return fType;
	}

	/**
	 * Gets the content of this message, which is shared with the receiver so if manipulating the
	 * ByteBuffer provided, copy it first.
	 * 
	 * @return Message content.
	 */
	public ByteBuffer getContent() {
		return fContent.duplicate();
	}

	/**
	 * Gets the raw Message ByteBuffer.
	 * @return Raw Message ByteBuffer.
	 */
	ByteBuffer toByteBuffer() {
		return fRawKeyValueMessage.duplicate();
	}

	/**
	 * Reads a KeyValueMessage from a ByteBuffer.
	 *
	 * @param byteBuffer ByteBuffer to read message from.
	 * @return A KeyValueMessage instance.
	 */
	public static KeyValueMessage readByteBuffer(final ByteBuffer byteBuffer) {
		return new KeyValueMessage(byteBuffer);
	}

	/**
	 * Constructor deserialization of KeyValueMessage received in ByteBuffer form.
	 * @param rawBuffer Byte buffer containing serialized message.
	 */
	public KeyValueMessage(final ByteBuffer rawBuffer) {
		assert rawBuffer != null;
		fRawKeyValueMessage = rawBuffer.slice();
		fType = Type.forValue(fRawKeyValueMessage.getInt());
		fContent = fRawKeyValueMessage.slice();
		fRawKeyValueMessage.rewind();
	}

	/**
	 * Constructor for KeyValueMessage to be sent.
	 * @param type Type - taken as-is - not checked for validity.
	 * @param content Content ByteBuffer.
	 */
	public KeyValueMessage(final Type type, final ByteBuffer content) {
		assert type != null;
		assert content != null;
		fType = type;
		final ByteBuffer contentCopy = content.duplicate();
		fRawKeyValueMessage = ByteBuffer.allocate(contentCopy.remaining() + SIZE_OF_HEADER);
		fRawKeyValueMessage.putInt(fType.getValue()).put(contentCopy);
		fRawKeyValueMessage.position(SIZE_OF_HEADER);
		fContent = fRawKeyValueMessage.slice();
		fRawKeyValueMessage.rewind();
	}

	
	/**
	 * Converts the given ByteBuffer into a byte array.
	 * 
	 * @param bb ByteBuffer to convert.
	 * @return Byte array.
	 */
	@SuppressWarnings("unused")
	private static byte[] convertToByteArray(ByteBuffer bb) {
		byte[] ba = new byte[bb.remaining()];
		bb.get(ba);
		return ba;
	}


}
