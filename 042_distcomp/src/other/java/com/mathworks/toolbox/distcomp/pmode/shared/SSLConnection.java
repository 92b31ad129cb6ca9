/*
 * Adapts an SSLSocketChannel to the Connection type. Reads, writes and close go to the SSL
 * channel. Any BufferOverflowException or BufferUnderflowException it throws is rethrown as an
 * IOException that keeps the original as its cause, and the message names the operation and this
 * connection's toString. Callers therefore handle one checked exception type for every I/O
 * failure. isOpen and getSelectableChannel delegate with no wrapping.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.securesocket.SSLSocketChannel;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;

public final class SSLConnection extends Connection {

    private final SSLSocketChannel fSSLSocketChannel;

    public SSLConnection(final SSLSocketChannel sslSocketChannel,
                         final Instance remoteInstance,
                         final JoinInfo joinInfo) {
        super(remoteInstance, joinInfo);
        fSSLSocketChannel = sslSocketChannel;
    }

    /**
     * The selectable channel comes from the SSL wrapper, not from the wrapper object itself,
     * because the wrapper is not what selection works on.
     */
    @Override
    public SelectableChannel getSelectableChannel() {
        return fSSLSocketChannel.getSelectableChannel();
    }

    /**
     * This string goes into the message of every IOException built below, so it must not itself
     * throw while a failure is being reported.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SSLConnection{");
        sb.append("fRemoteInstance=").append(getRemoteInstance());
        sb.append(", fSSLSocketChannel=").append(fSSLSocketChannel);
        sb.append(", fJoinInfo=").append(getJoinInfo());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String getLogString() {
        return getClass().getSimpleName() + " on " + fSSLSocketChannel + " to " + getRemoteInstance();
    }

    @Override
    public long write(final ByteBuffer[] srcs, final int offset, final int length) throws IOException {
        // BufferOverflowException and BufferUnderflowException are unchecked, so without these
        // catch blocks they would slip past callers that only catch IOException.
        try {
            return fSSLSocketChannel.write(srcs, offset, length);
        } catch (BufferOverflowException ex) {
            throw new IOException("Buffer overflow while writing to " + this, ex);
        } catch (BufferUnderflowException ex) {
            throw new IOException("Buffer underflow while writing to " + this, ex);
        }
    }

    @Override
    public long write(final ByteBuffer[] srcs) throws IOException {
        try {
            return fSSLSocketChannel.write(srcs);
        } catch (BufferOverflowException ex) {
            throw new IOException("Buffer overflow while writing to " + this, ex);
        } catch (BufferUnderflowException ex) {
            throw new IOException("Buffer underflow while writing to " + this, ex);
        }
    }

    @Override
    public int write(final ByteBuffer src) throws IOException {
        try {
            return fSSLSocketChannel.write(src);
        } catch (BufferOverflowException ex) {
            throw new IOException("Buffer overflow while writing to " + this, ex);
        } catch (BufferUnderflowException ex) {
            throw new IOException("Buffer underflow while writing to " + this, ex);
        }
    }

    @Override
    public long read(final ByteBuffer[] dsts, final int offset, final int length) throws IOException {
        try {
            // Reads use the same translation as writes, with the message saying reading from
            // instead of writing to.
            return fSSLSocketChannel.read(dsts, offset, length);
        } catch (BufferOverflowException ex) {
            throw new IOException("Buffer overflow while reading from " + this, ex);
        } catch (BufferUnderflowException ex) {
            throw new IOException("Buffer underflow while reading from " + this, ex);
        }
    }

    @Override
    public long read(final ByteBuffer[] dsts) throws IOException {
        try {
            return fSSLSocketChannel.read(dsts);
        } catch (BufferOverflowException ex) {
            throw new IOException("Buffer overflow while reading from " + this, ex);
        } catch (BufferUnderflowException ex) {
            throw new IOException("Buffer underflow while reading from " + this, ex);
        }
    }

    @Override
    public int read(final ByteBuffer dst) throws IOException {
        try {
            return fSSLSocketChannel.read(dst);
        } catch (BufferOverflowException ex) {
            throw new IOException("Buffer overflow while reading from " + this, ex);
        } catch (BufferUnderflowException ex) {
            throw new IOException("Buffer underflow while reading from " + this, ex);
        }
    }

    @Override
    public boolean isOpen() {
        // Not wrapped: only buffer exceptions are translated, and this call only reports the SSL
        // channel's open state.
        return fSSLSocketChannel.isOpen();
    }

    @Override
    public void close() throws IOException {
        // Close gets the same translation, so even a failed close reaches the caller as an
        // IOException.
        try {
            fSSLSocketChannel.close();
        } catch (BufferOverflowException ex) {
            throw new IOException("Buffer overflow while closing " + this, ex);
        } catch (BufferUnderflowException ex) {
            throw new IOException("Buffer underflow while closing " + this, ex);
        }
    }
}
