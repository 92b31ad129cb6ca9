/*
 * Adapts a plain java.nio SocketChannel to the Connection base class. The base class is built from
 * the handshake result, join info and reconnector, while the channel itself is kept here. Every
 * read, write, open check and close is passed straight to that one channel with no extra handling,
 * so its byte counts and exceptions reach callers unchanged.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.Reconnector;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

/**
 * A Connection implementation where the client and server route their data through
 * unencrypted sockets.
 */
public final class PlainConnection extends Connection {
    /**
     * The only transport of this connection; getSelectableChannel hands out this same object, so
     * callers that select on it and callers that read from it use one channel.
     */
    private final SocketChannel fSocketChannel;

    public PlainConnection(SocketChannel socketChannel,
                           HandShakeResult handShakeResult,
                           JoinInfo joinInfo,
                           Reconnector reconnector) {
        super(handShakeResult, joinInfo, reconnector);
        fSocketChannel = socketChannel;

        // Disable Nagle's algorithm when the handshake says the connection should be reconnectable.
        if (handShakeResult.getShouldBeReconnectable()) {
            // A failure to set the option is only logged, so construction still succeeds and the
            // connection runs with the socket's default TCP settings.
            try {
                fSocketChannel.socket().setTcpNoDelay(true);
            } catch (SocketException e) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to set tcpNoDelay(true) for " +  fSocketChannel +
                                                         ". This may result in decreased network performance.",
                                                         e);
            }
        }
    }

    @Override
    public SelectableChannel getSelectableChannel() {
        return fSocketChannel;
    }

    @Override
    public String toString() {
        return "PlainConnection{" +
               "fSocketChannel=" + fSocketChannel +
               ", fRemoteInstance=" + getRemoteInstance() +
               '}';
    }

    /**
     * Returns SocketChannel.read's count as is, including -1 at end of stream and 0 when a
     * non-blocking channel has no bytes ready.
     */
    @Override
    public int read(ByteBuffer dst) throws IOException {
        return fSocketChannel.read(dst);
    }

    @Override
    public long read(ByteBuffer[] dsts, int offset, int length) throws IOException {
        return fSocketChannel.read(dsts, offset, length);
    }

    @Override
    public long read(ByteBuffer[] dsts) throws IOException {
        return fSocketChannel.read(dsts);
    }

    @Override
    public long write(ByteBuffer[] srcs, int offset, int length) throws IOException {
        return fSocketChannel.write(srcs, offset, length);
    }

    @Override
    public long write(ByteBuffer[] srcs) throws IOException {
        return fSocketChannel.write(srcs);
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        return fSocketChannel.write(src);
    }

    @Override
    public boolean isOpen() {
        return fSocketChannel.isOpen();
    }

    /**
     * Closes the single underlying channel; closing a SocketChannel also closes its socket.
     */
    @Override
    protected void closeSockets() throws IOException {
        fSocketChannel.close();
    }

    @Override
    public String getLogString() {
        return getClass().getSimpleName() + " on " +  fSocketChannel + " to " + getRemoteInstance();
    }

    /**
     * Returns false, while SSLConnection returns true for the same query.
     */
    @Override
    public boolean mustResumeIncompleteReads() {
        return false;
    }
}
