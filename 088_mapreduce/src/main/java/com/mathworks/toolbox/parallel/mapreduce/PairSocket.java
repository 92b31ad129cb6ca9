package com.mathworks.toolbox.parallel.mapreduce;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * A pair socket connects and binds to other PairSockets such that a pair simply
 * sends and receives messages over a dedicated, bidirectional connection. recv
 * and send support a timeout value. Messages are stored in ByteBuffer objects.
 * 
 */
public final class PairSocket implements Closeable {
    public static class AddressInUseException extends IOException {
        public AddressInUseException(final String message) {
            super(message);
        }
    }

    public static class OtherIOException extends IOException {
        public OtherIOException(final String message) {
            super(message);
        }
    }

    
    /**
     * Ensure that the native code has been loaded.
     */
    public static synchronized void initializeNativeLibrary() {
        // The flag and the synchronized static method together make sure the library is loaded
        // only once, even when several threads call this.
        if (!initialized) {
            // This must run before the first PairSocket is constructed, because the constructor
            // calls native methods directly.
            System.loadLibrary("nativepairsocket");

            initialized = true;
        }
    }

    private static boolean initialized = false;

    /**
     * -1 is the closed sentinel. isClosed and close both rely on it.
     */
    private int fSocketHandle = -1;

    /**
     * The default timeout to use for send and recv when the client attempts to
     * send or receive a message and does not specify the timeout.
     */
    public static final int DEFAULT_TIMEOUT_IN_MILLISECONDS = 1000;

    /**
     * An infinite timeout, in milliseconds.
     */
    public static final int INFINITE_TIMEOUT = -1;
    
    /**
     * Constructor.
     * 
     * @throws IOException
     */
    public PairSocket() throws IOException {
        // Both timeouts start at 1000 ms. A recv with timeout 0 keeps whatever receive timeout was
        // set last.
        fSocketHandle = nativeCreate();

        // Set default send/receive timeouts
        setSendTimeout(PairSocket.DEFAULT_TIMEOUT_IN_MILLISECONDS);
        setRecvTimeout(PairSocket.DEFAULT_TIMEOUT_IN_MILLISECONDS);
    }

    /**
     * Bind the socket to endpoint.
     * 
     * @param endpoint
     *            Non-null; bind endpoint.
     * @throws IOException - Thrown if the socket fails to bind.
     */
    public synchronized void bind(final Endpoint endpoint) throws IOException {
        nativeBind(fSocketHandle, endpoint.toString());
    }

    /**
     * Connect the socket to endpoint.
     * 
     * @param endpoint
     *            Non-null; connect endpoint.
     * @throws IOException - Thrown if the socket fails to connect.
     */
    public synchronized void connect(final Endpoint endpoint) throws IOException {
        nativeConnect(fSocketHandle, endpoint.toString());
    }

    /**
     * Close the underlying socket so that no further messages can be sent or received.
     * @throws IOException - Should only be thrown if something has gone very wrong inside
     * the native code.
     */
    @Override
    public synchronized void close() throws IOException {
        if (!isClosed()) {
            nativeClose(fSocketHandle);

            // Resetting the handle makes a second close, including the one from finalize, a no-op.
            fSocketHandle = -1;
        }
    }

    /**
     * @return True if and only if the underlying socket has been closed.
     */
    public synchronized boolean isClosed() {
        return (fSocketHandle == -1);
    }

    /**
     * Attempt to receive a message within the given timeout, stored in a
     * ByteBuffer. The method blocks this thread up to timeout.
     * 
     * @param timeout    A non-negative timeout.
     * @param timeUnit    The units of time represented in timeout.
     * @return            ByteBuffer; null if no message received within timeout.
     * @throws IOException
     */
    public synchronized ByteBuffer recv(final long timeout,
            final TimeUnit timeUnit) throws IOException {
        // If a timeout is supplied, use it
        if (timeout != 0) {
            // A zero timeout leaves the stored receive timeout unchanged and tells the native call
            // not to use a timeout.
            setRecvTimeout(timeUnit.toMillis(timeout));
        }

        // recv, send, bind and close share the instance lock, so a blocked recv holds off every
        // other call on this socket until it returns.
        final byte[] bytes = nativeRecv(fSocketHandle, (timeout != 0));

        return (bytes == null) ? null : ByteBuffer.wrap(bytes);
    }

    /**
     * Send a message, stored in a ByteBuffer, within the given timeout. The
     * method blocks this thread up to timeout.
     * 
     * @param buffer    Message to send.
     * @param timeout    A non-negative timeout.
     * @param timeUnit    The units of time represented in timeout.
     * @return            True if message sent, false otherwise.
     * @throws IOException
     */
    public synchronized boolean send(final ByteBuffer buffer,
            final long timeout, final TimeUnit timeUnit) throws IOException {
        // Unlike recv, the send timeout is always set, even when the timeout is zero.
        setSendTimeout(timeUnit.toMillis(timeout));

        byte[] bytes = null;

        if (buffer.hasArray()) {
            final byte[] array = buffer.array();

            // Remaining can equal the backing array's length only when the buffer covers that
            // whole array from position 0 to its end. In that case the array is sent without
            // copying and the buffer's position does not move.
            if (array.length == buffer.remaining()) {
                bytes = array;
            }
        }

        if (bytes == null) {
            bytes = new byte[buffer.remaining()];

            // This path consumes the buffer: its position advances to the limit.
            buffer.get(bytes);
        }

        return nativeSend(fSocketHandle, bytes);
    }

    /*
     * Set socket send timeout, in milliseconds.
     */
    private void setSendTimeout(final long timeoutInMilliseconds)
            throws IOException {
        // The int cast below keeps only the low 32 bits. For example, 30 days is 2,592,000,000 ms,
        // which is larger than Integer.MAX_VALUE (2,147,483,647). INFINITE_TIMEOUT (-1) passes the
        // assertion.
        assert timeoutInMilliseconds < Integer.MAX_VALUE;

        nativeSetSendTimeout(fSocketHandle, (int) timeoutInMilliseconds);
    }

    /*
     * Set socket receive timeout, in milliseconds.
     */
    private void setRecvTimeout(final long timeoutInMilliseconds)
            throws IOException {
        assert timeoutInMilliseconds < Integer.MAX_VALUE;

        nativeSetRecvTimeout(fSocketHandle, (int) timeoutInMilliseconds);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // This releases the native handle of a socket that was never closed explicitly.
            // Because close is idempotent, an earlier explicit close is harmless here.
            close();
        } finally {
            super.finalize();
        }
    }

    private static native int nativeCreate();

    private static native void nativeClose(int handle);

    private static native void nativeSetSendTimeout(int handle,
            int timeoutInMilliseconds);

    private static native void nativeSetRecvTimeout(int handle,
            int timeoutInMilliseconds);

    private static native void nativeBind(int handle, final String endPoint);

    private static native void nativeConnect(int handle, final String endPoint);

    private static native boolean nativeSend(int handle, final byte[] buffer);

    private static native byte[] nativeRecv(int handle, boolean useTimeout);
}
