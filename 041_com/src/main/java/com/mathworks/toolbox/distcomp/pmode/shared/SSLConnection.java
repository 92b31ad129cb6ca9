/*
 * Adapts an SSLSocketChannel to the Connection base class, passing each read, write, open check
 * and close to that wrapper. The read, write and close methods catch BufferOverflowException and
 * BufferUnderflowException, which are unchecked java.nio exceptions. They rethrow them as
 * IOException, with the original as the cause and this connection's toString in the message.
 * Callers therefore see those two failures through their normal IOException handling. It also
 * reports true for mustResumeIncompleteReads, where PlainConnection reports false.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.Reconnector;
import com.mathworks.toolbox.distcomp.util.securesocket.SSLSocketChannel;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.net.SocketException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;

/**
 * A Connection implementation where the client and server route their data through
 * encrypted sockets.
 */
public final class SSLConnection extends Connection {
    /**
     * The encrypting wrapper around the socket; the selectable channel is obtained from it rather
     * than stored separately here.
     */
    private final SSLSocketChannel fSSLSocketChannel;

    SSLConnection(final SSLSocketChannel sslSocketChannel,
                  final HandShakeResult handShakeResult,
                  final JoinInfo joinInfo,
                  final Reconnector reconnector) {
        super(handShakeResult, joinInfo, reconnector);
        fSSLSocketChannel = sslSocketChannel;

        // Disable Nagle's algorithm when the handshake says the connection should be reconnectable.
        if (handShakeResult.getShouldBeReconnectable()) {
            try {
                // As in PlainConnection, a failure is only logged, and construction goes on with
                // the default TCP settings.
                fSSLSocketChannel.setTcpNoDelay(true);
            } catch (SocketException e) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to set tcpNoDelay(true) for " +  fSSLSocketChannel +
                                                          ". This may result in decreased network performance.",
                                                          e);
            }
        }
    }

    @Override
    public SelectableChannel getSelectableChannel() {
        // Returns the channel that the wrapper exposes for selection. Readiness is watched on that
        // channel, while all data still goes through the wrapper's read and write.
        return fSSLSocketChannel.getSelectableChannel();
    }

    @Override
    public String toString() {
        return "SSLConnection{" +
               "fSSLSocketChannel=" + fSSLSocketChannel +
               ", fRemoteInstance=" + getRemoteInstance() +
               '}';
    }

    @Override
    public String getLogString() {
        return getClass().getSimpleName() + " on " +  fSSLSocketChannel + " to " + getRemoteInstance();
    }

    /**
     * Returns true, while PlainConnection returns false for the same query.
     */
    @Override
    public boolean mustResumeIncompleteReads() {
        return true;
    }

    /**
     * The message includes toString, giving for example "Buffer overflow while writing to
     * SSLConnection{fSSLSocketChannel=..., fRemoteInstance=...}", so the failing peer shows in
     * logs.
     */
    @Override
    public long write(final ByteBuffer[] srcs, final int offset, final int length) throws IOException {
        try {
            return fSSLSocketChannel.write(srcs, offset, length);
        } catch (BufferOverflowException e) {
            throw new IOException("Buffer overflow while writing to " + this, e);
        } catch (BufferUnderflowException e) {
            throw new IOException("Buffer underflow while writing to " + this, e);
        }
    }

    @Override
    public long write(final ByteBuffer[] srcs) throws IOException {
        try {
            return fSSLSocketChannel.write(srcs);
        } catch (BufferOverflowException e) {
            throw new IOException("Buffer overflow while writing to " + this, e);
        } catch (BufferUnderflowException e) {
            throw new IOException("Buffer underflow while writing to " + this, e);
        }
    }

    @Override
    public int write(final ByteBuffer src) throws IOException {
        try {
            return fSSLSocketChannel.write(src);
        } catch (BufferOverflowException e) {
            throw new IOException("Buffer overflow while writing to " + this, e);
        } catch (BufferUnderflowException e) {
            throw new IOException("Buffer underflow while writing to " + this, e);
        }
    }

    /**
     * Reads get the same translation with "reading from" in the message, so the text tells which
     * direction failed.
     */
    @Override
    public long read(final ByteBuffer[] dsts, final int offset, final int length) throws IOException {
        try {
            return fSSLSocketChannel.read(dsts, offset, length);
        } catch (BufferOverflowException e) {
            throw new IOException("Buffer overflow while reading from " + this, e);
        } catch (BufferUnderflowException e) {
            throw new IOException("Buffer underflow while reading from " + this, e);
        }
    }

    @Override
    public long read(final ByteBuffer[] dsts) throws IOException {
        try {
            return fSSLSocketChannel.read(dsts);
        } catch (BufferOverflowException e) {
            throw new IOException("Buffer overflow while reading from " + this, e);
        } catch (BufferUnderflowException e) {
            throw new IOException("Buffer underflow while reading from " + this, e);
        }
    }

    @Override
    public int read(final ByteBuffer dst) throws IOException {
        try {
            return fSSLSocketChannel.read(dst);
        } catch (BufferOverflowException e) {
            throw new IOException("Buffer overflow while reading from " + this, e);
        } catch (BufferUnderflowException e) {
            throw new IOException("Buffer underflow while reading from " + this, e);
        }
    }

    /**
     * Unlike the data methods, this passes the wrapper's result through with no exception
     * translation.
     */
    @Override
    public boolean isOpen() {
        return fSSLSocketChannel.isOpen();
    }

    /**
     * Close gets the same translation as reads and writes, with "closing" in the message.
     */
    @Override
    protected void closeSockets() throws IOException {
        try {
            fSSLSocketChannel.close();
        } catch (BufferOverflowException e) {
            throw new IOException("Buffer overflow while closing " + this, e);
        } catch (BufferUnderflowException e) {
            throw new IOException("Buffer underflow while closing " + this, e);
        }
    }
}
