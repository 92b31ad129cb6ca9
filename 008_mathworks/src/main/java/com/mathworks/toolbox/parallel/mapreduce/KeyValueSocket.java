/*
 * Wraps a PairSocket so callers exchange KeyValueMessage objects instead of raw buffers. send
 * passes the message's header-plus-content buffer down, and recv parses a received buffer back
 * into a message. Every IOException from the underlying socket is replaced by one of the two
 * nested exception types, keeping only its message text.
 */
package com.mathworks.toolbox.parallel.mapreduce;

import com.mathworks.toolbox.parallel.mapreduce.ipc.AbstractNativeSocket;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * A bidirectional exclusively-paired (1:1) communications socket supporting keys and values.
 */
public final class KeyValueSocket implements Closeable {


	/** Underlying socket. */
	private final PairSocket fSocket = new PairSocket();


	public KeyValueSocket() throws IOException {
		// Do nothing.
	}


	public void bind(Endpoint endpoint) throws IOException {
		try {
			fSocket.bind(endpoint);
		} catch (IOException ex) {
			throw translateException(ex);
		}
	}


	public void connect(Endpoint endpoint) throws IOException {
		try {
			fSocket.connect(endpoint);
		} catch (IOException ex) {
			throw translateException(ex);
		}
	}


	@Override
	public void close() throws IOException {
		try {
			fSocket.close();
		} catch (IOException ex) {
			throw translateException(ex);
		}
	}

	public boolean isClosed() {
		return fSocket.isClosed();
	}

	public KeyValueMessage recv(final long timeout, final TimeUnit timeUnit) throws IOException {
		try {
			ByteBuffer receivedBuffer = fSocket.recv(timeout, timeUnit);
			// A null buffer means nothing arrived before the timeout, and the caller sees null.
			return receivedBuffer == null ? null : new KeyValueMessage(receivedBuffer);
		} catch (IOException ex) {
			throw translateException(ex);
		}
	}


	public boolean send(KeyValueMessage message, final long timeout, final TimeUnit timeUnit)
		throws IOException
	{
		try {
			return fSocket.send(message.toByteBuffer(), timeout, timeUnit);
		} catch (IOException ex) {
			throw translateException(ex);
		}
	}


	/**
	 * Sends a CLOSE message with empty content.
	 */
	public boolean sendClose(final long timeout, final TimeUnit timeUnit) throws IOException {
		return send(KeyValueMessage.createCloseMessage(), timeout, timeUnit);
	}


	/**
	 * Rethrows the nested exception inside a try so the catch order classifies it: address-in-use
	 * first, any other IOException second. It returns rather than throws, so each caller writes
	 * "throw translateException(ex)" and the method visibly exits.
	 */
	private IOException translateException(IOException nested) throws IOException {
		try {
			throw nested;
		} catch (AbstractNativeSocket.AddressInUseException ex) {
			return new AddressInUseException(ex.getMessage());
		} catch (IOException ex) {
			return new OtherIOException(ex.getMessage());
		}
	}


	public static class AddressInUseException extends IOException {
		public AddressInUseException(String msg) {
			super(msg);
		}
	}


	public static class OtherIOException extends IOException {
		public OtherIOException(String msg) {
			super(msg);
		}
	}


}
