/*
 * Wraps a plain SocketChannel as a Connection. The remote instance and join info go to the base
 * class. Every read, write, isOpen and close call passes straight to the wrapped channel, so its
 * return values and IOExceptions reach the caller unchanged. Unlike SSLConnection, nothing here
 * translates exceptions.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

public final class PlainConnection extends Connection {

    private final SocketChannel fSocketChannel;

    public PlainConnection(final SocketChannel socketChannel,
                           final Instance remoteInstance,
                           final JoinInfo joinInfo) {
        super(remoteInstance, joinInfo);
        fSocketChannel = socketChannel;
    }

    /**
     * Returns the wrapped channel itself, so the channel handed out for selection and the one used
     * for reads and writes are the same object.
     */
    @Override
    public SelectableChannel getSelectableChannel() {
        return fSocketChannel;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PlainConnection");
        sb.append("{fSocketChannel=").append(fSocketChannel);
        sb.append(", fRemoteInstance=").append(getRemoteInstance());
        sb.append(", fJoinInfo=").append(getJoinInfo());
        sb.append('}');
        return sb.toString();
    }

    // Reads directly from the SocketChannel

    public int read(final ByteBuffer dst) throws IOException {
        // Returns the number of bytes read, or -1 once the peer has closed its end, as
        // SocketChannel.read does; in non-blocking mode it can also be 0.
        return fSocketChannel.read(dst);
    }    
    
    public long read(final ByteBuffer[] dsts, final int offset, final int length) throws IOException {
        return fSocketChannel.read(dsts, offset, length);
    }
          
    public long read(final ByteBuffer[] dsts) throws IOException {
        return fSocketChannel.read(dsts);
    }
       
    // write operations to the Socket Channel
    public long write(final ByteBuffer[] srcs, final int offset, final int length) throws IOException {
        // In non-blocking mode this may write fewer bytes than remain in the buffers, and the
        // returned count is all that went out; callers must loop for the rest.
        return fSocketChannel.write(srcs, offset, length);
    }
    
    public long write(final ByteBuffer[] srcs) throws IOException {
        return fSocketChannel.write(srcs);
    }   
    
    public int write(final ByteBuffer src) throws IOException {
        return fSocketChannel.write(src);
    }
                    
    public boolean isOpen() {
        return fSocketChannel.isOpen();
    }
       
    public void close() throws IOException {
        fSocketChannel.close();
    }

    @Override
    public String getLogString() {
        return getClass().getSimpleName() + " on " + fSocketChannel + " to " + getRemoteInstance();
    }
}
