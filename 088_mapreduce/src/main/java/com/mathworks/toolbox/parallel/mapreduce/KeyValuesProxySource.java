package com.mathworks.toolbox.parallel.mapreduce;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * A KeyValuesProxySource encapsulates a KeyValueMessage consumer that receives
 * key and value messages from a connected socket.
 * 
 * 
 */
public final class KeyValuesProxySource implements Closeable {
    /**
     * The socket is created during field initialization, before the constructor body runs. The
     * native library therefore has to be loaded before any instance is built.
     */
    private final KeyValueSocket fKeyValueSocket = new KeyValueSocket();
    private ByteBuffer fCurrentKey = null;
    private ByteBuffer fCurrentValue = null;
    /**
     * Null until the first message arrives, so both isLastMessageA methods return false before
     * then.
     */
    private KeyValueMessage.Type fLastMessageType;
    private boolean fFinished = false;

    /**
     * Constructor.
     * 
     * @param endpoint
     *            Used to connect to, and receive messages from.
     * @throws IOException
     * @throws InterruptedException
     */
    public KeyValuesProxySource(final Endpoint endpoint) throws IOException,
            InterruptedException {
        fKeyValueSocket.connect(endpoint);
    }

    /**
     * Receive a KeyValueMessage from the underlying socket. If the message is
     * of type KeyValueMessage.Type.KEY the method returns true and sets the
     * current key, if it is of type KeyValueMessage.Type.VALUE it will set the
     * current value. The method returns false if no message was received in
     * timeout or if this instance is already finished. If the
     * KeyValueMessage.Type.CLOSE message was received this instance is marked
     * as finished.
     * 
     * @param timeout
     *            A non-negative timeout.
     * @param timeUnit
     *            The units of time represented in timeout.
     * @return True if a message was received, false if not.
     * @throws IOException
     */
    public boolean nextKeyOrValue(final long timeout, final TimeUnit timeUnit)
            throws IOException {
        // Once CLOSE has been seen, the socket is never read again.
        if (fFinished) {
            return false;
        }

        // Receive the next message (if any)
        final KeyValueMessage message = fKeyValueSocket.recv(timeout, timeUnit);

        // On a timeout the key, the value and the last message type all keep their previous
        // values.
        if (message == null) {
            return false;
        }

        // Check the message
        fLastMessageType = message.getType();

        switch (message.getType()) {
        case CLOSE:
            fFinished = true;

        // Keys and values are stored separately. A KEY message leaves the current value as it was,
        // and a VALUE message leaves the current key as it was.
        case KEY:
            fCurrentKey = message.getContent();
            break;

        case VALUE:
            fCurrentValue = message.getContent();
            break;

        // Any other message type is treated as a protocol violation, not skipped.
        default:
            throw new IllegalStateException();
        }
        
        fLastMessageType = message.getType();

        return true;
    }

    /**
     * @return True if the KeyValueMessage.Type.CLOSE message was received.
     */
    public boolean isFinished() {
        return fFinished;
    }

    /**
     * @return True if the last message type is
     *         KeyValueMessage.Type.KEY.
     */
    public boolean isLastMessageAKey() {
        return (fLastMessageType == KeyValueMessage.Type.KEY);
    }

    /**
     * @return True if the last message type is 
     *          KeyValueMessage.Type.VALUE.
     */
    public boolean isLastMessageAValue() {
        return (fLastMessageType == KeyValueMessage.Type.VALUE);
    }

    /**
     * @return The current key, possibly null.
     */
    public ByteBuffer getCurrentKey() {
        return fCurrentKey;
    }

    /**
     * @return The current value, possibly null.
     */
    public ByteBuffer getCurrentValue() {
        return fCurrentValue;
    }

    /**
     * @return The current key as a byte array, null if the current key is null.
     */
    public byte[] getCurrentKeyAsByteArray() {
        return (fCurrentKey != null) ? convertToByteArray(fCurrentKey) : null;
    }

    /**
     * @return The current value as a byte array, null if the current value is
     *         null.
     */
    public byte[] getCurrentValueAsByteArray() {
        return (fCurrentValue != null) ? convertToByteArray(fCurrentValue) : null;
    }

    @Override
    public void close() throws IOException {
        // fFinished and fLastMessageType are not reset, so isFinished and the isLastMessageA
        // methods still report the last state.
        fCurrentKey = null;
        fCurrentValue = null;

        fKeyValueSocket.close();
    }

    // Utility method to convert a ByteBuffer into a byte array. Note that this
    // method duplicates buffer so that the position of buffer is unaltered,
    // sparing the client from restoring the position when finished reading
    // from the buffer.
    private static byte[] convertToByteArray(final ByteBuffer buffer) {
        // The duplicate shares content with the original but has its own position, so the buffer
        // returned by the getters is not moved.
        final ByteBuffer duplicate = buffer.duplicate();

        // Always copies from index 0 to the limit, whatever the position is. For example, position
        // 3 and limit 10 give a 10-byte array.
        duplicate.rewind();

        final byte[] array = new byte[duplicate.remaining()];

        duplicate.get(array);

        return array;
    }
}
