/*
 * Runs a blocking, two-sided handshake over a SocketChannel that is already connected. Each side
 * writes a bootstrap made of protocol id, total length, format version 14 and the local Instance
 * encoding, then reads and checks the peer's bootstrap. The two sides then trade a four-byte
 * acknowledgement in which 0 means accept. The connector sends first and the acceptor answers; on
 * failure each side still tries to write what the peer is waiting for, ending with a failure
 * acknowledgement, before it rethrows. Each read is bounded by a socket close scheduled on one
 * daemon thread, and that executor shuts itself down after 100 s with no read scheduled.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.HandShakeException.HandShakeErrorCode;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.remote.util.DaemonThreadFactory;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * Creates the ordering and the agreement to connect between two parties.
 * <p>
 * There are two handshake roles:
 * <ul>
 * <li>connect - this role initiates and connection
 * <li>accept - this role responds to the connection request
 * </ul>
 * The roles are defined in terms of the socket API - indicating who's responsibility it is to
 * call connect or accept on each socket.
 */
public final class HandShake {

    /**
     * Milliseconds allowed for the first read of a message (the bootstrap header or an
     * acknowledgement) before the socket is closed under the read.
     */
    private static final long INITIAL_TIMEOUT = 10000;
    /**
     * Milliseconds allowed for the rest of a bootstrap once its header has arrived, and for the
     * version probe during length diagnosis; it is short because sendBootstrap writes the whole
     * bootstrap with one write call.
     */
    private static final long FOLLOW_ON_TIMEOUT = 100;

    /** 100 seconds **/
    private static final long KEEP_ALIVE_TIME = 100_000;

    private final Instance fLocalInstance;
    private final UUID fGroupUuid;
    /**
     * A single daemon thread that runs both the per-read socket closers and the keep-alive
     * shutdown task; it is shut down by the keep-alive task or by finalize.
     */
    private final ScheduledExecutorService fScheduledExecutorService;
    /**
     * Guards fKeepAliveFuture, which is replaced both from handshake threads (through
     * scheduleSocketClose) and from the executor thread (through the socket closer).
     */
    private final Lock fKeepAliveLock = new ReentrantLock();

    private ScheduledFuture<?> fKeepAliveFuture = null;

    /**
     * Always 4: the bootstrap header is two ints (8 bytes), and the fixed prefix including the
     * version is three ints (12 bytes).
     */
    private static final int BYTE_LENGTH_OF_INT = Integer.SIZE / Byte.SIZE;

    HandShake(final Instance localInstance, final UUID groupUuid) {
        fLocalInstance = localInstance;
        fGroupUuid = groupUuid;

        fScheduledExecutorService =
            Executors.newScheduledThreadPool(1, new DaemonThreadFactory(getClass().getSimpleName() + " ("
                + fGroupUuid + ") fScheduledExecutorService"));

        // Starts the idle countdown at once, so an executor that never serves a read is still shut
        // down after KEEP_ALIVE_TIME.
        rescheduleKeepAlive();
    }

    /**
     * Exchange bootstraps with a peer who has agreed to accept a connection.
     * <p>
     * This method is blocking.
     * 
     * @param socketChannel
     * @return Instance the instance that represents the remote peer.
     * @throws HandShakeException If there is an error during the handshake
     */
    Instance
    connectHandShake(final SocketChannel socketChannel) throws HandShakeException {
        
        // The order must mirror acceptHandShake: send our bootstrap, read the peer's, send a
        // success ack, then wait for the acceptor's verdict. The acceptor replies only after
        // reading ours, so reading first here would leave both sides blocked until the timeout
        // closes the socket.
        assert socketChannel.isConnected() : "Socket should be connected now";
        
        sendBootstrap(socketChannel);

        final Instance connectedInstance = receiveBootstrapFromAcceptor(socketChannel);

        sendAcknowledge(socketChannel, true);
        receiveAcknowledge(socketChannel);

        return connectedInstance;
    }

    /**
     * Exchange bootstraps with a peer who is attempting to connect.
     * <p>
     * This method is blocking.
     * 
     * @param socketChannel
     * @return Instance the instance that represents the remote peer.
     * @throws HandShakeException if there is any problem
     */
    Instance
    acceptHandShake(final SocketChannel socketChannel) throws HandShakeException {
        
        assert socketChannel.isConnected() : "Socket should be connected now";
        
        // The acceptor reads first and answers, then waits for the connector's ack before sending
        // its own success ack. The connector therefore learns of acceptance only after the
        // acceptor has checked the connector's ack.
        final Instance connectedInstance = receiveBootstrapFromConnector(socketChannel);

        sendBootstrapToConnector(socketChannel);
        receiveAckFromConnector(socketChannel);

        sendAcknowledge(socketChannel, true);

        return connectedInstance;
    }

    /**
     * A failure here happens on the connector after its bootstrap is already out. The acceptor's
     * next read is an ack, so a failure ack (1) is written; the acceptor's receiveAckFromConnector
     * then sees a rejection instead of waiting out its timeout.
     */
    private Instance
    receiveBootstrapFromAcceptor(final SocketChannel socketChannel) throws HandShakeException {
        try {
            return receiveBootstrap(socketChannel);
        } catch (final HandShakeException e) {
            // The local end is still functioning, so send an error indicator.
            safeSendAcknowledge(socketChannel, false);
            throw e;
        } catch (final RuntimeException e) {
            // Some unexpected error - send an error indicator.
            safeSendAcknowledge(socketChannel, false);
            throw e;
        }
    }

    private Instance
    receiveBootstrapFromConnector(final SocketChannel socketChannel) throws HandShakeException {
        try {
            return receiveBootstrap(socketChannel);
        } catch (final HandShakeException e) {
            // The connector is waiting for a bootstrap and then an ack, so both are written in
            // that order even though the incoming bootstrap was bad. The connector then parses our
            // valid bootstrap, sends its ack, and fails on the nonzero ack with
            // REMOTE_ACKNOWLEDGE_INDICATES_ERROR.
            safeSendBootstrapToConnector(socketChannel);
            safeSendAcknowledge(socketChannel, false);
            throw e;
        } catch (final RuntimeException e) {
            safeSendBootstrapToConnector(socketChannel);
            safeSendAcknowledge(socketChannel, false);
            throw e;
        }
    }

    /**
     * Used only while another exception is already propagating; write failures are logged at level
     * TWO and dropped, so they never replace that exception.
     */
    private void safeSendBootstrapToConnector(final SocketChannel socketChannel) {
        try {
            sendBootstrap(socketChannel);
        }
        // If a problem occurs sending, the thrown exception is not important
        // We can rely on the original exception to inform decisions.
        catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to send peer info to " + socketChannel
                + ", but was already reporting problems.", e);
        } catch (RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to send peer info to " + socketChannel
                + ", but was already reporting problems.", e);
        }
    }

    /**
     * If our bootstrap cannot be written, a failure ack is still attempted, best effort, before
     * the original exception is rethrown.
     */
    private void
    sendBootstrapToConnector(final SocketChannel socketChannel) throws HandShakeException {
        try {
            sendBootstrap(socketChannel);
        } catch (final HandShakeException e) {
            safeSendAcknowledge(socketChannel, false);
            throw e;
        } catch (final RuntimeException e) {
            // Some unexpected error - send an error indicator.
            safeSendAcknowledge(socketChannel, false);
            throw e;
        }
    }

    /**
     * Reads the connector's verdict on our bootstrap. On a rejection or a read failure the
     * acceptor answers with a failure ack, which the connector's final receiveAcknowledge reports
     * as REMOTE_ACKNOWLEDGE_INDICATES_ERROR.
     */
    private void
    receiveAckFromConnector(final SocketChannel socketChannel) throws HandShakeException {
        try {
            receiveAcknowledge(socketChannel);
        } catch (final HandShakeException e) {
            // The local end is still functioning, so send an error indicator.
            safeSendAcknowledge(socketChannel, false);
            throw e;
        } catch (final RuntimeException e) {
            // Some unexpected error - send an error indicator.
            safeSendAcknowledge(socketChannel, false);
            throw e;
        }
    }

    private void
    sendBootstrap(final SocketChannel socketChannel) throws HandShakeException {

        final ByteBuffer byteBuffer;

        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to send peer info ("
            + getByteLengthOfBootstrap() + " bytes).");

        // The buffer is sized exactly: 12 bytes plus the local instance encoding, so a 100-byte
        // encoding gives 112 bytes. encodeInstanceBootstrap must fill exactly the rest for the
        // advertised length to match what is sent.
        byteBuffer = ByteBuffer.allocate(getByteLengthOfBootstrap());
        byteBuffer.putInt(fLocalInstance.getProtocolId());
        byteBuffer.putInt(getByteLengthOfBootstrap());
        // bootstrap format version
        byteBuffer.putInt(14);
        fLocalInstance.encodeInstanceBootstrap(byteBuffer);
        // flip sets the limit to the bytes put, so write sends exactly the bootstrap from its
        // start.
        byteBuffer.flip();

        try {
            socketChannel.write(byteBuffer);
        } catch (final IOException e) {
            final String message = "Could not write handshake bytes to " + socketChannel;
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message, e);
            throw new HandShakeException(message, e, HandShakeErrorCode.IOEXCEPTION_DURING_WRITE);
        }

        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Sent local peer bootstrap :"
            + fLocalInstance);
    }

    private Instance
    receiveBootstrap(final SocketChannel socketChannel) throws HandShakeException {
        // The remainder size comes from the local length, because the header check has already
        // required the peer's length to equal it. With a 100-byte instance encoding: 112 bytes in
        // total, 8 of them in the header, and 104 read here, starting with the version int.
        final ByteBuffer byteBuffer;

        /**
         *    checks the first few bytes, to make sure they match what is expected
         *    allocate the bytes and then
         *    reads the remainder off the stream
         */

        receiveProtocolIdAndBootstrapLength(socketChannel);

        // Have received the first 8 bytes, so get the remaining bytes.
        final int bootstrapLength = getByteLengthOfBootstrap() - (BYTE_LENGTH_OF_INT * 2);

        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to receive peer info bootstrap ("
            + bootstrapLength + " bytes).");

        byteBuffer = ByteBuffer.allocate(bootstrapLength);
        // Uses the short follow-on timeout because the rest of the bootstrap follows the header in
        // the same write.
        final int byteBytesRead = readUntilBufferFull(socketChannel, byteBuffer, FOLLOW_ON_TIMEOUT);

        if (byteBytesRead != bootstrapLength) {
            final String msg = "Didn't read bootstrap info correctly from " + socketChannel
                + " only read " + byteBytesRead + " of " + bootstrapLength + " bytes";

            PackageInfo.LOGGER.log(DistcompLevel.TWO, msg);
            throw new HandShakeException(msg, HandShakeErrorCode.REMOTE_BOOTSTRAP_LENGTH_INCORRECT);
        }

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "received " + byteBytesRead
            + " of bootstrap information");

        // at the end, flip the byte buffer so can be read.
        byteBuffer.flip();

        // When the lengths agree the header check never looks at the version, so it is checked
        // here as the first int of the remainder.
        final int distcompVersion = byteBuffer.getInt();
        if (distcompVersion != 14) {
            final String message = "Bootstrap info contained version " + distcompVersion + " on "
                + socketChannel + " not the expected version " + 14;

            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);

            throw new HandShakeException(message, HandShakeErrorCode.VERSION_MISMATCH);
        }

        // The buffer's position is now just past the version, so the decoder starts at the
        // instance encoding.
        return fLocalInstance.decodeRemoteInstanceBootstrap(byteBuffer, socketChannel.toString());
    }

    /**
     * Fetch and process the first 8 bytes of the bootstrap from the remote. These should be
     * interpreted as protocolId and length, respectively.
     * <p>
     * These bytes must be available within the normal timeout.
     * 
     * @throws HandShakeException if there is any problem up to and including interpretation of the
     *         "length" field.
     */
    private int receiveProtocolIdAndBootstrapLength(final SocketChannel socketChannel)
        throws HandShakeException {
        // Fetch these two ints and ensure they match what is expected.

        final ByteBuffer byteBuffer = ByteBuffer.allocate(BYTE_LENGTH_OF_INT * 2);
        // The header gets the long INITIAL_TIMEOUT because the peer may still be reading and
        // checking our bootstrap before it answers.
        final int headerByteLength = readUntilBufferFull(socketChannel, byteBuffer, INITIAL_TIMEOUT);
        
        final int expectedHeaderLength = BYTE_LENGTH_OF_INT * 2;

        if (expectedHeaderLength != headerByteLength) {
            // Didn't read two Ints.
            final String message = "Didn't read bootstrap length correctly - only read "
                + headerByteLength + " of " + expectedHeaderLength + " bytes from "
                + socketChannel + ". Suspect a version mismatch.";

            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);

            throw new HandShakeException(message,
                HandShakeErrorCode.REMOTE_BOOTSTRAP_LENGTH_INCORRECT);
        }

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "received " + headerByteLength
            + " of bootstrap information");

        // at the end, flip the byte buffer so can be read.
        byteBuffer.flip();

        final int protocolId = byteBuffer.getInt();

        // The protocol id is checked before the length, so a stream from a peer with a different
        // protocol id is reported as PROTOCOL_MISMATCH whatever its length field says.
        if (protocolId != fLocalInstance.getProtocolId()) {
            final String message =
                "Bootstrap info on " + socketChannel + " contained protocol id " + protocolId
                    + " not the expected protocol id of " + fLocalInstance.getProtocolId()
                    + ". Suspect a configuration problem or version mismatch.";

            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);

            throw new HandShakeException(message, HandShakeErrorCode.PROTOCOL_MISMATCH);
        }

        final int bootstrapLength = byteBuffer.getInt();

        // A length that differs from ours is examined further only to choose an error code and
        // message; every branch below ends in the throw.
        if (getByteLengthOfBootstrap() != bootstrapLength) {
            final String message;
            final HandShakeErrorCode errorCode;

            // Values above 32767, or not positive, are rejected at once without reading any more
            // bytes.
            if (bootstrapLength > Short.MAX_VALUE || bootstrapLength <= 0) {
                message = "The bootstrap length, " + bootstrapLength + " bytes, on " + socketChannel
                    + " has a very suspicious value. Suspect a configuration problem.";
                errorCode = HandShakeErrorCode.REMOTE_BOOTSTRAP_LENGTH_INCORRECT;
            } else if (bootstrapLength < ((BYTE_LENGTH_OF_INT * 2) + BYTE_LENGTH_OF_INT)) {
                message = "The bootstrap length, " + bootstrapLength + " bytes, on " + socketChannel
                    + " is too short to determine the version number. Suspect a configuration problem.";
                errorCode = HandShakeErrorCode.REMOTE_BOOTSTRAP_LENGTH_INCORRECT;
            } else {
                int remoteVersion;
                // The length is within the sensible range and so this probably includes
                // a version field. Check whether that matches what is supported.

                final ByteBuffer versionByteBuffer = ByteBuffer.allocate(BYTE_LENGTH_OF_INT);
                // Consumes the peer's version int to tell a format-version mismatch
                // (VERSION_MISMATCH) apart from a same-version peer whose length still differs.
                final int versionByteBytesRead =
                    readUntilBufferFull(socketChannel, versionByteBuffer, FOLLOW_ON_TIMEOUT);
                versionByteBuffer.flip();

                if (versionByteBytesRead != BYTE_LENGTH_OF_INT) {
                    message =
                        "The bootstrap's length promised to be " + bootstrapLength + " bytes on "
                            + socketChannel + " but it could only provide "
                            + (versionByteBytesRead + (BYTE_LENGTH_OF_INT * 2)) + " bytes.";

                    errorCode = HandShakeErrorCode.REMOTE_BOOTSTRAP_LENGTH_INCORRECT;
                } else if ((remoteVersion = versionByteBuffer.getInt()) != 14) {
                    message =
                        "The bootstrap length, " + bootstrapLength + " bytes, and version number, "
                            + remoteVersion + " on " + socketChannel
                            + " do not match appropriate values for version "
                            + 14 + ". Suspect a version mismatch.";

                    errorCode = HandShakeErrorCode.VERSION_MISMATCH;
                } else {
                    message =
                        "The bootstrap length, "
                            + bootstrapLength
                            + " bytes, on "
                            + socketChannel
                            + " is incorrect even though the protocol id number and version number are correct. Suspect a configuration problem.";
                    errorCode = HandShakeErrorCode.REMOTE_BOOTSTRAP_LENGTH_INCORRECT;
                }
            }

            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
            throw new HandShakeException(message, errorCode);
        }

        // Equal to getByteLengthOfBootstrap() whenever this line is reached; receiveBootstrap
        // ignores the return value.
        return bootstrapLength;
    }

    /**
     * Best-effort ack sent while another failure is propagating; its own failure is logged and
     * swallowed, so callers see the original exception.
     */
    private void
    safeSendAcknowledge(final SocketChannel socketChannel, final boolean ackCodeSuccess) {
        try {
            sendAcknowledge(socketChannel, ackCodeSuccess);
        }
        // If a problem occurs sending, the thrown exception is not important
        // We can rely on the original exception to inform decisions.
        catch (HandShakeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to send acknowledge code to "
                + socketChannel + ", but was already reporting problems.", e);
        } catch (RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to send acknowledge code to "
                + socketChannel + ", but was already reporting problems.", e);
        }
    }

    private void sendAcknowledge(final SocketChannel socketChannel, final boolean ackCodeSuccess)
        throws HandShakeException {
        final ByteBuffer byteBuffer;

        byteBuffer = ByteBuffer.allocate(BYTE_LENGTH_OF_INT);
        // Wire code is 0 for accept and 1 for reject; receiveAcknowledge treats any nonzero value
        // as a rejection.
        byteBuffer.putInt(ackCodeSuccess ? 0 : 1);

        byteBuffer.flip();

        try {
            socketChannel.write(byteBuffer);
        } catch (final IOException e) {
            final String message = "Could not write acknowledge bytes to " + socketChannel;
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message, e);
            throw new HandShakeException(message, e, HandShakeErrorCode.IOEXCEPTION_DURING_WRITE);
        }
    }

    private void
    receiveAcknowledge(final SocketChannel socketChannel) throws HandShakeException {
        final ByteBuffer byteBuffer;
        final String message;
        // Fetch channel and check correct things were read, and all is well;
        byteBuffer = ByteBuffer.allocate(BYTE_LENGTH_OF_INT);
        // An acknowledgement gets the long timeout because the peer may still be checking our
        // bootstrap before it replies.
        final int byteBytesRead = readUntilBufferFull(socketChannel, byteBuffer, INITIAL_TIMEOUT);
        final int expectedLength = BYTE_LENGTH_OF_INT;
        
        if (byteBytesRead != expectedLength) {
            message =
                socketChannel.toString() + " sent " + byteBytesRead
                    + " bytes instead of the expected " + expectedLength;

            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);

            throw new HandShakeException(message,
                HandShakeErrorCode.REMOTE_ACKNOWLEDGE_LENGTH_INCORRECT);
        }

        byteBuffer.flip();
        final int nonZeroAck = byteBuffer.getInt();

        if (nonZeroAck != 0) {
            message =
            // Remote end doesn't accept local bootstrap;
                socketChannel.toString() + " did not accept this end's bootstrap.";

            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);

            throw new HandShakeException(message,
                HandShakeErrorCode.REMOTE_ACKNOWLEDGE_INDICATES_ERROR);
        }

        // All is well if we got this far.
    }

    /**
     * Both ends compute this from their own Instance, so two peers get past the length check only
     * if their instance encodings are the same length.
     */
    private int getByteLengthOfBootstrap() {
        // include protocol id, length, and distcomp version number
        return (BYTE_LENGTH_OF_INT * 3) + fLocalInstance.getByteLengthOfInstanceBootstrap();
    }

    /**
     * Blocks until byteBuffer has no room left; on normal return the count equals remaining() at
     * entry. A close of the channel is scheduled after timeoutMS, and it makes a blocked read fail
     * with AsynchronousCloseException, which becomes CLOSED_DURING_READ. After a timeout the
     * channel is closed, so the handshake cannot go on over it.
     */
    private int readUntilBufferFull(final SocketChannel socketChannel,
        final ByteBuffer byteBuffer, final long timeoutMS) throws HandShakeException {
        final ScheduledFuture<?> closeFuture;
        closeFuture = scheduleSocketClose(socketChannel, timeoutMS);
        try {
            int byteBytesRead = 0;
            int blockReadCount = 0;
            final int length = byteBuffer.remaining();

            while (byteBytesRead < length) {
                String message;
                if (blockReadCount > 0) {
                    message =
                        "Attempt " + (blockReadCount + 1) + " to read " + length + " (currently got: "
                            + byteBytesRead + ")";

                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, message);
                }

                // Catch order matters here. HandShakeException and AsynchronousCloseException are
                // both IOExceptions, so without the earlier clauses the end-of-stream error and
                // the timeout close would be rewrapped as IOEXCEPTION_DURING_READ.
                try {
                    int bytesRead = socketChannel.read(byteBuffer);
                    blockReadCount++;

                    // A return of -1 means the peer closed its side; every later read would also
                    // return -1, so the loop could never fill the buffer.
                    if (bytesRead == -1) {
                        message =
                            "End of stream reached on " + socketChannel;

                        PackageInfo.LOGGER.log(DistcompLevel.TWO, message);

                        throw new HandShakeException(message,
                            HandShakeErrorCode.END_OF_STREAM_DURING_READ);
                    }

                    byteBytesRead += bytesRead;
                } catch (HandShakeException e) {
                    throw e;
                } catch (final AsynchronousCloseException e) {
                    message =
                        (socketChannel + " closed during read");

                    PackageInfo.LOGGER.log(DistcompLevel.TWO, message, e);
                    // Someone else closed the channel - wrap it up and throw.
                    throw new HandShakeException(message, e, HandShakeErrorCode.CLOSED_DURING_READ);
                } catch (final IOException e) {
                    message = "Can not read from " + socketChannel;

                    PackageInfo.LOGGER.log(DistcompLevel.TWO, message, e);
                    throw new HandShakeException(message, e, HandShakeErrorCode.IOEXCEPTION_DURING_READ);
                }
            }

            return byteBytesRead;
        } finally {
            // cancel(false) returns false once the closer has started or finished, which is what
            // is logged as a timeout.
            if (!closeFuture.cancel(false)) {
                final String message = "Timed out trying to read from " + socketChannel;
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, message);
            }
        }
    }
    
    /**
     * Shuts the executor down once no read has been scheduled for KEEP_ALIVE_TIME, so its daemon
     * thread can end while no handshakes are running.
     */
    private Runnable createKeepAliveFuture() {
        return new Runnable() {
            @Override
            public void run() {
                fScheduledExecutorService.shutdown();
                PackageInfo.LOGGER.log(DistcompLevel.SIX, getClass().getSimpleName() +
                    "(" + fGroupUuid + ") executor shut down.");
            }
        };
    }

    /**
     * Restarts the idle countdown by cancelling the pending shutdown task and scheduling a new one
     * KEEP_ALIVE_TIME from now. The lock keeps two callers from both replacing fKeepAliveFuture,
     * which could leave a shutdown task behind that was never cancelled.
     */
    private void rescheduleKeepAlive() {
        fKeepAliveLock.lock();
        try {
            if (fKeepAliveFuture != null) {
                fKeepAliveFuture.cancel(false);
            }
            fKeepAliveFuture = fScheduledExecutorService.schedule(createKeepAliveFuture(), KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS);
        } finally {
            fKeepAliveLock.unlock();
        }
    }
    
    /**
     * The timeout action for one read: closing the channel from the executor thread aborts the
     * read that is blocked on the handshake thread.
     */
    private Runnable createSocketCloser(final SocketChannel socketChannel) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    rescheduleKeepAlive();
                    socketChannel.close();
                }
                catch (IOException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "Interrupted while attempting to close",
                        e);
                }
            }
        };
    }

    /**
     * Every bounded read goes through here, so each read arms its own close and also resets the
     * idle shutdown.
     */
    private ScheduledFuture<?> scheduleSocketClose(final SocketChannel socketChannel, final long timeoutMS) {
        rescheduleKeepAlive();
        return fScheduledExecutorService.schedule(createSocketCloser(socketChannel), timeoutMS, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Shuts the executor down if this object is collected before the keep-alive task has fired.
     */
    @Override
    protected void finalize() {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, getClass().getSimpleName() + " for " + fLocalInstance +
            " finalized.");
        
        fScheduledExecutorService.shutdown();
    }
}
