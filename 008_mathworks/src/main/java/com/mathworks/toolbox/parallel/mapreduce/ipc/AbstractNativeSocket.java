package com.mathworks.toolbox.parallel.mapreduce.ipc;

import com.mathworks.toolbox.parallel.mapreduce.Endpoint;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * An abstract native-specific socket.
 */
public abstract class AbstractNativeSocket
    implements ISocket
{

    /** If the native library for using sockets has been initialized. */
    private static boolean sInitialized = false;

    /**
     * Initialize the native library for using sockets.
     */
    public static synchronized void initializeNativeLibrary()
    {
        // The check and the load run under the class lock, so concurrent first callers load the
        // library only once per class.
        if (!sInitialized) {
            System.loadLibrary("nativepairsocket");
            sInitialized = true;
        }
    }

    /** The handle for the socket. */
    private int fSocketHandle = -1;
    /** The default time in milliseconds to wait for a send or receive. */
    public static final long DEFAULT_TIMEOUT_IN_MILLISECONDS = 1000;
    /** The timeout value for setting send or receive timeouts to be infinite. */
    public static final long INFINITE_TIMEOUT = -1;
    /** The default maximum receive size for this socket. */
    private static final long DEFAULT_MAX_RECV_SIZE_IN_BYTES = -1;

    /**
     * Creates a new instance of this class.
     * @param socketType The type of the underlying socket, from a limited
     * specified list.
     * @throws IOException If the socket cannot be created.
     */
    protected AbstractNativeSocket(final String socketType)
        throws IOException
    {
        // The library has to be loaded before the first native call below, which happens in
        // nativeCreate.
        initializeNativeLibrary();
        // The handle has to be assigned before the setters below, because they pass it to native
        // code.
        fSocketHandle = nativeCreate(socketType);
        setSendTimeout(DEFAULT_TIMEOUT_IN_MILLISECONDS);
        setRecvTimeout(DEFAULT_TIMEOUT_IN_MILLISECONDS);
        // The default of -1 sets no limit on received message size.
        setMaxRecvSize(DEFAULT_MAX_RECV_SIZE_IN_BYTES);
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void bind(final Endpoint endpoint)
        throws IOException
    {
        // The endpoint's string form is used as the native address. Binding is serialized with
        // every other synchronized call on this handle.
        nativeBind(fSocketHandle, endpoint.toString(), endpoint.getBaseFolderAsString());
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void connect(final Endpoint endpoint)
        throws IOException
    {
        // As with bind, the address is the endpoint's string form together with its base folder.
        nativeConnect(fSocketHandle, endpoint.toString(), endpoint.getBaseFolderAsString());
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void close()
        throws IOException
    {
        // A handle of -1 marks the socket as closed, so calling close again does nothing. The
        // finalizer depends on this.
        if (!isClosed()) {
            nativeClose(fSocketHandle);
            fSocketHandle = -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized boolean isClosed()
    {
        return fSocketHandle == -1;
    }

    /**
     * {@inheritDoc} The use of INFINITE_TIMEOUT as a specific timeout value
     * provides a facility to block indefinitely. Passing 0 as the timeout value
     * will not block the thread but rather return immediately if data is not
     * currently available.
     */
    public synchronized ByteBuffer recv(final long timeout, final TimeUnit unit)
        throws IOException
    {
        // With a zero timeout the stored receive timeout is left unchanged, and nativeRecv is
        // asked not to wait.
        if (timeout != 0) {
            setRecvTimeout(unit.toMillis(timeout));
        }
        // For a positive timeout, unit.toMillis truncates toward zero; for example, 500
        // microseconds becomes 0 ms. Negative values stay negative; for example, -1 seconds
        // becomes -1000 ms, which still means infinite.
        final byte[] bytes =
            nativeRecv(fSocketHandle, timeout != 0);

        // A null from native code means no message, and callers receive null rather than an empty
        // buffer.
        return bytes == null ? null : ByteBuffer.wrap(bytes);
    }

    /**
     * {@inheritDoc} The use of INFINITE_TIMEOUT as a specific timeout value
     * provides a facility to block indefinitely. Passing 0 as the timeout value
     * will not block the thread but rather return immediately if data cannot
     * currently be sent. Also note that since sending messages is non-blocking
     * unless the system buffer is full, passing 0 as the timeout value can be
     * used for a check as to whether the system buffer is full.
     */
    public synchronized boolean send(final ByteBuffer buffer,
                                     final long timeout,
                                     final TimeUnit unit)
        throws IOException
    {
        // Unlike recv, a zero timeout is stored here as well, and it makes the send return at
        // once.
        setSendTimeout(unit.toMillis(timeout));

        byte[] bytes = null;
        // Direct and read-only buffers report no accessible array, so they always take the copying
        // path below.
        if (buffer.hasArray()) {
            final byte[] array = buffer.array();
            // Equality holds only when position and array offset are 0 and limit equals the array
            // length, so the whole array is the message. Example: for a 10-byte array at position
            // 2, remaining is 8, so the bytes are copied. On this path the buffer's position is
            // not advanced.
            if (array.length == buffer.remaining()) {
                bytes = array;
            }
        }
        if (bytes == null) {
            bytes = new byte[buffer.remaining()];
            // The copy consumes the buffer: afterwards its position equals its limit.
            buffer.get(bytes);
        }

        return nativeSend(fSocketHandle, bytes);
    }

    /**
     * Sets the timeout on the socket for how long to wait for a send.
     * @param timeout Timeout in milliseconds. A negative timeout can be used to
     * indicate an infinite timeout.
     * @throws IOException If timeout cannot be set on the socket.
     */
    private void setSendTimeout(final long timeout)
        throws IOException
    {
        // The check runs only with assertions enabled; otherwise the int cast keeps only the low
        // 32 bits. Example: a timeout of one day, 86,400,000 ms, fits in an int.
        assert timeout < Integer.MAX_VALUE;
        nativeSetSendTimeout(fSocketHandle, (int) timeout);
    }

    /**
     * Sets the timeout on the socket for how long to wait for a receive.
     * @param timeout Timeout in milliseconds. A negative timeout can be used to
     * indicate an infinite timeout.
     * @throws IOException If timeout cannot be set on the socket.
     */
    private void setRecvTimeout(final long timeout)
        throws IOException
    {
        // The same int narrowing applies as for the send timeout.
        assert timeout < Integer.MAX_VALUE;
        nativeSetRecvTimeout(fSocketHandle, (int) timeout);
    }

    /**
     * Sets the maximum size that can be received from a socket.
     * @param size The size in bytes. A negative value can be used to indicate
     * infinite size.
     * @throws IOException If the size cannot be set.
     */
    private void setMaxRecvSize(final long size)
        throws IOException
    {
        // Negative sizes such as the default -1 pass through the cast unchanged.
        assert size < Integer.MAX_VALUE;
        nativeSetMaxRecvSize(fSocketHandle, (int) size);
    }

    /**
     * Sets the timeout on the socket for how long to wait between resending
     * requests in the event that no reply has been received. Only applicable
     * for the REQ socket.
     * @param timeout Timeout in milliseconds.
     * @throws IOException If timeout cannot be set on the socket.
     */
    protected void doSetResendTimeout(final long timeout)
        throws IOException
    {
        // Not synchronized, unlike the other setters; the handle is read without the lock.
        assert timeout < Integer.MAX_VALUE;
        nativeSetResendTimeout(fSocketHandle, (int) timeout);
    }

    /**
     * Ensures resources are cleaned up on finalization.
     */
    @Override
    protected void finalize()
        throws Throwable
    {
        try {
            // close is idempotent, so this is harmless when the socket was already closed. The
            // finally block still runs the superclass finalizer if close throws.
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Create the native socket.
     * @param socketType
     * @return The socket handle.
     */
    private static native int nativeCreate(final String socketType);

    /**
     * Make the native calls to close the socket.
     * @param socketHandle
     */
    private static native void nativeClose(final int socketHandle);

    /**
     * Makes the native calls to set the socket timeout.
     * @param socketHandle
     * @param timeout
     */
    private static native void nativeSetSendTimeout(final int socketHandle,
                                                    final int timeout);

    /**
     * Makes the native calls to set the socket timeout.
     * @param socketHandle
     * @param timeout
     */
    private static native void nativeSetRecvTimeout(final int socketHandle,
                                                    final int timeout);

    /**
     * Makes the native calls to set the allowed size.
     * @param socketHandle
     * @param size
     */
    private static native void
        nativeSetMaxRecvSize(final int socketHandle,
                             final int size);

    /**
     * Makes the native calls to bind the socket.
     * @param socketHandle
     * @param address
     * @param baseFolder
     */
    private static native void nativeBind(final int socketHandle,
                                          final String address,
                                          final String baseFolder);

    /**
     * Makes the native calls to connect the socket.
     * @param socketHandle
     * @param address
     * @param baseFolder
     */
    private static native void
        nativeConnect(final int socketHandle,
                      final String address,
                      final String baseFolder);

    /**
     * Make the native calls to send data on the socket.
     * @param socketHandle
     * @param bytes The data to send.
     * @return If the data was sent.
     */
    private static native boolean nativeSend(final int socketHandle,
                                             final byte[] bytes);

    /**
     * Make the native calls to receive data from the socket.
     * @param socketHandle
     * @param hasTimeout If the receive should time-out, false will return a
     * result immediately.
     * @return The received data.
     */
    private static native byte[] nativeRecv(final int socketHandle,
                                            final boolean hasTimeout);

    /**
     * Make the native calls to set the re-send timeout for the socket.
     * @param socketHandle
     * @param timeout
     */
    private static native void
        nativeSetResendTimeout(final int socketHandle, final int timeout);

    /**
     * An exception thrown when an address is already in use.
     */
    public static class AddressInUseException
        extends IOException
    {
        /**
         * Only a message is kept; there is no cause.
         */
        public AddressInUseException(final String message)
        {
            super(message);
        }
    }

    /**
     * An exception thrown for other input/output failures of the native socket.
     */
    public static class OtherIOException
        extends IOException
    {
        /**
         * Only a message is kept; there is no cause.
         */
        public OtherIOException(final String message)
        {
            super(message);
        }
    }
}
