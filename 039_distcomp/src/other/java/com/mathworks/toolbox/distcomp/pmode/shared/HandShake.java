package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ByteChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class that will perform full handshaking on a byte channel and also close it if it takes too
 * long.
 * 
 */
public final class HandShake {

    /**
     * Executor that closes channels whose handshake ran past its deadline.
     */
    private static final ScheduledThreadPoolExecutor SCHEDULED_EXECUTOR_SERVICE =
        new ScheduledThreadPoolExecutor(1, 
                NamedThreadFactory.createDaemonThreadFactory(HandShake.class.getSimpleName() +
                                                             "SCHEDULED_EXECUTOR_SERVICE",
                                                             PackageInfo.LOGGER));
    /**
     * The time to keep an idle thread alive.
     */
    private static final long CLOSER_TIMER_KEEP_ALIVE = 100 * 1000L;

    /**
     * 32 / 8 = 4 bytes. Every int field of the bootstrap and the acknowledge code use this size.
     */
    private static final int BYTE_LENGTH_OF_INT = Integer.SIZE / Byte.SIZE;

    static {
        // The core thread may time out after 100 000 ms (100 s) idle. The single daemon thread
        // then exists only while handshakes keep scheduling closers.
        SCHEDULED_EXECUTOR_SERVICE.setKeepAliveTime(CLOSER_TIMER_KEEP_ALIVE, TimeUnit.MILLISECONDS);
        SCHEDULED_EXECUTOR_SERVICE.allowCoreThreadTimeOut(true);
    }

    /**
     * Creates a handshake object. Each handshake is given its own deadline.
     */
    HandShake() {
    }

    /**
     * Perform a bootstrap from the connector's side of the handshake. The Connector side
     * of the handshake is going to receive data from the Acceptor's side of the handshake.
     * <ol><li>sendBootstrap [SELF sends INSTANCE_BOOTSTRAP]</li><li>receiveBootstrapFromAcceptor [RECV INSTANCE_BOOTSTRAP]</li><li>sendAcknowledge [SENT <ACK|NACK>]</li><li>receiveAcknowledge [RECV <ACK|NACK>]</li></ol>
     * 
     * @param byteChannel being connected to.
     * @param localInstance of this Peer.
     * @param deadline (wall time) in milliseconds past to complete a handshake.
     * @return the remote Instance
     * @throws HandShakeException
     */
    Instance connectHandShake(final ByteChannel byteChannel,
                              final Instance localInstance,
                              final long deadline)
        throws HandShakeException {
        // This value is only logged. It is negative when the deadline has already passed, and then
        // the first transfer throws DeadlineMissedDuringHandShakeException.
        final long ms = deadline - System.currentTimeMillis();
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Connect handshake to " + byteChannel + " within " + ms + " milliseconds");
        // The connector writes first while the acceptor reads first. Each step here pairs with the
        // step in the same position in acceptHandShake, so reordering one side without the other
        // misaligns the byte stream.
        sendBootstrap(byteChannel, localInstance, deadline);
        final Instance remoteInstance = receiveBootstrapFromAcceptor(byteChannel, localInstance, deadline);
        // This is reached only after the remote bootstrap passed the protocol, length, version and
        // group checks, so the acknowledge sent here is always positive.
        sendAcknowledge(byteChannel, true, localInstance, deadline);
        receiveAcknowledge(byteChannel, localInstance, deadline);
        return remoteInstance;
    }

    /**
     * Perform a bootstrap from the acceptor's side of the handshake. The Acceptor side
     * of the handshake is going to receive data from the Connector's side of the handshake.
     * <ol><li>receiveBootstrapFromConnector [RECV INSTANCE_BOOTSTRAP]</li><li>sendBootstrapToConnector [SENT INSTANCE_BOOTSTRAP]</li><li>receiveAckFromConnector [RECV <ACK|NACK>]</li><li>sendAcknowledge [SENT <ACK|NACK>]</li></ol>
     * 
     * @param byteChannel being connected to.
     * @param localInstance of this Peer.
     * @param deadline (wall time) in milliseconds past to complete a handshake.
     * @return the remote Instance
     * @throws HandShakeException
     */
    Instance acceptHandShake(final ByteChannel byteChannel,
                             final Instance localInstance,
                             final long deadline)
        throws HandShakeException {
        final long ms = deadline - System.currentTimeMillis();
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Accept handshake to " + byteChannel + " within " + ms + " milliseconds");
        // The acceptor mirrors the connector. It reads the bootstrap first, then replies with its
        // own, then waits for the connector's acknowledge, and sends its own acknowledge last.
        // That final acknowledge is what the connector's receiveAcknowledge consumes.
        final Instance remoteInstance = receiveBootstrapFromConnector(byteChannel, localInstance, deadline);
        sendBootstrapToConnector(byteChannel, localInstance, deadline);
        receiveAckFromConnector(byteChannel, localInstance, deadline);
        sendAcknowledge(byteChannel, true, localInstance, deadline);
        return remoteInstance;
    }
    
    private Instance receiveBootstrapFromAcceptor(final ByteChannel byteChannel,
                                                     final Instance localInstance,
                                                     final long deadline) throws HandShakeException {
        final int remoteVersionNumber;
        final ByteBuffer remoteInstanceBootstrap;
        try {
            // This call throws unless the protocol id matches and the advertised length equals the
            // local bootstrap length, so the read below has a known size.
            receiveProtocolIdAndBootstrapLength(byteChannel, localInstance, deadline);
            remoteInstanceBootstrap = readRemainingBootstrap(byteChannel, localInstance, deadline);
            remoteVersionNumber = remoteInstanceBootstrap.getInt();
        } catch (BrokenConnectionDuringHandShakeException e) {
            throw e;
        } catch (HandShakeException | RuntimeException e){
            safeSendAcknowledge(byteChannel, false, localInstance, deadline);
            throw e;
        }
        // The version is checked only after the whole bootstrap has been read and before the
        // instance is decoded. On failure a NACK is sent and the exception carries the local
        // version 24.
        if (!Version.isCompatibleServerVersion(remoteVersionNumber)) {
            final String message =
                "Bootstrap info contained version " + remoteVersionNumber + " on " + byteChannel
                + " but expected any version greater than " + 24;
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
            safeSendAcknowledge(byteChannel, false, localInstance, deadline);
            throw new VersionMismatchException(byteChannel, remoteVersionNumber, 24);
        }

        try {
            // Decoding starts after the version int, since the getInt above advanced the buffer
            // position past it.
            return receiveInstance(byteChannel, localInstance, remoteInstanceBootstrap);
        } catch (HandShakeException | RuntimeException e){
            safeSendAcknowledge(byteChannel, false, localInstance, deadline);
            throw e;
        }
    }
    
    private Instance receiveBootstrapFromConnector(final ByteChannel byteChannel,
                                                  final Instance localInstance,
                                                  final long deadline) throws HandShakeException {
        final int remoteVersionNumber;
        final ByteBuffer remoteInstanceBootstrap;
        try {
            receiveProtocolIdAndBootstrapLength(byteChannel, localInstance, deadline);
            remoteInstanceBootstrap = readRemainingBootstrap(byteChannel, localInstance, deadline);
            remoteVersionNumber = remoteInstanceBootstrap.getInt();
        } catch (BrokenConnectionDuringHandShakeException e) {
            throw e;
        } catch (HandShakeException | RuntimeException e){
            safeSendAcknowledge(byteChannel, false, localInstance, deadline);
            throw e;
        }
        if (!Version.isCompatibleClientVersion(remoteVersionNumber)) {
            final String message =
                "Bootstrap info contained version " + remoteVersionNumber + " on " + byteChannel
                + " but expected any version between " + 23 + " and " + 24 + ", inclusive.";
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
            safeSendBootstrapToConnector(byteChannel, localInstance, deadline);
            safeSendAcknowledge(byteChannel, false, localInstance, deadline);
            throw new VersionMismatchException(byteChannel, remoteVersionNumber, 24);
        }

        try {
            return receiveInstance(byteChannel, localInstance, remoteInstanceBootstrap);
        } catch (HandShakeException | RuntimeException e){
            // Sending the local bootstrap before the NACK keeps the stream in the order the
            // connector expects. The connector reads a whole bootstrap next and only then an
            // acknowledge, so the NACK arrives where it is read as a rejection code. Both sends
            // swallow their own failures, so the exception rethrown below is the one the caller
            // sees.
            safeSendBootstrapToConnector(byteChannel, localInstance, deadline);
            safeSendAcknowledge(byteChannel, false, localInstance, deadline);
            throw e;
        }
    }
    /**
     * Intended to help with error reporting when a remote end fails to bootstrap.
     * It is better to send local information where there is a problem than it is to report that
     * a remote failed to send information. That way people can make intelligent observations once
     * they investigate the logs.
     * 
     * @param byteChannel which is not sending information even though it should.
     * @param localInstance from this Peer/JVM/machine/enigineer.
     * @param deadline when to fail based on wall time.
     */
    private void safeSendBootstrapToConnector(final ByteChannel byteChannel,
                                              final Instance localInstance,
                                              final long deadline) {
        // Failures are logged and swallowed so the exception the caller is already throwing is not
        // replaced.
        try {
            sendBootstrap(byteChannel, localInstance, deadline);
        } catch (HandShakeException | RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to send peer info to " + byteChannel + ", but was already reporting problems.", e);
        }
    }
    
    private void sendBootstrapToConnector(final ByteChannel byteChannel,
                                          final Instance localInstance,
                                          final long deadline) throws HandShakeException {
        try {
            sendBootstrap(byteChannel, localInstance, deadline);
        } catch (BrokenConnectionDuringHandShakeException e) {
            throw e;
        } catch (HandShakeException | RuntimeException e){
            safeSendAcknowledge(byteChannel, false, localInstance, deadline);
            throw e;
        }
    }
    /**
     * A NACK or short read from the connector is answered with a NACK of our own. The connector
     * reads an acknowledge next, so it fails too.
     */
    private void receiveAckFromConnector(final ByteChannel byteChannel,
                                         final Instance localInstance,
                                         final long deadline) throws HandShakeException {
        try {
            receiveAcknowledge(byteChannel, localInstance, deadline);
        } catch (BrokenConnectionDuringHandShakeException e) {
            throw e;
        } catch (HandShakeException | RuntimeException e){
            safeSendAcknowledge(byteChannel, false, localInstance, deadline);
            throw e;
        }
    }

    /**
     * @param byteChannel connected to a remote cluster client.
     * @param localInstance to be sent to the byteChannel.
     * @param deadline time (wall clock based) in millisecond by which the connection must fail.
     * @throws HandShakeException
     */
    private void sendBootstrap(final ByteChannel byteChannel,
                               final Instance localInstance,
                               final long deadline) throws HandShakeException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to send peer info (" + getByteLengthOfBootstrap(localInstance) + " bytes) to " + byteChannel);
        // The buffer is sized to the full bootstrap length, and the three ints plus
        // encodeInstanceBootstrap must fill it exactly. The length written below is the same
        // value, so the remote can compare it with its own computation. For example, an instance
        // needing 100 bytes gives a 112-byte buffer: protocol id, 112, version 24, then the 100
        // encoded bytes.
        final ByteBuffer localInstanceBootstrap = ByteBuffer.allocate(getByteLengthOfBootstrap(localInstance));
        localInstanceBootstrap.putInt(localInstance.getProtocolId().getIdNumber());
        localInstanceBootstrap.putInt(getByteLengthOfBootstrap(localInstance));
        localInstanceBootstrap.putInt(24);
        localInstance.encodeInstanceBootstrap(localInstanceBootstrap);
        localInstanceBootstrap.flip();
        writeUntilBufferEmpty(byteChannel, localInstanceBootstrap, localInstance, deadline);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Sent local peer info :" + localInstance + " to " + byteChannel);
    }

    private Instance receiveInstance(final ByteChannel byteChannel,
                                     final Instance localInstance,
                                     final ByteBuffer remoteInstanceBootstrap) throws PeerGroupIdMismatchException {
        final Instance remoteInstance = localInstance.decodeRemoteInstanceBootstrap(remoteInstanceBootstrap);
        // safe to check now that we decoded the bootstrap info
        if (!localInstance.getGroupUuid().equals(remoteInstance.getGroupUuid())) {
            final String message =
                "Bootstrap info from " + byteChannel + " did not contain the correct group UUID number. The value was "
                + remoteInstance.getGroupUuid() + " not the expected " + localInstance.getGroupUuid();
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
            throw new PeerGroupIdMismatchException(byteChannel);
        }
        return remoteInstance;
    }

    /**
     * @param byteChannel waiting for a reply from a remote cluster client.
     * @param localInstance to identify the this Peer/JVM/machine/engineer.
     * @param deadline time (wall clock based) in millisecond by which the connection must fail.
     * @return the rest of the remote bootstrap, ready to be read.
     * @throws BrokenConnectionDuringHandShakeException
     * @throws RemoteIsNotPeerMessagingException
     */
    private ByteBuffer readRemainingBootstrap(final ByteChannel byteChannel,
                                         final Instance localInstance,
                                         final long deadline)
        throws BrokenConnectionDuringHandShakeException, RemoteIsNotPeerMessagingException {
        // The 8 header bytes were already consumed by receiveProtocolIdAndBootstrapLength, so this
        // reads only the rest: the version int and the encoded instance. Using the local length is
        // consistent because that method returns only when the remote's advertised length equals
        // the local one. For example, a total of 112 leaves 104 bytes to read here.
        final int lengthOfProtocolIdAndProtocolVersion = 2 * BYTE_LENGTH_OF_INT;
        final int length = getByteLengthOfBootstrap(localInstance) - lengthOfProtocolIdAndProtocolVersion;
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to receive peer info bootstrap (" + length + " bytes) from " + byteChannel);
        final ByteBuffer rawRemoteInstanceBootstrap = ByteBuffer.allocate(length);
        final int readCount = readUntilBufferFull(byteChannel, rawRemoteInstanceBootstrap, localInstance, deadline);
        if (readCount != length) {
            final String message =
                "Didn't read bootstrap info correctly from " + byteChannel + " only read "
                + readCount + " of " + length + " bytes";
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
            throw new RemoteIsNotPeerMessagingException(byteChannel);
        }
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "received " + readCount + " of bootstrap information from " + byteChannel);
        // The flip lets the caller read from the start. The first getInt then takes the version
        // and leaves the position at the encoded instance.
        rawRemoteInstanceBootstrap.flip();
        return rawRemoteInstanceBootstrap;
    }

    /**
     * @param byteChannel waiting for a reply from a remote cluster client.
     * @param localInstance to identify the this Peer/JVM/machine/engineer.
     * @param deadline time (wall clock based) in millisecond by which the connection must fail.
     * @return the bootstrap length sent by the remote.
     * @throws HandShakeException
     */
    private int receiveProtocolIdAndBootstrapLength(final ByteChannel byteChannel,
                                         final Instance localInstance,
                                         final long deadline)
        throws HandShakeException {
        final int lengthOfProtocolIdAndProtocolVersion = 2 * BYTE_LENGTH_OF_INT;
        final ByteBuffer rawRemoteInstanceBootstrap = ByteBuffer.allocate(lengthOfProtocolIdAndProtocolVersion);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to receive protocol id and bootstrap length (" + lengthOfProtocolIdAndProtocolVersion + " bytes) from " + byteChannel);
        final int readCount = readUntilBufferFull(byteChannel, rawRemoteInstanceBootstrap, localInstance, deadline);
        if (lengthOfProtocolIdAndProtocolVersion != readCount) {
            final String message =
                "Didn't read bootstrap length correctly - only read "
                + readCount + " of " + lengthOfProtocolIdAndProtocolVersion
                + " bytes from " + byteChannel + ". Suspect a version mismatch.";
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
            throw new RemoteIsNotPeerMessagingException(byteChannel);
        }
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "received " + readCount + " bytes of bootstrap information from " + byteChannel);
        rawRemoteInstanceBootstrap.flip();
        // The protocol id is checked first. An id belonging to a different known ProtocolId gives
        // ProtocolMismatchException. An unknown id means the remote is treated as not speaking
        // peer messaging.
        final int protocolIdFromRemote = rawRemoteInstanceBootstrap.getInt();
        if (protocolIdFromRemote != localInstance.getProtocolId().getIdNumber()) {
            if (ProtocolId.isKnownProtocol(protocolIdFromRemote)) {
                final ProtocolId knownProtocolId = ProtocolId.getProtocolIdForNumber(protocolIdFromRemote);
                final String message =
                    "Bootstrap info on " + byteChannel + " contained protocol " + knownProtocolId
                    + " not the expected protocol of " + localInstance.getProtocolId()
                    + ". Suspect a configuration problem or a version mismatch.";
                PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
                throw new ProtocolMismatchException(byteChannel, knownProtocolId, localInstance.getProtocolId());
            }
            // it is an unknown protocol id.
            final String message =
                "Bootstrap info on " + byteChannel + " contained the unknown protocol number " 
                + protocolIdFromRemote + " not the expected protocol of " + localInstance.getProtocolId()
                + ". Suspect a configuration problem or version mismatch.";
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
            throw new RemoteIsNotPeerMessagingException(byteChannel);
        }
        // protocol id exists and is correct, so we know the protocol and order of bytes
        // if the length is still wrong then either an invalid length is sent or the version 
        // is different and so expectations about the length are wrong
        final int bootstrapLength = rawRemoteInstanceBootstrap.getInt();
        // The protocol id matched, so a different length means either a malformed stream or a
        // different version. A value above 32767, or at most 0, is rejected outright. A value
        // below 12 cannot hold a version int. Otherwise only the next 4 bytes are read, to report
        // the remote version, and the rest of the advertised bootstrap is left unread before
        // throwing.
        if (getByteLengthOfBootstrap(localInstance) != bootstrapLength) {
            if (bootstrapLength > 32767 || bootstrapLength <= 0) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "The bootstrap length, " + bootstrapLength
                    + " bytes, on " + byteChannel + " has a very suspicious value. Suspect a configuration problem.");
                throw new RemoteIsNotPeerMessagingException(byteChannel);
            }
            if (bootstrapLength < 3 * BYTE_LENGTH_OF_INT) {
                // not big enough to have a valid version number even, so we can not report it
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "The bootstrap length, " + bootstrapLength
                    + " bytes, on " + byteChannel + " is too short to determine the version number. Suspect a configuration problem.");
                throw new RemoteIsNotPeerMessagingException(byteChannel);
            }
            // hmm, not the length we expected, 
            // so it probably means that it is an different version
            // to be nice let's read and report on that version
            ByteBuffer rawRemoteVersion = ByteBuffer.allocate(BYTE_LENGTH_OF_INT);
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to receive version while building an error message (" + BYTE_LENGTH_OF_INT + " bytes).");
            final int readCount2 = readUntilBufferFull(byteChannel, rawRemoteVersion, localInstance, deadline);
            rawRemoteVersion.flip();
            if (readCount2 != BYTE_LENGTH_OF_INT ) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "The bootstrap's length promised to be " + bootstrapLength
                     + " bytes on " + byteChannel + " but it could only provide " + (lengthOfProtocolIdAndProtocolVersion + readCount2) + " bytes.");
                throw new RemoteIsNotPeerMessagingException(byteChannel);
            }
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Received version while building an error message (" + BYTE_LENGTH_OF_INT + " bytes).");
            final int version = rawRemoteVersion.getInt();
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "The bootstrap length, " + bootstrapLength
                 + " bytes, and/or version number, " + version
                 + " on " + byteChannel + " are incorrect even though the protocol id number is correct. Suspect a configuration problem and/or version incompatibility.");
            throw new RemoteIsNotPeerMessagingOrVersionIsIncompatibleException(byteChannel, version, 24);
        }
        return bootstrapLength;
    }

    /**
     * Used when a potential issue needs to be reported to the remote, but also needs to cope when already dealing with an exception.
     * It can not cause an additional exception.
     * When an issue is already known a failed acknowledge could not tell that there are an ongoing problem.
     * 
     * @param byteChannel waiting for a reply from a remote cluster client.
     * @param accepted the handshake or not.
     * @param localInstance to identify the this Peer/JVM/machine/engineer.
     * @param deadline time (wall clock based) in millisecond by which the connection must fail.
     */
    private void safeSendAcknowledge(final ByteChannel byteChannel,
                                     final boolean accepted,
                                     final Instance localInstance,
                                     final long deadline) {
        // Failures are logged and swallowed, so this call never adds an exception on top of the
        // one being reported.
        try {
            sendAcknowledge(byteChannel, accepted, localInstance, deadline);
        } catch (HandShakeException | RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to send acknowledge code to " + byteChannel + ", but was already reporting problems.", e);
        }
    }
    
    /**
     * @param byteChannel waiting for a reply from a remote cluster client.
     * @param accepted the handshake or not.
     * @param localInstance to identify the this Peer/JVM/machine/engineer.
     * @param deadline time (wall clock based) in millisecond by which the connection must fail.
     */
    private void sendAcknowledge(final ByteChannel byteChannel,
                                 final boolean accepted,
                                 final Instance localInstance,
                                 final long deadline) throws HandShakeException {
        final ByteBuffer ack = ByteBuffer.allocate(BYTE_LENGTH_OF_INT);
        // The code 0 means accepted and 1 means rejected. It is always sent as one 4-byte int.
        ack.putInt(accepted ? 0 : 1);
        ack.flip();
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to send acknowledge (" + BYTE_LENGTH_OF_INT + " bytes).");
        writeUntilBufferEmpty(byteChannel, ack, localInstance, deadline);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Sent acknowledge (" + BYTE_LENGTH_OF_INT + " bytes).");
    }

    /**
     * @param byteChannel waiting for a reply from a remote cluster client.
     * @param localInstance to identify the this Peer/JVM/machine/engineer.
     * @param deadline time (wall clock based) in millisecond by which the connection must fail.
     */
    private void receiveAcknowledge(final ByteChannel byteChannel,
                                    final Instance localInstance,
                                    final long deadline) throws HandShakeException {
        final ByteBuffer remoteAcceptance = ByteBuffer.allocate(BYTE_LENGTH_OF_INT);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to receive acknowledge (" + BYTE_LENGTH_OF_INT + " bytes).");
        final int readCount = readUntilBufferFull(byteChannel, remoteAcceptance, localInstance, deadline);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Received acknowledge (" + BYTE_LENGTH_OF_INT + " bytes).");
        if (readCount != BYTE_LENGTH_OF_INT) {
            
            final String message = byteChannel.toString() + " sent " + readCount + " bytes instead of the expected " + BYTE_LENGTH_OF_INT;
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
            throw new RemoteFailedToAcknowledgeException(byteChannel);
        }
        remoteAcceptance.flip();
        final int ackCode = remoteAcceptance.getInt(); 
        // Any non-zero code counts as a rejection, not only 1.
        if (ackCode != 0) {            
            final String message = byteChannel.toString() + " did not accept this end's bootstrap.";
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
            throw new RemoteFailedToAcknowledgeException(byteChannel);   
        }
    }

    /**
     * Returns the number of bytes in an "instance bootstrap".
     * <p/>
     * This length includes the protocol id, the bootstrap length and the version, followed by
     * the encoded instance.
     * 
     * @param localInstance data which will be sent in an instance boot strap.
     */
    private int getByteLengthOfBootstrap(final Instance localInstance) {
        // The total is 3 * 4 = 12 header bytes (protocol id, total length, version) plus the
        // instance's own encoded length. Both ends compute this from their local instance, so
        // equal lengths are taken to mean the same layout.
        return 3 * BYTE_LENGTH_OF_INT + localInstance.getByteLengthOfInstanceBootstrap();
    }

    /**
     * @param byteChannel channel to block until the full buffer is read.
     * @param readBuffer buffer that will be read into until it is full.
     * @param localInstance data set identifying the local peer.
     * @param deadline time (based on wall clock) by which the read must fail.
     * @return a count of the number of bytes read. 
     *         This will always be the number of bytes that fit in the buffer we passed in.
     * @throws BrokenConnectionDuringHandShakeException
     */
    private int readUntilBufferFull(final ByteChannel byteChannel,
                                    final ByteBuffer readBuffer,
                                    final Instance localInstance,
                                    final long deadline)
        throws BrokenConnectionDuringHandShakeException {
        // The closer is scheduled before the first read so a blocking read cannot outlive the
        // deadline. Closing the channel from the executor thread makes the read fail with
        // AsynchronousCloseException, which is reported as a timeout. If the deadline has already
        // passed, this call closes the channel and throws DeadlineMissedDuringHandShakeException
        // before any read.
        final ScheduledFuture<?> closerFuture = scheduleChannelClose(byteChannel, deadline, localInstance);
        try {
            int sumOfReadCount;
            sumOfReadCount = 0;
            final int remainingBytes = readBuffer.remaining();
            int attempt = 0;
            // remainingBytes is taken once, at entry, and the loop runs until that many bytes have
            // arrived in total; a read returning 0 simply loops again. The method returns only
            // with the buffer full, and every shortfall leaves by an exception.
            while (sumOfReadCount < remainingBytes) {
                if (attempt > 0) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Attempt " + (attempt + 1) + " to read " + remainingBytes + " (currently got: " + sumOfReadCount + ")");
                }
                try {
                    // this read could block; the scheduled closer ends it at the deadline.
                    int readCount = byteChannel.read(readBuffer);
                    ++attempt;
                    // A result of -1 means the remote closed its side. It is reported as
                    // EndOfStreamDuringHandShakeException, a broken connection, so callers do not
                    // try to send a NACK on it.
                    if (-1 == readCount) {
                        final String message = "End of stream reached on " + byteChannel;
                        PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
                        throw new EndOfStreamDuringHandShakeException(byteChannel);
                    }
                    sumOfReadCount += readCount;
                } catch (BrokenConnectionDuringHandShakeException e) {
                    throw e;
                } catch (AsynchronousCloseException e) {
                    final String message = byteChannel + " closed during read";
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, message, e);
                    throw new TimeoutDuringHandShakeException(byteChannel, deadline, e);
                } catch (IOException e) {
                    final String message = "Can not read from " + byteChannel;
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, message, e);
                    throw new TransferFailedDuringHandShakeException(byteChannel, e);
                }
            }
            return sumOfReadCount;
        } finally {
            // cancel(false) returns false when the closer has already run or is running, which is
            // why that case is logged as a timeout. Passing false also means a close already in
            // progress is not interrupted. purge drops the cancelled task from the queue at once
            // rather than at the end of its delay, so closers for long deadlines do not
            // accumulate.
            final boolean cancelledBeforeRunning = closerFuture.cancel(false);
            SCHEDULED_EXECUTOR_SERVICE.purge();
            if (!cancelledBeforeRunning) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Timed out trying to read from " + byteChannel);
            }
        }
    }

    /**
     * @param byteChannel channel to block until the full buffer is written.
     * @param remoteInstanceBootstrap buffer that will be written until it is empty.
     * @param localInstance the local {@link Instance}.
     * @param deadline time (based on wall clock) by which the write must fail.
     * @return a count of the number of bytes written. 
     *         This will always be the number of bytes that fit in the buffer we passed in.
     * @throws BrokenConnectionDuringHandShakeException
     */
    private int writeUntilBufferEmpty(final ByteChannel byteChannel,
                                      final ByteBuffer remoteInstanceBootstrap,
                                      final Instance localInstance,
                                      final long deadline)
        throws BrokenConnectionDuringHandShakeException {
        // This uses the same closer scheme as readUntilBufferFull. A write that sends 0 bytes
        // loops again until the buffer is drained or the deadline closes the channel.
        final ScheduledFuture<?> closerFuture = scheduleChannelClose(byteChannel, deadline, localInstance);
        try {
            int sumOfWriteCount;
            sumOfWriteCount = 0;
            final int remainingBytes = remoteInstanceBootstrap.remaining();
            int attempt = 0;
            while (sumOfWriteCount < remainingBytes) {
                if (attempt > 0) {                    
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Attempt " + (attempt + 1) + " to write " + remainingBytes + " (currently sent: " + sumOfWriteCount + ")");
                }
                try {
                    // this write could block; the scheduled closer ends it at the deadline.
                    sumOfWriteCount += byteChannel.write(remoteInstanceBootstrap);
                    ++attempt;
                } catch (AsynchronousCloseException e) {
                    final String message = byteChannel + " closed during write";
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, message, e);
                    throw new TimeoutDuringHandShakeException(byteChannel, deadline, e);
                } catch (IOException e) {
                    final String message = "Can not write to" + byteChannel;
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, message, e);
                    throw new TransferFailedDuringHandShakeException(byteChannel, e);
                }
            }
            return sumOfWriteCount;
        } finally {
            final boolean cancelledBeforeRunning = closerFuture.cancel(false);
            SCHEDULED_EXECUTOR_SERVICE.purge();
            if (!cancelledBeforeRunning) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Timed out trying to write to " + byteChannel);
            }
        }
    }

    /**
     * @param byteChannel to close.
     * @param localInstance engineer, machine, Peer and Java virtual machine being closed 
     *        FROM (not closed TO).
     * @param timeout in millisecond this close will wait before running.
     * @return creates the a runnable that will close the byte channel (if/when run).
     */
    private Runnable createChannelCloser(final ByteChannel byteChannel,
                                               final Instance localInstance,
                                               final long timeout) {
        return new Runnable() {
            @Override
            public void run() {
                // Closing the channel is what unblocks the transfer thread. An IOException from
                // close is only logged, since this runs on the executor thread with no caller to
                // receive it.
                try {
                    PackageInfo.LOGGER.log(DistcompLevel.SIX, getClass().getSimpleName() + "(" + localInstance + ") will close " + byteChannel + " due to timeout of " + timeout + " ms.");
                    byteChannel.close();
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, getClass().getSimpleName() + "(" + localInstance + ") closed " + byteChannel + " due to timeout of " + timeout + " ms.");
                } catch (IOException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "Interrupted while attempting to close", e);
                }
            }
        };
    }

    /**
     * Schedules a task to close the channel after the required time.
     * <p>
     *   This create a future the hook into the executor services that closes sockets.
     *   It is up to the person who schedules a channel close to also remove this from the scheduled list if they have completed early.
     * </p>
     * 
     * @param byteChannel to close.
     * @param closeDeadline in millisecond since Epoch when the channel must be closed
     * @param localInstance engineer, machine, Peer and Java virtual machine being closed 
     *        FROM (not closed TO).
     * @return A scheduled future that can be cancelled to prevent the close occurring.
     * @throws DeadlineMissedDuringHandShakeException - if the deadline had passed before we could even try to complete 
     *                                                  this operation (it will close the channel none-the-less).
     */
    private ScheduledFuture<?> scheduleChannelClose(final ByteChannel byteChannel,
                                                    final long closeDeadline,
                                                    final Instance localInstance)
        throws DeadlineMissedDuringHandShakeException {
        // The delay is clamped at 0 so a deadline in the past is handled here and no negative
        // delay is scheduled. With 0, the channel is closed immediately and
        // DeadlineMissedDuringHandShakeException is thrown. Nothing is scheduled in that case, so
        // there is no future to cancel.
        final long timeout = Math.max(0, closeDeadline - System.currentTimeMillis());
        // there are three possible cases:
        // 1. The deadline as been pushed way into the past, usually bad coding. 
        //        => just close and the stuff fails (can not be anymore of a failure to this so good)
        // 2. Stuff is scheduled to run shortly in the future => the close will happen soon
        // 3. Things have proceeded smoothly and we have plenty of time, complex, schedule like normal.
        // So just schedule like normal.
        if (0 == timeout) {
            // The exception is built before the close, so its constructor reads the addresses
            // while the channel is still open.
            final DeadlineMissedDuringHandShakeException deadlineMissedDuringHandShakeException =
                new DeadlineMissedDuringHandShakeException(byteChannel, closeDeadline);
            try {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, getClass().getSimpleName() + "(" + localInstance + ") 's deadline of "
                    + new Date(closeDeadline) + " passed before this operation was attempted." + byteChannel + " will be closed.");
                byteChannel.close();
                PackageInfo.LOGGER.log(DistcompLevel.TWO, getClass().getSimpleName() + "(" + localInstance + ") 's deadline of "
                    + new Date(closeDeadline) + " passed before this operation was attempted." + byteChannel + " was closed.");
            } catch (IOException e) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "Interrupted while attempting to close", e);
            }
            throw deadlineMissedDuringHandShakeException;
        }
        // The caller must cancel the returned future when the transfer finishes early, as both
        // transfer loops do in their finally blocks. Otherwise the channel is closed at the
        // deadline even after a successful handshake.
        return SCHEDULED_EXECUTOR_SERVICE.schedule(createChannelCloser(byteChannel, localInstance, timeout), timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Base class of the exceptions thrown when a handshake fails.
     * It records the remote and local addresses of the channel.
     * 
     */
    public static abstract class HandShakeException extends PeerMessagingException {
        private final InetSocketAddress fRemoteAddress;
        private final InetSocketAddress fLocalAddress;
        /**
         * The addresses are captured at construction, so they reflect the channel when the failure
         * happened. Either may be null, and the subclasses print "null" in that case.
         */
        private HandShakeException(final ByteChannel byteChannel) {
            fRemoteAddress = ByteChannelHelper.extractRemoteAddress(byteChannel);
            fLocalAddress = ByteChannelHelper.extractLocalAddress(byteChannel);
        }
        /**
         * Constructor.
         * @param byteChannel to identify the remote and local addresses.
         * @param e underlying cause.
         */
        private HandShakeException(final ByteChannel byteChannel, final Exception e) {
            super(e);
            fRemoteAddress = ByteChannelHelper.extractRemoteAddress(byteChannel);
            fLocalAddress = ByteChannelHelper.extractLocalAddress(byteChannel);
        }
        /**
         * @return address of the remote.
         */
        InetSocketAddress getRemoteAddress() {
            return fRemoteAddress;
        }
        /**
         * @return address of the local.
         */
        InetSocketAddress getLocalAddress() {
            return fLocalAddress;
        }
    }
    
    /**
     * A class that has no extra data to add to the info available via {@link PeerMessagingException} 
     */
    private static abstract class SimpleHandShakeException extends HandShakeException {
        private SimpleHandShakeException(final ByteChannel byteChannel) {
            super(byteChannel);
        }
    }
    
    /**
     * Intended for when the protocol id is correct but the bootstrap has an unexpected length,
     * which most likely means a different version.
     * It may also be a corrupt stream or another service using the same protocol id, so the
     * remote's version info is reported as well.
     */
    private static final class RemoteIsNotPeerMessagingOrVersionIsIncompatibleException extends SimpleHandShakeException {
        private final BaseMsgID fMessageID;
        private final int fRemoteVersion;
        private final int fLocalVersion;
        
        private RemoteIsNotPeerMessagingOrVersionIsIncompatibleException(final ByteChannel byteChannel, final int remoteVersion, final int localVersion) {
            super(byteChannel);
            fRemoteVersion = remoteVersion;
            fLocalVersion = localVersion;
            // The text "null" is used when an address could not be extracted from the channel.
            final String remoteAddressString = getRemoteAddress() != null ? getRemoteAddress().toString() : "null";
            final String localAddressString = getLocalAddress() != null ? getLocalAddress().toString() : "null"; 
            fMessageID = new peermessaging.RemoteIsNotPeerMessagingOrVersionIsIncompatible(getRemoteVersionString(), getLocalVersionString(), remoteAddressString, localAddressString);
        }

        /**
         * @return The version number of the remote codebase.
         */
        public String getRemoteVersionString() {
            // This falls back to the raw number when the lookup returns an empty string, so an
            // unknown remote version still appears in the message.
            String remoteVersionString = Version.getVersionStringFromNumber(fRemoteVersion);
            if (remoteVersionString.isEmpty()) {
                // could not find it in the look up table, so this will be a sensible alternative
                remoteVersionString = String.valueOf(fRemoteVersion);
            }
            return remoteVersionString;
        }

        /**
         * @return The version number of the local codebase.
         */
        public String getLocalVersionString() {
            return Version.getVersionStringFromNumber(fLocalVersion);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
    
    /**
     * Exception when the remote end does not appear to speak the peer messaging protocol.
     * 
     */
    private static final class RemoteIsNotPeerMessagingException extends SimpleHandShakeException {
        private final BaseMsgID fMessageID;
        private RemoteIsNotPeerMessagingException(final ByteChannel byteChannel) {
            super(byteChannel);
            final String remoteAddressString = getRemoteAddress() != null ? getRemoteAddress().toString() : "null";
            final String localAddressString = getLocalAddress() != null ? getLocalAddress().toString() : "null"; 
            fMessageID = new peermessaging.RemoteIsNotPeerMessaging(remoteAddressString, localAddressString);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
    
    /**
     * Exception when the instance boot strap contains the wrong group UUID.
     * 
     */
    private static final class PeerGroupIdMismatchException extends SimpleHandShakeException {
        private final BaseMsgID fMessageID;
        private PeerGroupIdMismatchException(final ByteChannel byteChannel) {
            super(byteChannel);
            final String remoteAddressString = getRemoteAddress() != null ? getRemoteAddress().toString() : "null";
            final String localAddressString = getLocalAddress() != null ? getLocalAddress().toString() : "null"; 
            fMessageID = new peermessaging.PeerGroupIdMismatch(remoteAddressString, localAddressString);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
    /**
     * Exception when the remote does not acknowledge this end's bootstrap.
     * 
     */
    private static final class RemoteFailedToAcknowledgeException extends SimpleHandShakeException {
        private final BaseMsgID fMessageID;
        private RemoteFailedToAcknowledgeException(final ByteChannel byteChannel) {
            super(byteChannel);
            final String remoteAddressString = getRemoteAddress() != null ? getRemoteAddress().toString() : "null";
            final String localAddressString = getLocalAddress() != null ? getLocalAddress().toString() : "null"; 
            fMessageID = new peermessaging.RemoteFailedToAcknowledge(remoteAddressString, localAddressString);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }

    /**
     * An exception that means the handshake failed because the connection was broken.
     * Either the environment's virtual machine closed or the network connectivity was broken.
     * This is only intended to stop deadlocks and can not be fixed (other than by fixing the
     * intermittent networking problem).
     * 
     */
    private static abstract class BrokenConnectionDuringHandShakeException extends HandShakeException {
        /**
         * Constructor for usage other than reading, writing or closing.
         * E.g. Checking start up (while the socket was closed).
         * @param byteChannel on which the problem occurred.
         */
        private BrokenConnectionDuringHandShakeException(final ByteChannel byteChannel) {
            super(byteChannel);
        }
        /**
         * Constructor for failures with an underlying cause.
         * @param byteChannel on which the problem occurred.
         * @param e underlying cause.
         */
        private BrokenConnectionDuringHandShakeException(final ByteChannel byteChannel, final Exception e) {
            super(byteChannel, e);
        }
    }
    
    /**
     * Exception when the connection broke while reading or writing.
     * 
     */
    private static final class TransferFailedDuringHandShakeException extends BrokenConnectionDuringHandShakeException {
        /**
         * Underlying exception this one is caused by.
         */
        private final Exception fCause;
        private TransferFailedDuringHandShakeException(final ByteChannel byteChannel, final Exception cause) {
            super(byteChannel, cause);
            fCause = cause;
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            final String remoteAddressString = getRemoteAddress() != null ? getRemoteAddress().toString() : "null";
            final String localAddressString = getLocalAddress() != null ? getLocalAddress().toString() : "null";
            // The message is built on each call from the cause's message, and the localized
            // variant uses getLocalizedMessage instead.
            return new peermessaging.TransferFailed(fCause.getMessage(), remoteAddressString, localAddressString);
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final String remoteAddressString = getRemoteAddress() != null ? getRemoteAddress().toString() : "null";
            final String localAddressString = getLocalAddress() != null ? getLocalAddress().toString() : "null";
            return new peermessaging.TransferFailed(fCause.getLocalizedMessage(), remoteAddressString, localAddressString);
        }
    }
    /**
     * Exception when the instance boot strap can not be retrieved due to the other end of the
     * socket being closed.
     * 
     */
    private static final class EndOfStreamDuringHandShakeException extends BrokenConnectionDuringHandShakeException {
        private final BaseMsgID fMessageID;
        private EndOfStreamDuringHandShakeException(final ByteChannel byteChannel) {
            super(byteChannel);
            final String remoteAddressString = getRemoteAddress() != null ? getRemoteAddress().toString() : "null";
            final String localAddressString = getLocalAddress() != null ? getLocalAddress().toString() : "null"; 
            fMessageID = new peermessaging.EndOfStreamDuringHandshake(remoteAddressString, localAddressString);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
    /**
     * Exception when the channel was closed during a transfer, possibly because the deadline passed.
     * 
     */
    private static final class TimeoutDuringHandShakeException extends BrokenConnectionDuringHandShakeException {
        /**
         * Underlying exception this one is caused by.
         */
        private final Exception fCause;
        /**
         * Deadline (based on the wall clock) of the handshake.
         */
        private final Date fDate;

        /**
         * Each exception has its own SimpleDateFormat, since that class is not thread-safe.
         * Formatting in UTC makes the printed deadline independent of the local time zone.
         */
        private final SimpleDateFormat fDateFormat = new SimpleDateFormat("yyyy MM dd HH:mm:ss.SSS z");
        
        private final String fRemoteAddress;
        private final String fLocalAddress;
        
         /**
          * Creates an exception that indicates a timeout has occurred.
          * 
          * @param byteChannel on which the problem occurred.
          * @param deadline Time based on the wall clock by which the handshake had to complete.
          * @param cause underlying exception.
          */
        private TimeoutDuringHandShakeException(final ByteChannel byteChannel, final long deadline, final Exception cause) {
            super(byteChannel, cause);
            fDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            fDate = new Date(deadline);            
            fCause = cause;
            fRemoteAddress = getRemoteAddress() != null ? getRemoteAddress().toString() : "null" ;
            fLocalAddress = getLocalAddress() != null ? getLocalAddress().toString() : "null";
        }
        
        @Override
        protected BaseMsgID getFilledMessage() {
            // A null cause is shown as "null". A new message object is built on every call.
            final String message = fCause == null ? "null" : fCause.getMessage();
            return new peermessaging.LocalClosedPossibleTimeout(fDateFormat.format(fDate), message, fRemoteAddress, fLocalAddress);
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final String message = fCause == null ? "null" : fCause.getLocalizedMessage();
            return new peermessaging.LocalClosedPossibleTimeout(fDateFormat.format(fDate), message, fRemoteAddress, fLocalAddress);
        }
    }
    
    /**
     * Exception when the deadline was missed and so nothing could be done.
     * 
     */
    private static final class DeadlineMissedDuringHandShakeException extends BrokenConnectionDuringHandShakeException {
        private final BaseMsgID fMessageID;
        private DeadlineMissedDuringHandShakeException(final ByteChannel byteChannel, final long deadline) {
            super(byteChannel);
            // The deadline is formatted once, in UTC, at construction, and stored in the message.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH:mm:ss.SSS z");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            final Date date = new Date(deadline);
            final String remoteAddressString = getRemoteAddress() != null ? getRemoteAddress().toString() : "null";
            final String localAddressString = getLocalAddress() != null ? getLocalAddress().toString() : "null";
            fMessageID = new peermessaging.HandshakeDeadlineMissed(dateFormat.format(date), remoteAddressString, localAddressString);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
    
    /**
     * An exception that means two versions that are incompatible.
     * I expect it will be used when the handshake occurs between a client and server of
     * different versions.
     * This is only intended to stop errors and can not be fixed other than by using the same
     * version.
     * 
     */
    public static final class VersionMismatchException extends HandShakeException {
        private final BaseMsgID fMessageID;
        /**
         * Version received from the remote in the handshake.
         * This is the invalid value in the connection.
         */
        private final int fReceivedValue;
        /**
         * Version that is valid for connection.
         * This can be used with {@link #fReceivedValue} to print a message (if needed).
         */
        private final int fExpectedValue;
        
        /**
         * expectedValue is this end's version, which is 24 at both call sites.
         */
        private VersionMismatchException(final ByteChannel byteChannel, final int receivedValue, final int expectedValue) {
            super(byteChannel);
            fReceivedValue = receivedValue;
            fExpectedValue = expectedValue;
            final String remoteAddressString = getRemoteAddress() != null ? getRemoteAddress().toString() : "null";
            final String localAddressString = getLocalAddress() != null ? getLocalAddress().toString() : "null";
            fMessageID = new peermessaging.VersionMismatch(getRemoteVersion(), getLocalVersion(), remoteAddressString, localAddressString);
        }
        
        /**
         * @return The version number of the remote codebase.
         */
        public String getRemoteVersion() {
            // This falls back to the raw number when the lookup returns an empty string, so an
            // unknown remote version still appears in the message.
            String remoteVersionString = Version.getVersionStringFromNumber(fReceivedValue);
            if (remoteVersionString.isEmpty()) {
                // could not find it in the look up table, so this will be a sensible alternative
                remoteVersionString = String.valueOf(fReceivedValue);
            }
            return remoteVersionString;
        }

        /**
         * @return The version number of the local codebase.
         */
        public String getLocalVersion() {
            return Version.getVersionStringFromNumber(fExpectedValue);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }

    /**
     * Exception that is thrown when the remote bootstrap names a known protocol other than the
     * expected one.
     * 
     */
    private static final class ProtocolMismatchException extends HandShakeException {
        private final BaseMsgID fMessageID;
        /**
         * remote is always a known protocol id, since the only caller builds this after
         * isKnownProtocol returned true.
         */
        private ProtocolMismatchException(final ByteChannel byteChannel, ProtocolId remote, ProtocolId expected) {
            super(byteChannel);
            final String remoteAddressString = getRemoteAddress() != null ? getRemoteAddress().toString() : "null";
            final String localAddressString = getLocalAddress() != null ? getLocalAddress().toString() : "null";
            fMessageID = new peermessaging.ProtocolMismatch(remote.getName(), expected.getName(), remoteAddressString, localAddressString);
        }
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
}
