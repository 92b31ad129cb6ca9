package com.mathworks.toolbox.parallel.mapreduce.ipc;

import com.mathworks.toolbox.parallel.mapreduce.Endpoint;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * An interface to a generic interprocess socket.
 */
public interface ISocket
    extends Closeable
{
    /**
     * Binds to a remote endpoint. Allows the socket to accept messages from
     * remote sockets.
     * @param endpoint The remote endpoint to bind to.
     * @throws IOException If this cannot be done.
     */
    void bind(final Endpoint endpoint)
        throws IOException;

    /**
     * Connects to a remote endpoint. The socket will attempt to send messages
     * to a remote socket.
     * @param endpoint The remote endpoint to connect to.
     * @throws IOException If this cannot be done.
     */
    void connect(final Endpoint endpoint)
        throws IOException;

    /**
     * {@inheritDoc}
     */
    void close()
        throws IOException;

    /**
     *
     * @return If the socket has been closed.
     */
    boolean isClosed();

    /**
     * Receives a message on the socket. Attempts to receive the next message on
     * the socket's queue. If no messages are available, the thread will block
     * until a message is available or the timeout has occurred.
     * @param timeout Time to wait for a message.
     * @param unit The unit of the time value.
     * @return The message as bytes.
     * @throws IOException If there is an error receiving the message.
     */
    ByteBuffer recv(final long timeout, final TimeUnit unit)
        throws IOException;

    /**
     * Sends a message on the socket. Copies the message and passes it to the
     * underlying socket to send.
     * @param msg The message to send.
     * @param timeout Time to wait for the message to be sent.
     * @param unit The unit of the time value.
     * @return If a message was sent.
     * @throws IOException If there is an error sending the message.
     */
    boolean send(final ByteBuffer msg,
                 final long timeout,
                 final TimeUnit unit)
        throws IOException;
}
