/*
 * Sends key/value pairs to a connected endpoint. The write methods only queue a KEY message then a
 * VALUE message, flush drains the queue over the socket, and commit appends a CLOSE message,
 * flushes it and waits for the peer's CLOSE reply. Each step can time out and be retried by
 * calling it again, because the queue and the two flags keep the progress made so far.
 */
package com.mathworks.toolbox.parallel.mapreduce;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public final class KeyValueProxySink implements Closeable {

	/* Underlying NN_PAIR socket. */
	private final KeyValueSocket fKeyValueSocket = new KeyValueSocket();

	/** Pending messages. */
	private final Queue<KeyValueMessage> fQueue = new ConcurrentLinkedQueue<KeyValueMessage>();

	/** Whether a close request has been sent. */
	private boolean fCloseRequestSent = false;

	/** Whether a close response has been received. */
	private boolean fCloseResponseReceived = false;


	public KeyValueProxySink(Endpoint destination) throws IOException {
		fKeyValueSocket.connect(destination);
	}


	public void write(ByteBuffer key, ByteBuffer value) throws IOException {
		assert ! fKeyValueSocket.isClosed();
		// The lock keeps each pair's KEY and VALUE messages adjacent when several threads write at
		// once.
		synchronized (fQueue) {
			fQueue.add(KeyValueMessage.createKeyMessage(key));
			fQueue.add(KeyValueMessage.createValueMessage(value));
		}
		
	}


	public void write(byte[] key, byte[] value) throws IOException {
		write(ByteBuffer.wrap(key), ByteBuffer.wrap(value));
	}


	public void write(byte[][] keys, byte[][] values) throws IOException {
		if (keys.length != values.length) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < keys.length; i++) {
			write(keys[i], values[i]);
		}
	}


	public boolean flush(long timeout, TimeUnit timeUnit) throws IOException {
		KeyValueMessage message;
		while (! fQueue.isEmpty()) {
			// Peek before sending and poll only after success, so a timed-out message stays at the
			// head and is resent by the next flush.
			message = fQueue.peek();
			if (! fKeyValueSocket.send(message, timeout, timeUnit)) {
				return false;
			}
			fQueue.poll();
		}
		return true;
	}


	public boolean commit(long timeout, TimeUnit timeUnit) throws IOException {
		if (fKeyValueSocket.isClosed()) {
			return true;
		}
		// These flags make commit resumable: a repeated call after a timeout neither queues a
		// second CLOSE nor waits again for a reply already received.
		if (! fCloseRequestSent) {
			synchronized (fQueue) {
				fQueue.add(KeyValueMessage.createCloseMessage());
			}
			fCloseRequestSent = true;
		}
		if (! fCloseResponseReceived) {
			if (! flush(timeout, timeUnit)) {
				return false;
			}
			KeyValueMessage closeResponse = fKeyValueSocket.recv(timeout, timeUnit);
			if (closeResponse == null) {
				return false;
			}
			assert closeResponse.isCloseMessage();
			fCloseResponseReceived = true;
		}
		return true;
	}


	@Override
	public void close() throws IOException {
		fKeyValueSocket.close();
	}


}
