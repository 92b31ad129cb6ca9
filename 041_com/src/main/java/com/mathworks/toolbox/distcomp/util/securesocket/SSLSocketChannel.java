package com.mathworks.toolbox.distcomp.util.securesocket;

import com.mathworks.toolbox.distcomp.pmode.PackageInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;

/**
 * <p>
 * <code>SSLSocketChannel</code> wraps a {@link SocketChannel} within an {@link SSLByteChannel} to
 * provide transparent encryption of the data.<br/>
 * </p>
 * <p>
 * This allows this class to act and feel like any other normal SocketChannel.<br/>
 * </p>
 */
public final class SSLSocketChannel
    implements ByteChannel, ScatteringByteChannel, GatheringByteChannel {

    /** The underlying socket channel. */
    private final SocketChannel fSocketChannel;

    /** The underlying cryptography layer. */
    private final SSLByteChannel fSSLByteChannel;
    
    /** The minimum size for the socket send and receive buffers. */
    private static final int MIN_BUFFER_SIZE = 64 * 1024;

    /**
     * Create a new SSLSocketChannel.
     * <p>
     * Usage of non-blocking SocketChannels requires that Selectors be used. SSLByteChannel deals
     * with ByteBuffers and Selectors triggered by the underlying socket channel. When an
     * "interesting" event occurs on the underlying socket channel, the Selector mechanism needs to
     * be made aware. Therefore callers must expect to see Selector activity occur implicitly.
     * </p>
     * 
     * @param socketChannel The base, wrapped channel.
     * @param engine The SSL Engine to wrap the channel.
     */
    public SSLSocketChannel(final SocketChannel socketChannel, final SSLEngine engine) {

        fSocketChannel = socketChannel;
        
        try {
            // Attempt to increase our send and receive buffer sizes so that they're at least at our
            // minimum.
            final int originalReceiveSize = fSocketChannel.socket().getReceiveBufferSize();
            final int originalSendSize = fSocketChannel.socket().getSendBufferSize();

            // Sizes are only ever raised, never lowered. The operating system may grant a
            // different size, so the value read back is what gets logged.
            if (originalReceiveSize < MIN_BUFFER_SIZE) {
                fSocketChannel.socket().setReceiveBufferSize(MIN_BUFFER_SIZE);
                final int newReceiveSize = fSocketChannel.socket().getReceiveBufferSize();

                PackageInfo.LOGGER
                .log(DistcompLevel.FOUR, "Attempting to increase receive buffer size."
                        + " Increased from:" + originalReceiveSize
                        + " to: " + newReceiveSize);
            }

            if (originalSendSize < MIN_BUFFER_SIZE) {
                fSocketChannel.socket().setSendBufferSize(MIN_BUFFER_SIZE);
                final int newSendSize = fSocketChannel.socket().getSendBufferSize();
                PackageInfo.LOGGER
                .log(DistcompLevel.FOUR, "Attempting to increase send buffer size."
                        + " Increased from:" + originalSendSize + " to: " + newSendSize);
            }
        } catch (final SocketException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Caught exception while attempting to "
                    + "increase send and receive buffer sizes: ", e);
        }

        // Created after resizing. The SSLByteChannel constructor requires a connected socket.
        fSSLByteChannel = new SSLByteChannel(fSocketChannel, engine);
    }

    /**
     * Set the TCP_NODELAY option, enabling or disabling Nagle's algorithm. 
     * @param val {@code true} to disable Nagle's algorithm
     * @throws SocketException 
     */
    public void setTcpNoDelay(final boolean val) throws SocketException {
        fSocketChannel.socket().setTcpNoDelay(val);
    }
    
    /**
     * <p>
     * Retrieves the underlying {@link SelectableChannel}.
     * </p>
     * <p>
     * This is required so that the channel can be registered with a {@link java.nio.channels.Selector}.
     * </p>
     * 
     * @return The {@link SelectableChannel} related to this class.
     */
    public SelectableChannel getSelectableChannel() {
        // Selector readiness reflects encrypted bytes on the socket, not decrypted bytes already
        // held by the SSL layer after an earlier read.
        return fSocketChannel;
    }

    /**
     * <p>
     * Writes a sequence of length buffers (from the offset) of bytes from the supplied array of
     * buffers through the underlying SSL engine into the socket channel.<br/>
     * It returns the number of bytes consumed from the source buffers.
     * </p>
     * <p>
     * To align this non-blocking API as much as possible with the normal Socket or
     * SocketChannel/SelectionKey.OP_SELECT routines, little attempt is made to do the same number
     * of bytes from every src buffer, it is up to the caller of the select to fill the source
     * buffers appropriately.
     * </p>
     * 
     * @param srcs
     * @param offset
     * @param length
     * @return Number of bytes consumed or zero.
     * @throws IOException
     */
    public long write(final ByteBuffer[] srcs, final int offset, final int length)
        throws IOException {
        // Returns plaintext consumed, which may be less than offered and is zero while the
        // handshake is pending. Unconsumed bytes stay in the source buffers.
        return fSSLByteChannel.write(srcs, offset, length);
    }

    /**
     * <p>
     * As per {@link #write(java.nio.ByteBuffer[], int, int)}, but for all of the passed buffers.
     * </p>
     * 
     * @param srcs
     * @return bytes consumed or zero
     * @throws IOException
     */
    public long write(final ByteBuffer[] srcs) throws IOException {
        return fSSLByteChannel.write(srcs);
    }

    /**
     * <p>
     * Writes a sequence of bytes from the supplied buffer through the underlying SSL engine into
     * the socket channel.
     * </p>
     * 
     * @param src
     * @return number of bytes of src consumed
     * @throws IOException
     */
    public int write(final ByteBuffer src) throws IOException {
        return fSSLByteChannel.write(src);
    }

    /**
     * Reads a sequence of length buffers (from the offset) of bytes from the underlying SSL
     * decipherment buffer into the suplied array of buffers.<br/>
     * It will return a value of zero or the number of bytes read; it will never return a negative
     * value. Reading stops at the first buffer that could not be filled.
     * 
     * @param dsts
     * @param offset
     * @param length
     * @return Bytes read or zero.
     * @throws IOException
     */
    public long read(final ByteBuffer[] dsts, final int offset, final int length)
        throws IOException {
        // Stops at the first buffer not filled. End of stream yields 0 here, never -1.
        return fSSLByteChannel.read(dsts, offset, length);
    }

    /**
     * Reads a sequence of bytes from the underlying SSL decipherment buffer into the suplied array
     * of buffers till either the source or destination buffers are full.<br/>
     * See one parameter form of the read method for more details.
     * 
     * @param dsts
     * @return Size read if not zero.
     * @throws IOException
     */
    public long read(final ByteBuffer[] dsts) throws IOException {
        return fSSLByteChannel.read(dsts);
    }

    /**
     * Reads a sequence of bytes from the underlying SSL decipherment buffer into the supplied
     * buffer.
     * 
     * @param dst
     * @return Number of bytes read, possibly zero, or -1 at end-of-stream.
     * @throws IOException
     */
    public int read(final ByteBuffer dst) throws IOException {
        // Unlike the array forms, this form returns -1 at end of stream.
        return fSSLByteChannel.read(dst);
    }

    /**
     * Returns a {@link String} describing this {@code SSLSocketChannel}.
     *
     * @return String containing socket channel details and SSL engine manager.
     */
    @Override
    public String toString() {
        return "SSLSocketChannel{"
        + "fSSLEngineManager=" + fSSLByteChannel
        + ", fSocketChannel=" + fSocketChannel
        + '}';
    }

    /**
     * <p>
     * <code>isOpen()</code> returns true if this channel is open.
     * </p>
     * <p>
     * Every instance of this class will be initially open.
     * </p>
     * 
     * @return {@code true} if and only if this channel is open
     */
    public boolean isOpen() {
        return fSSLByteChannel.isOpen();
    }

    /**
     * <p>
     * Closes this channel with the underlying SSL decryption/encryption layer and
     * {@link SocketChannel} initiating, normally, an orderly protocol close down.
     * </p>
     * 
     * @throws IOException If some form of IO error occurs
     */
    public void close() throws IOException  {
        // Attempts an orderly TLS shutdown; the socket is closed even if that fails.
        fSSLByteChannel.close();
    }

    /**
     * Forces the closure of the underlying SocketChannel, can be used when performing a close will
     * not work.
     * 
     * @throws IOException
     */
    public void forceClose() throws IOException {
        // Bypasses the TLS closing handshake entirely, so no closing message is sent. isOpen()
        // then reports false because it reads the socket's state.
        fSocketChannel.close();
    }

    /**
     * Wrapper to make it easy to get hold of the remote socket address.
     * 
     * @return The remote socket address.
     */
    public InetSocketAddress getRemoteSocketAddress() {
        // Null while the socket is not connected.
        return (InetSocketAddress) fSocketChannel.socket().getRemoteSocketAddress();
    }

    /**
     * Wrapper to make it easy to get hold of the local socket address.
     * 
     * @return The local socket address.
     */
    public InetSocketAddress getLocalSocketAddress() {
        // Null while the socket is not bound.
        return (InetSocketAddress) fSocketChannel.socket().getLocalSocketAddress();
    }
}
