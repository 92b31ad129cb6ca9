package com.mathworks.toolbox.distcomp.util.securesocket;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.net.SocketException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * <p>
 * <code>SSLByteChannel</code> encapsulates an {@link javax.net.ssl.SSLEngine} to allow writing and
 * reading of encrypted messages across a network, through a {@link SocketChannel}.<br/>
 * </p>
 * <p>
 * Normally, when reading and writing from standard sockets, the JSSE SSL layer can usually work in
 * {@link java.net.Socket#getInputStream()} and {@link java.net.Socket#getOutputStream()}. However,
 * when using non-blocking I/O with {@link java.net.Socket}s, the JSSE SSL implementation doesn't
 * work in the {@link java.nio.ByteBuffer}s which we need to use for non-blocking I/O. To this end,
 * this class works as an interposing layer which converts encrypted byte buffers to
 * and from unencrypted byte buffers.<br/>
 * <br/>
 * Usage of this class requires a number of buffers to be available. They can be represented by
 * diagram as follows:<br/>
 * </p>
 * <p>
 * <code>
 *      -----------------------          ---------------         ----------------
 *     |                       |        |               |       |                |
 *     |                       |        |               |       |                |
 *     |     User Buffers      | <----> |  SSL Engine   | <---> |                |
 *     |                       |        |               |       |                |
 *     |                       |        |               |       | Socket Channel |
 *     -------------------------        ---------------         |                |
 *                                        /\      ||           |                |
 *                                        ||      \/           |                |
 *                             -------------------------       |                |
 *                            |                         |      |                |
 *                            |                         |      |                |
 *                            |      Send/Recv Buffers  |<---> |                |
 *                            |                         |      |                |
 *                            |                         |      |                |
 *                             -------------------------        ----------------
 * </code>
 * </p>
 */
final class SSLByteChannel implements ScatteringByteChannel, GatheringByteChannel {

    /** A marker describing End-of-file. */
    private static final int EOF = -1;

    /** The SSL engine used to perform encryption/decryption. */
    private final SSLEngine fSSLEngine;

    /** The buffer into which we read encrypted bytes. */
    private final ByteBuffer fNetRecvBuffer;

    /** The buffer into which we write encrypted bytes. */
    private final ByteBuffer fNetSendBuffer;

    /** The buffer in which to store decrypted bytes. */
    private final ByteBuffer fAppRecvBuffer;

    /**
     * The result of the most recent call to {@link SSLEngine#wrap(ByteBuffer, ByteBuffer)} or
     * {@link SSLEngine#unwrap(ByteBuffer, ByteBuffer)}.
     */
    private SSLEngineResult fEngineResult = null;

    /** The {@link SocketChannel} for this connection. */
    private final SocketChannel fSocketChannel;

    /** Prefix used for all logger messages to identify the log as an SSL related message. */
    private final String fLogPrefix;

    /**
     * <p>
     * Create a new SSLByteChanel with the given settings.
     * </p>
     * 
     * @param socketChannel A connected SocketChannel.
     * @param engine The SSL engine used to perform encryption/decryption.
     */
    SSLByteChannel(final SocketChannel socketChannel, final SSLEngine engine) {
        // The socket must already be connected, because its remote address is read below to build
        // the log prefix.
        assert socketChannel.isConnected() : "SocketChannel should be connected";

        fSocketChannel = socketChannel;
        fSSLEngine = engine;
        
        final String remoteSocketAddress =
                fSocketChannel.socket().getRemoteSocketAddress().toString();
        // Every log line from this channel starts with the side and the peer address, so both ends
        // of one connection can be told apart.
        final String clientTag = fSSLEngine.getUseClientMode() ? "SSL-CLIENT " : "SSL-SERVER ";
        fLogPrefix = clientTag + remoteSocketAddress;

        // Allocate the buffers with the requested size in.
        final SSLSession session = fSSLEngine.getSession();
        // One wrap() produces at most one TLS record, which fits in a buffer of the packet size. A
        // record that does not fit surfaces as BUFFER_OVERFLOW.
        final int netBufferSize = session.getPacketBufferSize();
        fNetSendBuffer = ByteBuffer.allocate(netBufferSize);
        fNetRecvBuffer = ByteBuffer.allocate(netBufferSize);

        // Allocate a buffer into which we can read decrypted bytes.
        final int appBufferSize = session.getApplicationBufferSize();
        // unwrap() insists this buffer is empty beforehand, so a whole record's plaintext, up to
        // this size, always fits.
        fAppRecvBuffer = ByteBuffer.allocate(appBufferSize);

        Log.LOGGER.finest(fLogPrefix
                + "Allocated SSL buffers: appBufferSize=" + appBufferSize
                + ", netBufferSize=" + netBufferSize);
    }

    /**
     * Read as many bytes as possible from the TCP connection, using the SSL Engine to decrypt
     * them.<br/>
     * <br/>
     * At the end of this method, the passed buffer's position will be increased by the number of
     * bytes placed in it.<br/>
     * <br/>
     * When using non-blocking sockets, the underlying socket may have no bytes ready at the moment
     * that this method is called, in which case zero may be returned.
     * 
     * @param dst
     *            The buffer into which bytes are to be transferred.
     * @return The number of bytes read, possibly zero, or {@code -1} if the channel has reached
     *         end-of-stream. If this is -1 then 0 bytes will have been read into the passed buffer.
     * @throws IOException
     *             If some other I/O error occurs
     */
    public synchronized int read(final ByteBuffer dst) throws IOException {
        // Synchronized with the write methods too: all of them drive the same engine, buffers and
        // handshake loop.
        int bytesCopied = 0;
        final int originalDstRemaining = dst.remaining();
        int justCopied;

        Log.LOGGER.finest(fLogPrefix
                + "Started read of " + originalDstRemaining + " bytes.");

        // Keep copying bytes out of the fAppRecvBuffer until dst has been filled, reading and
        // unwrapping more data from the socket whenever fAppRecvBuffer holds too little.
        while (bytesCopied < originalDstRemaining) {
            // Between calls fAppRecvBuffer stays in fill mode, its position being the count of
            // decrypted bytes not yet handed out. Flip it to drain them.
            fAppRecvBuffer.flip();

            Log.LOGGER.finest(fLogPrefix + "Want " + dst.remaining() + " bytes, "
                    + "have " + fAppRecvBuffer.remaining() + " bytes.");

            // When the held plaintext cannot fill dst, hand over all of it, then decrypt more from
            // the socket.
            if (dst.remaining() > fAppRecvBuffer.remaining()) {
                bytesCopied += moveBytes(fAppRecvBuffer, dst);

                // Everything was copied, so the buffer is empty; clear() only returns it to the
                // empty fill mode that unwrap() requires.
                fAppRecvBuffer.clear();
                justCopied = readIntoRecvBuffer();
                fAppRecvBuffer.flip();

                // Zero means no complete record has arrived yet on a non-blocking socket; -1 means
                // end of stream. Bytes already copied take precedence. For example, dst wants 100,
                // 30 are held and the socket has nothing: 30 is returned. With nothing held and
                // end of stream, -1 is returned.
                if (justCopied <= 0) {
                    // Error condition or no progress made
                    bytesCopied = bytesCopied > 0 ? bytesCopied : justCopied;
                    break;
                }
            }

            // moveBytes compacts the buffer back to fill mode, keeping any surplus for the next
            // read.
            justCopied = moveBytes(fAppRecvBuffer, dst);
            bytesCopied += justCopied;
        }

        Log.LOGGER.finest(fLogPrefix + "Finished read of " + bytesCopied + " bytes.");
        return bytesCopied;
    }

    /**
     * Behaves identically to {@link #read(java.nio.ByteBuffer)}.
     */
    public synchronized long read
        (final ByteBuffer[] dsts, int offset, final int length) throws IOException {
        long totalBytesCopied = 0;
        for (int i = offset; i < offset + length; i++) {
            final ByteBuffer dst = dsts[i];

            final int dstRemaining = dst.remaining();

            // Each buffer goes through the single-buffer read. The -1 is not added to the total;
            // it is returned only when no bytes were copied into earlier buffers.
            int bytesCopied = read(dst);

            if (bytesCopied != EOF) {
                totalBytesCopied += bytesCopied;
            } else if (totalBytesCopied == 0) {
                return EOF;
            }

            // Stop at the first buffer not filled, so later buffers are not handed bytes out of
            // order. For example, with two 10-byte buffers and 15 bytes available, the first gets
            // 10, the second 5, and 15 is returned.
            if (bytesCopied < dstRemaining) {
                // Either there was no data available, or not enough to fill this buffer.
                break;
            } else if (bytesCopied != dstRemaining) {
                // If we get signalled that we copied more bytes than were
                // available, something has gone wrong, this should never happen.
                throw new IllegalStateException("bytesRead (" + bytesCopied + ") is larger than"
                        + " remaining (" + dstRemaining + ")."
                        + " This should never happen.");
            }
        }

        return totalBytesCopied;
    }

    /**
     * Behaves identically to {@link #read(java.nio.ByteBuffer)}.
     */
    public synchronized long read(final ByteBuffer[] dsts) throws IOException {
        return read(dsts, 0, dsts.length);
    }

    /**
     * <p>
     * Wraps the bytes of up to <code>length</code> buffers (from the array <code>src</code>)
     * starting at offset <code>offset</code> and writes them to the socket channel. The number of
     * bytes consumed is returned.
     * </p>
     * <p>
     * To align this non-blocking API as much as possible with the normal Socket or
     * SocketChannel/SelectionKey.OP_SELECT routines, little attempt is made to do the same number
     * of bytes from every src buffer, it is up to the caller of the select to fill the source
     * buffers appropriately.
     * </p>
     * 
     * @param src
     *            The buffers out of which bytes are to be transferred, may be partially consumed.
     * @return The number of bytes consumed from the source buffers.
     */
    public synchronized long write(final ByteBuffer[] src, int offset, final int length)
        throws IOException {
        Log.LOGGER.finest(fLogPrefix + "Started write of " + (length - offset) + " bytes");

        int totalBytesWritten = 0;

        // Perform the encryption step of writing.
        fNetSendBuffer.clear();
        // A single wrap() call takes at most one record's worth of plaintext, so fewer bytes than
        // offered may be consumed and the caller must resubmit the rest. While the handshake is
        // pending, wrap() emits handshake data and consumes nothing.
        fEngineResult = fSSLEngine.wrap(src, offset, length, fNetSendBuffer);
        // The return value counts plaintext consumed from the sources, not encrypted bytes sent to
        // the socket.
        totalBytesWritten = fEngineResult.bytesConsumed();

        switch (fEngineResult.getStatus()) {
            case BUFFER_UNDERFLOW:
                Log.LOGGER.severe(fLogPrefix
                        + "Unexpected BUFFER_UNDERFLOW from call to wrap().");
                
                throw new BufferUnderflowException();
            // fNetSendBuffer is sized from getPacketBufferSize() and cleared just above, so one
            // record should fit.
            case BUFFER_OVERFLOW:
                // Implies that size of netSendBuffer is too small.
                throw new BufferOverflowException();
            // SSLException is an IOException, so callers see a closed engine as an ordinary I/O
            // failure.
            case CLOSED:
                throw new SSLException("SSLEngineManagerImpl is CLOSED");
            default:
                // Lets handle all other cases as we would normally.
        }

        // Encrypted bytes are all written out before handshake processing, which may reuse
        // fNetSendBuffer.
        flush();

        // A wrap can leave the engine wanting tasks, more handshake output or peer input. For
        // example, the first write on a fresh client engine returns 0 consumed, and this loop
        // carries the exchange on as far as available data allows.
        doHandshakeLoop();

        Log.LOGGER.finest(fLogPrefix + "Finished write of "
                + totalBytesWritten + " bytes");

        return totalBytesWritten;
    }

    /**
     * Writes a sequence of bytes to this channel from the given buffer.
     * 
     * @param src
     *            The buffer from which bytes are to be retrieved
     * @return An {@code int} indicating how much data was consumed from the ByteBuffer.
     * @throws IOException
     *             if some I/O error occurs.
     */
    public synchronized int write(final ByteBuffer src) throws IOException {
        // This behaves exactly as the 1-length version of the gathering
        // write.
        return (int) write(new ByteBuffer[] { src }, 0, 1);
    }

    /**
     * Writes as many bytes as are possible to be sent by the underlying socket channel, wrapping
     * them using the SSL engine, from this buffer array.
     * 
     * @param srcs
     *            The buffers out of which bytes are to be transferred
     * @return The number of bytes consumed from the source buffers.
     * @throws IOException
     *             if some I/O error occurs
     */
    public synchronized long write(final ByteBuffer[] srcs) throws IOException {
        return write(srcs, 0, srcs.length);
    }

    /**
     * <p>
     * <code>close()</code> closes this channel and its underlying {@link SocketChannel}.
     * </p>
     * <p>
     * This method may be invoked at any time. If some other thread has already invoked it, however,
     * then another invocation will block until the first invocation is complete.
     * </p>
     * 
     * @see {@link #isOpen()}
     * @throws IOException
     *             If I/O errors occur
     */
    public synchronized void close() throws IOException {
        Log.LOGGER.finest(fLogPrefix + "closing");
        
        try {
            try {
                // Send any encrypted bytes still pending. A channel already closed underneath is
                // only logged, so the TLS shutdown below is still attempted.
                flush();
            } catch (final ClosedChannelException e) {
                Log.LOGGER.log(Level.FINEST, fLogPrefix
                        + "ClosedChannelException caught while flushing during close");
            }

            // See if an orderly shutdown is possible.
            // ---------------------------------------
            if (!fSSLEngine.isOutboundDone()) {
                // Initiate protocol shutdown of our outbound data.
                fSSLEngine.closeOutbound();
                // Process terminating handshake messages.
                doHandshakeLoop();
            } else if (!fSSLEngine.isInboundDone()) {
                // Initiate protocol shutdown of our inbound data.
                fSSLEngine.closeInbound();
                // Process terminating handshake messages.
                processHandshake();
            } // Else perform a forced close below.
        } finally {
            // The socket is closed even when flushing or the closing handshake throws.
            fSocketChannel.close();
        }
    }

    /**
     * <p>
     * <code>isOpen()</code> returns true if this channel is open. Every instance of this class is
     * initially open.
     * </p>
     * 
     * @return {@code true} if, and only if, this channel is open
     */
    public synchronized boolean isOpen() {
        // Openness is the socket's own state, so forceClose() on the wrapper also makes this
        // report closed.
        return fSocketChannel.isOpen();
    }

    /**
     * Reads encrypted bytes from the socket and decrypts them into the decrypted data buffer.
     * 
     * @return The number of bytes read, possibly zero, or {@code -1} if the channel has reached
     *         end-of-stream. If this is -1 then 0 bytes will have been read into the
     *         fAppRecvBuffer.
     * @throws IOException
     *             If some other I/O error occurs
     */
    private int readIntoRecvBuffer() throws IOException {
        // If the protocol is already closed, just indicate EOF.
        if (fSSLEngine.isInboundDone()) {
            // Once inbound is done, the socket is never read again, so repeated reads keep
            // returning -1.
            return EOF;
        }

        int bytesCopied;
        // Lets the result count only plaintext added during this call.
        final int originalAppRecvBufferPos = fAppRecvBuffer.position();

        bytesCopied = readAndUnwrap();

        switch (fEngineResult.getStatus()) {
            // An incomplete record that is not end of stream means wait for more bytes. Return 0
            // at once, skipping handshake processing.
            case BUFFER_UNDERFLOW:
                // There were not enough bytes, and we stopped unwrapping
                // because of that.
                // EOF can only be returned if none were read.
                if (bytesCopied != EOF) {
                    return 0;
                }
                break;
            case BUFFER_OVERFLOW:
                // Our decrypted buffer isn't big enough.
                throw new BufferOverflowException();
            // Shutting down socket input makes later socket reads report end of stream.
            case CLOSED:
                // Read and unwrapped data, but another side has closed.
                // This requires the app to still process the unwrapped bytes.
                if (!fSocketChannel.socket().isInputShutdown()) {
                    fSocketChannel.socket().shutdownInput();                        
                }
                break;
            default:
                // OK. NORMAL, do exactly as they normally do.
                break;
        }

        // An unwrap can leave the engine needing delegated tasks or a wrap of its own, such as a
        // reply to a close, before more data flows.
        doHandshakeLoop();

        if (bytesCopied == EOF) {
            try {
                // closeInbound() throws when the peer ended the stream without a closing TLS
                // message. That is logged, not rethrown, and bytesCopied stays -1, so the caller
                // still sees end of stream.
                fSSLEngine.closeInbound();
            } catch (final SSLException e) {
                Log.LOGGER.log(DistcompLevel.FOUR, "Caught exception while reading from "
                        + "SSLByteChannel, probably because other end didn't close connection "
                        + "properly. The TransmissionChannel will be closed.", e);
            }
        }

        // Inbound becomes done on a CLOSED status or after closeInbound(); either way this call
        // then reports -1.
        final boolean eofAchieved = fSSLEngine.isInboundDone();

        if (eofAchieved) {
            bytesCopied = EOF;
        }

        // Measured from the buffer position, so plaintext unwrapped inside the handshake loop
        // above is counted as well.
        if (bytesCopied != EOF) {
            // Count the bytes that were written into the receive buffer.
            bytesCopied = fAppRecvBuffer.position() - originalAppRecvBufferPos;
        }

        return bytesCopied;
    }

    /**
     * Process all outstanding handshake messages.
     * 
     * @throws IOException
     *             If some other I/O error occurs.
     */
    private void doHandshakeLoop() throws IOException {
        // Loops until processHandshake() says stop: the handshake is idle, a buffer status needs
        // socket I/O first, or the engine closed. Work left over resumes on the next read or
        // write.
        boolean keepGoing = true;

        while (keepGoing) {
            // Lets keep looping while processHandshake says to continue

            keepGoing = processHandshake();
        }
    }

    /** Flag used to log one last message about the current handshake status. */
    private boolean fLoggingTerminalHandshakingStatus = true;

    /**
     * Log the handshaking message, and note whether it is interesting or not.
     *
     * @param level The {@link Level} to use for logging the message.
     * @param handshakeStatus The status being logged.
     */
    private void logHandShakeStatus(final Level level,
            final SSLEngineResult.HandshakeStatus handshakeStatus) {
        switch (handshakeStatus) {
            case FINISHED:
            case NOT_HANDSHAKING:
                // In order to reduce spam we only want the first line of the status which
                // we mark as interesting.
                if (fLoggingTerminalHandshakingStatus) {
                    Log.LOGGER
                    .log(level, fLogPrefix + "Handshake status is "
                            + handshakeStatus.toString());
                    fLoggingTerminalHandshakingStatus = false;
                }
                break;
            default:
                // This is interesting so lets log.
                fLoggingTerminalHandshakingStatus = true;
                Log.LOGGER
                .log(level, fLogPrefix + "Handshake status is "
                        + handshakeStatus.toString());
        }
    }

    /**
     * Handle the current state in the handshaking system.
     * 
     * @return True if the caller should continue to handshake, false if not.
     * @throws IOException
     *             If some other I/O error occurs.
     */
    private boolean processHandshake() throws IOException {
        // Asks the engine for its current status rather than trusting the last result, which
        // delegated tasks can make stale.
        final SSLEngineResult.HandshakeStatus handshakeStatus = fSSLEngine.getHandshakeStatus();

        logHandShakeStatus(Level.FINEST, handshakeStatus);

        switch (handshakeStatus) {
            case FINISHED:
                // Handle this in the same way as NOT_HANDSHAKING.
            case NOT_HANDSHAKING:
                // Handshake is done (note that if isOutboundDone() then isInboundDone() is true).
                return false;
            // Running tasks does not produce a new fEngineResult, so return without checking the
            // old one and loop again for the updated status.
            case NEED_TASK:
                runDelegatedTasks();
                return true;
            // Both branches below store a fresh fEngineResult, which the second switch then
            // examines.
            case NEED_UNWRAP:
                handshakeNeedUnwrap();
                break;
            case NEED_WRAP:
                handshakeNeedWrap();
                break;
            default:
                // Do nothing. This shouldn't happen.
        }

        switch (fEngineResult.getStatus()) {
            // A non-blocking socket may not yet hold the rest of a record. Stop here and let a
            // later read pick it up.
            case BUFFER_UNDERFLOW:
                // Stop handshaking, the BUFFER_UNDERFLOW will be handled elsewhere.
                Log.LOGGER
                .finest(fLogPrefix
                        + "Processing of handshake stopping because of status "
                        + fEngineResult.getStatus());
                return false;
            case BUFFER_OVERFLOW:
                // Stop handshaking, the BUFFER_OVERFLOW will be handled elsewhere.
                Log.LOGGER
                .finest(fLogPrefix
                        + "Processing of handshake stopping because of status "
                        + fEngineResult.getStatus());
                return false;
            // Nothing further can be exchanged on a closed engine, so the loop stops.
            case CLOSED:
                if (fSSLEngine.isOutboundDone() && !fSocketChannel.socket().isOutputShutdown()) {
                    // The socket output is left open here.
                }
                Log.LOGGER
                .finest(fLogPrefix
                        + "Processing of handshake stopping because of status "
                        + fEngineResult.getStatus());
                return false;
            default:
                // OK. NORMAL.
                // Do as normal, can return true, may need to continue handshaking.
                break;
        }

        // OK status: the engine may still need more steps, so the loop asks again.
        return true;
    }

    /**
     * Handle operations required when the SSL Engine indicates that it needs to wrap the handshake
     * data. This involves wrapping the handshake bytes and then flushing them into the socket as
     * encrypted data.
     * 
     * @throws IOException
     *             If some other I/O error occurs.
     */
    private void handshakeNeedWrap() throws IOException {
        // Generate some handshake bytes and write them to the channel.
        fNetSendBuffer.clear();
        // Handshake messages carry no application data, hence an empty source buffer.
        fEngineResult = fSSLEngine.wrap(ByteBuffer.allocate(0), fNetSendBuffer);

        // A wrap that reports CLOSED may still have produced a final closing record, so it is
        // flushed anyway.
        if (fEngineResult.getStatus() == SSLEngineResult.Status.CLOSED) {
            Log.LOGGER.finest(fLogPrefix + "SSLEngine is now CLOSED");
            try {
                flush();
            } catch (final SocketException e) {
                // Ignored, the engine has already been closed.
            }
        } else {
            flush();
        }
    }

    /**
     * Handle operations required when the SSL Engine indicates that it needs to unwrap encrypted
     * data. This involves reading encrypted data from the socket into the encrypted buffer and then
     * attempting to decrypt it.
     * 
     * @throws IOException
     *             If some other I/O error occurs.
     */
    private void handshakeNeedUnwrap() throws IOException {
        readAndUnwrap();
    }

    /**
     * Attempt to unwrap data from the socket channel's input buffer, and into the application
     * buffer.
     * 
     * @return EOF if we tried to read from the socket, reached the end of the stream and
     *         unwrapped nothing; otherwise the number of bytes unwrapped
     * @throws IOException
     *             If some other I/O error occurs.
     */
    private int readAndUnwrap() throws IOException {
        // Bytes left in fNetRecvBuffer by an earlier socket read are tried first, before touching
        // the socket.
        int unwrappedBytes = unwrap();

        // If there were not enough bytes in the buffer to fill the receiving buffer, we need to
        // read more bytes from the channel
        if (fEngineResult.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {

            Log.LOGGER.finest(fLogPrefix
                    + "Unwrap failed because not enough bytes in buffer"
                    + " - reading from socket channel.");

            int encryptedBytesFromSocket = 0;
            // After inbound is done the socket is not read; this is treated as end of stream.
            if (!fSSLEngine.isInboundDone()) {
                // Note that read() may return 0 bytes (but not EOF) with a non-blocking channel.
                encryptedBytesFromSocket = fSocketChannel.read(fNetRecvBuffer);
            } else {
                encryptedBytesFromSocket = EOF;
            }

            Log.LOGGER.finest(fLogPrefix + "Read " + encryptedBytesFromSocket
                    + " bytes from socket channel.");

            // -1 is reported only when nothing was unwrapped, so earlier plaintext is never hidden
            // behind end of stream.
            if (encryptedBytesFromSocket == EOF) {
                // We weren't able to read a single encrypted byte because of EOF
                // Only set unwrapEOF if we read nothing
                unwrappedBytes = (unwrappedBytes == 0 ? EOF : unwrappedBytes);
            } else if (encryptedBytesFromSocket != 0) {
                // Have an encrypted buffer filled with new bytes, so unwrap
                unwrappedBytes += unwrap();
            }
        }
        return unwrappedBytes;
    }

    /**
     * Unwrap a single set of bytes into the destination buffer.
     * 
     * @return A count of the bytes unwrapped.
     * @throws SSLException
     *             If we are unable to unwrap the given set of bytes for some reason.
     */
    private int unwrap() throws SSLException {
        // Check that it's safe to read and write from the buffer
        if (fAppRecvBuffer.remaining() != fAppRecvBuffer.capacity()) {
            // Rule: fAppRecvBuffer must be empty and in fill mode (position 0, limit at capacity)
            // before every unwrap, so decrypted bytes still pending are never overwritten.
            throw new IllegalStateException("Not enough room"
                    + " in fAppRecvBuffer to unwrap " + fAppRecvBuffer.remaining()
                    + ", " + fAppRecvBuffer.capacity());
        }

        final int appRecvBufferOriginalPosition = fAppRecvBuffer.position();

        // We will write bytes into the receive buffer.
        fNetRecvBuffer.flip();
        // fNetRecvBuffer stays in fill mode between calls. Flip it to expose the encrypted bytes,
        // then compact afterwards.
        final int originalEncryptedRemaining = fNetRecvBuffer.remaining();

        // Unwrap the whole lot
        fEngineResult = fSSLEngine.unwrap(fNetRecvBuffer, fAppRecvBuffer);

        Log.LOGGER.finest(fLogPrefix + "Unwrap consumed "
                + fEngineResult.bytesConsumed() + " bytes (of the " + originalEncryptedRemaining
                + " bytes available) and produced " + fEngineResult.bytesProduced()
                + " bytes.");

        // Compacting keeps the unconsumed bytes of a partial record at the front and returns the
        // buffer to fill mode for the next socket read.
        fNetRecvBuffer.compact();

        // Plaintext produced, measured by how far the position moved.
        return fAppRecvBuffer.position() - appRecvBufferOriginalPosition;
    }

    /**
     * Handle running any delegated tasks.
     */
    private void runDelegatedTasks() {
        // For the task we just need to unload the tasks one by one.
        // The processHandshake() loop will then reenter influencing
        // the new state of the SSL Engine.
        Runnable task;
        // Tasks run synchronously on the calling read or write thread, so that call lasts as long
        // as they do. All queued tasks are drained before the status is checked again.
        while ((task = fSSLEngine.getDelegatedTask()) != null) {
            // These tasks are run in the calling thread - i.e. in read/write, so just run the task
            // here.
            Log.LOGGER.finest(fLogPrefix + "Running delegated task.");
            task.run();
        }
    }

    /**
     * Write the contents of {@code fNetSendBuffer} to the socket channel until it is empty.
     * 
     * @return The number of bytes flushed to the socket channel.
     * @throws IOException
     *             If an I/O error occurs.
     */
    private int flush() throws IOException {
        // We will now read bytes from this buffer.
        fNetSendBuffer.flip();

        int socketBytesWritten = 0;
        // fNetSendBuffer stays in fill mode between calls; the flip above exposes what was
        // wrapped.
        int originalRemaining = fNetSendBuffer.remaining();

        Log.LOGGER.finest(fLogPrefix + "Starting to flush " + originalRemaining
                + " bytes to socket channel.");

        // Repeats until every encrypted byte is written, even when a non-blocking write returns 0.
        // A partial record is never left behind.
        while (fNetSendBuffer.hasRemaining()) {
            int justWritten = fSocketChannel.write(fNetSendBuffer);
            socketBytesWritten += justWritten;

            if (justWritten > 0) {
                Log.LOGGER.finest(fLogPrefix + "Flushed " + socketBytesWritten
                        + " bytes (of " + originalRemaining + " bytes) to socket channel.");
            }
        }

        // Everything was written, so compact() leaves the buffer empty in fill mode at position 0.
        fNetSendBuffer.compact();

        return socketBytesWritten;
    }

    /**
     * Transfer bytes from the source buffer to the destination buffer. At the end, the position of
     * the destination buffer will have advanced by the number of bytes transferred, and the
     * transferred bytes will have been removed from the source buffer by compacting it.
     * <p>
     * Note: The bytes in the source buffer might be trashed, use only with transitory buffers.
     * </p>
     * 
     * @param src
     *            The source buffer.
     * @param dst
     *            The destination buffer.
     * @return The number of bytes transferred.
     */
    private int moveBytes(final ByteBuffer src, final ByteBuffer dst) {
        // src must be in drain mode. Example: src holds 30 bytes and dst has room for 10. Then 10
        // are copied, src is advanced past them, and compact() leaves 20 bytes in fill mode at
        // position 20.
        int bytesCopied = copyBytes(src, dst);

        // Skip the copied bytes in the source and drop them.
        src.position(src.position() + bytesCopied);

        // Returns src to fill mode with the uncopied bytes moved to its start.
        src.compact();

        return bytesCopied;
    }

    /**
     * Copy bytes from the source buffer to the destination buffer. At the end, the position of
     * the destination buffer will have advanced by the number of bytes transferred, while the
     * position of the source buffer is unchanged. The caller will be responsible for setting
     * either buffer's position or flipping as appropriate.
     * 
     * @param src
     *            The source buffer.
     * @param dst
     *            The destination buffer.
     * @return The number of bytes transferred.
     */
    private int copyBytes(final ByteBuffer src, final ByteBuffer dst) {
        final int originalDstPosition = dst.position();

        // src might be an intermediary buffer, so use a slice()
        // Also a slice reflects whatever relative windows the src had
        // before our call.

        final ByteBuffer srcSlice = src.slice();

        // Only the slice's limit is cut, so src's own position and limit stay as they were.
        // Example: src has 30 bytes and dst has room for 10, so the slice limit becomes 10.
        if (src.remaining() > dst.remaining()) {
            // Here we have less space left in the destination than we have
            // bytes to copy, only copy that much.
            // Force our slice to have limit that says we only have 'remaining()'
            // bytes in it.

            srcSlice.limit(dst.remaining());
        }

        // put() advances dst and the slice, not src.
        dst.put(srcSlice);

        // Return the number of bytes copied an be sure to make the caller
        // responsible for adjusting position.

        final int bytesCopied = (dst.position() - originalDstPosition);

        return bytesCopied;
    }

    /**
     * Returns a {@link String} describing this {@code SSLByteChannel}.
     *
     * @return String containing socket channel details and client SSL usage.
     */
    @Override
    public String toString() {
        return "SSLByteChannel{"
                + "fSocketChannel=" + fSocketChannel
                + ", SSLUseClientMode=" + fSSLEngine.getUseClientMode()
                + '}';
    }
}
