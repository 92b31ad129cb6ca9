/*
 * Receives a stream of KEY, VALUE and CLOSE messages from a connected endpoint, one per call. Each
 * nextKeyOrValue call stores the received content as the current key or value and records its
 * type, and a CLOSE ends the stream. After a true return, callers check isLastMessageAKey or
 * isLastMessageAValue to learn which getter holds fresh data.
 */
package com.mathworks.toolbox.parallel.mapreduce;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public final class KeyValuesProxySource implements Closeable {


	/* Underlying NN_PAIR socket. */
	private final KeyValueSocket fKeyValueSocket = new KeyValueSocket();

	/** Current key. */
	private ByteBuffer fCurrentKey = null;

	/** Current value. */
	private ByteBuffer fCurrentValue = null;

	/** Last message type received. */
	private KeyValueMessage.Type fLastMessageType;

	/** Whether a close message has been received. */
	private boolean fFinished = false;


	public KeyValuesProxySource(Endpoint source) throws IOException, InterruptedException {
		fKeyValueSocket.connect(source);
	}


	/**
	 * Returns false both after CLOSE and when the timeout passes with no message, so callers use
	 * isFinished to tell the two cases apart.
	 */
	public boolean nextKeyOrValue(final long timeout, final TimeUnit timeUnit) throws IOException {
		if (fFinished) {
			return false;
		}
		final KeyValueMessage message = fKeyValueSocket.recv(timeout, timeUnit);
		if (message == null) {
			return false;
		}
		fLastMessageType = message.getType();
		switch (message.getType()) {
			case CLOSE:
				fFinished = true;
				break;
			case KEY:
				// Key and value are kept separately, so after a VALUE message the current key
				// still holds the last key received.
				fCurrentKey = message.getContent();
				break;
			case VALUE:
				fCurrentValue = message.getContent();
				break;
			default:
				throw new IllegalStateException();
		}
		fLastMessageType = message.getType();
		return true;
	}


	public boolean isFinished() {
		return fFinished;
	}

	public boolean isLastMessageAKey() {
		return fLastMessageType == KeyValueMessage.Type.KEY;
	}


	public boolean isLastMessageAValue() {
		return fLastMessageType == KeyValueMessage.Type.VALUE;
	}


	public ByteBuffer getCurrentKey() {
		return fCurrentKey;
	}


	public ByteBuffer getCurrentValue() {
		return fCurrentValue;
	}


	public byte[] getCurrentKeyAsByteArray() {
		return fCurrentKey != null ? convertToByteArray(fCurrentKey) : null;
	}


	public byte[] getCurrentValueAsByteArray() {
		return fCurrentValue != null ? convertToByteArray(fCurrentValue) : null;
	}


	@Override
	public void close() throws IOException {
		fCurrentKey = null;
		fCurrentValue = null;
		fKeyValueSocket.close();
	}


	/**
	 * Converts the given ByteBuffer into a byte array.
	 * 
	 * @param bb ByteBuffer to convert.
	 * @return Byte array.
	 */
	private static byte[] convertToByteArray(final ByteBuffer bb) {
		// Works on a rewound duplicate, so the stored buffer's position is untouched and repeated
		// calls return the whole content; for example, a three-byte value always yields three
		// bytes.
		ByteBuffer duplicate = bb.duplicate();
		duplicate.rewind();
		byte[] ba = new byte[duplicate.remaining()];
		duplicate.get(ba);
		return ba;
	}


}
