/*
 * Runs the blocking handshake that two peer-messaging endpoints perform over a ByteChannel: each
 * side sends a bootstrap record, checks the other's, and then they trade four-byte acknowledge
 * codes. connectHandShake and acceptHandShake follow mirror-image orders, with the connector
 * sending first and the acceptor receiving first, so each write on one end meets a matching read
 * on the other. Each read or write loop is guarded by a task on a shared single-thread scheduler
 * that closes the channel if that transfer runs past the timeout, which turns a stall into a
 * LocalClosedPossibleTimeout failure. Failures are nested HandShakeException subclasses carrying a
 * HandShakeErrorCode and the channel's addresses. Where the stream is still usable, the failing
 * side first sends a negative acknowledge so the peer fails too instead of waiting.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ByteChannel;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class HandShake {
   /**
    * Idle time in milliseconds after which the scheduler's lone thread may exit; a new thread is
    * started when the next closer task is scheduled.
    */
   private static final long CLOSER_TIMER_KEEP_ALIVE = 100000;
   /**
    * Shared by all HandShake objects. It holds one pending channel-closing task for each read or
    * write that is in progress.
    */
   private static final ScheduledThreadPoolExecutor fScheduledExecutorService;

   /**
    * Width of each integer field on the wire: protocol id, total length, version number and
    * acknowledge code.
    */
   private static final int BYTE_LENGTH_OF_INT = 4;
   
   static {
      // Daemon threads keep a pending timeout task from holding the JVM open at shutdown.
      final ThreadFactory factory = NamedThreadFactory.createDaemonThreadFactory(HandShake.class.getSimpleName() + "fScheduledExecutorService");
      fScheduledExecutorService = new ScheduledThreadPoolExecutor(1, factory);
      fScheduledExecutorService.setKeepAliveTime(CLOSER_TIMER_KEEP_ALIVE, TimeUnit.MILLISECONDS);
      // Together with the keep-alive above, this lets the pool drop to zero threads when no
      // handshakes are running.
      fScheduledExecutorService.allowCoreThreadTimeOut(true);
      // Capped at one thread, so closer tasks run one after another. Each task only calls close,
      // so they finish quickly.
      fScheduledExecutorService.setMaximumPoolSize(1);
   }
   
   HandShake() {
      
   }
   
   /**
    * Returns the validated remote Instance or throws a HandShakeException. handShakeTimeout is in
    * milliseconds and applies to each separate read or write, not to the handshake as a whole. The
    * four steps must stay in the order shown because they pair with acceptHandShake's receive,
    * send, receive, send.
    */
   Instance connectHandShake(final ByteChannel byteChannel, final Instance localPeerInstance,
                                    long handShakeTimeout) throws HandShakeException {
      // As the connector we have to send our information first. If the
      // acceptor is happy with the results it will accept.
      sendBootstrap(byteChannel, localPeerInstance, handShakeTimeout);
      
      // Query the remote about its instance information and make sure nothing
      // is wrong.
      final Instance remoteInstance = receiveBootstrapFromAcceptor(byteChannel, localPeerInstance,
                                                                   handShakeTimeout);
      // It's all gone fine, so accept the connection.
      sendAcknowledge(byteChannel, true, localPeerInstance, handShakeTimeout);
      
      // If the acceptor shuts down after the accept is sent the connection may
      // have failed. Try to receive from the acceptor and it will let us know
      // if it had closed the connection.
      // Note: We need to try to receive rather than just veryify the channel
      // open. The acceptor could have just killed itself without closing the
      // connection.
      receiveAcknowledge(byteChannel, localPeerInstance, handShakeTimeout);
      return remoteInstance;
   }

   /**
    * Mirror of connectHandShake. If the connector's bootstrap fails validation, the acceptor still
    * sends its own bootstrap and then a negative acknowledge, so the connector reads well-formed
    * data before it learns of the rejection.
    */
   Instance acceptHandShake(final ByteChannel byteChannel, final Instance localPeerInstance,
                                   long handShakeTimeout) throws HandShakeException {
      // As the acceptor we cache the connectors information and send our 
      // information to the connector. If we're happy, we accept the connection
      // and the connector verifies against this. We then try to read from the
      // connector, to make sure it doesn't close the connection due to some
      // failure on its side.
      final Instance remoteInstance = receiveBootstrapFromConnector(byteChannel, localPeerInstance,
                                                                    handShakeTimeout);
      // Sent only after the connector's record has passed, because the connector reads this record
      // next.
      sendBootstrapToConnector(byteChannel, localPeerInstance, handShakeTimeout);
      // Reads the positive acknowledge that connectHandShake sends after it has accepted this
      // side's bootstrap.
      receiveAckFromConnector(byteChannel, localPeerInstance, handShakeTimeout);
      // Pairs with the connector's final receiveAcknowledge. Without it the connector would block
      // until its timeout closed the channel.
      sendAcknowledge(byteChannel, true, localPeerInstance, handShakeTimeout);
      return remoteInstance;
   }

   /**
    * Connector-side receive. On a validation or runtime failure it tells the acceptor with a
    * negative acknowledge, and the acceptor reads that in receiveAckFromConnector.
    */
   private Instance receiveBootstrapFromAcceptor(final ByteChannel byteChannel, final Instance localPeerInstance,
                                                 final long handShakeTimeout) throws HandShakeException {
      try {
         return receiveBootstrap(byteChannel, localPeerInstance, handShakeTimeout);
      } catch (BrokenConnectionDuringHandShakeException bCDuringHSException) {
         throw bCDuringHSException;
      } catch (HandShakeException hsException) {
         // The safe variant logs its own failure, so the original validation error is the one that
         // reaches the caller.
         safeSendAcknowledge(byteChannel, false, localPeerInstance, handShakeTimeout);
         throw hsException;
      } catch (RuntimeException rtException) {
         safeSendAcknowledge(byteChannel, false, localPeerInstance, handShakeTimeout);
         throw rtException;
      }
   }

   /**
    * Acceptor-side receive. On failure it sends its own bootstrap and then the negative
    * acknowledge, matching the order in which the connector reads: bootstrap first, acknowledge
    * last.
    */
   private Instance receiveBootstrapFromConnector(final ByteChannel byteChannel, final Instance localPeerInstance,
                                                 final long handShakeTimeout) throws HandShakeException {
      try {
         return receiveBootstrap(byteChannel, localPeerInstance, handShakeTimeout);
      } catch (BrokenConnectionDuringHandShakeException bCDuringHSException) {
         throw bCDuringHSException;
      } catch (HandShakeException hsException) {
         // Sent before the acknowledge so the connector's receiveBootstrap reads a real record
         // rather than taking the four-byte code as the start of one.
         safeSendBootstrapToConnector(byteChannel, localPeerInstance, handShakeTimeout);
         safeSendAcknowledge(byteChannel, false, localPeerInstance, handShakeTimeout);
         throw hsException;
      } catch (RuntimeException rtException) {
         safeSendBootstrapToConnector(byteChannel, localPeerInstance, handShakeTimeout);
         safeSendAcknowledge(byteChannel, false, localPeerInstance, handShakeTimeout);
         throw rtException;
      }
   }
   
   /**
    * Best-effort send used only while another error is already being reported; failures are logged
    * and swallowed so they cannot replace that error.
    */
   private void safeSendBootstrapToConnector(final ByteChannel byteChannel,
                                             final Instance localPeerInstance,
                                             final long handShakeTimeout) {
      try {
         sendBootstrap(byteChannel, localPeerInstance, handShakeTimeout);
      } catch (HandShakeException hsException) {
         PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to send peer info to " + byteChannel +
                                                   ", but was already reporting problems.", hsException);
      } catch (RuntimeException rtException) {
         PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to send peer info to " + byteChannel +
                                                   ", but was already reporting problems.", rtException);
      }
   }

   /**
    * Acceptor's bootstrap send. A broken channel propagates as it is; any other failure is
    * followed by a best-effort negative acknowledge before the rethrow.
    */
   private void sendBootstrapToConnector(final ByteChannel byteChannel,
                                         final Instance localPeerInstance,
                                         final long handShakeTimeout) throws HandShakeException {
      try {
         sendBootstrap(byteChannel, localPeerInstance, handShakeTimeout);
      } catch (BrokenConnectionDuringHandShakeException bCDuringHSException) {
         throw bCDuringHSException;
      } catch (HandShakeException hsException) {
         safeSendAcknowledge(byteChannel, false, localPeerInstance, handShakeTimeout);
         throw hsException;
      } catch (RuntimeException rtException) {
         safeSendAcknowledge(byteChannel, false, localPeerInstance, handShakeTimeout);
         throw rtException;
      }
   }
   
   /**
    * Acceptor-side wait for the connector's verdict. A rejection or bad read is answered with a
    * negative acknowledge so the connector's final receiveAcknowledge fails as well.
    */
   private void receiveAckFromConnector(final ByteChannel byteChannel,
                                        final Instance localPeerInstance,
                                        final long handShakeTimeout) throws HandShakeException {
      try {
         receiveAcknowledge(byteChannel, localPeerInstance, handShakeTimeout);
      } catch (BrokenConnectionDuringHandShakeException bCDuringHSException) {
         throw bCDuringHSException;
      } catch (HandShakeException hsException) {
         safeSendAcknowledge(byteChannel, false, localPeerInstance, handShakeTimeout);
         throw hsException;
      } catch (RuntimeException rtException) {
         safeSendAcknowledge(byteChannel, false, localPeerInstance, handShakeTimeout);
         throw rtException;
      }
   }

   /**
    * Wire layout: protocol id, total length, the version constant 17, then the Instance's own
    * encoded bootstrap. All are big-endian because ByteBuffer is used with its default order. The
    * total length counts all four parts, so a 20-byte instance bootstrap is sent as 12 + 20 = 32
    * bytes.
    */
   private void sendBootstrap(final ByteChannel byteChannel, final Instance localPeerInstance,
                              final long handShakeTimeout)
                                                     throws HandShakeException {
      PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to send peer info (" + getByteLengthOfBootstrap(localPeerInstance) +
                                                 " bytes) to " + byteChannel);
      // Sized exactly, so encodeInstanceBootstrap must write exactly
      // getByteLengthOfInstanceBootstrap bytes or the put will overflow the buffer or leave
      // trailing zero bytes.
      final ByteBuffer originalBuffer = ByteBuffer.allocate(getByteLengthOfBootstrap(localPeerInstance));
      originalBuffer.putInt(localPeerInstance.getProtocolId().getIdNumber());
      originalBuffer.putInt(getByteLengthOfBootstrap(localPeerInstance));
      // The same constant receiveBootstrap and receiveProtocolIdAndBootstrapLength require as the
      // version number; both sides must change together.
      originalBuffer.putInt(17);
      localPeerInstance.encodeInstanceBootstrap(originalBuffer);
      // Flip switches the buffer from filling to draining, so the write sends from position 0 up
      // to the bytes that were put.
      originalBuffer.flip();
      writeUntilBufferEmpty(byteChannel, originalBuffer, localPeerInstance, handShakeTimeout);
      
      PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Sent local peer info :" +
            localPeerInstance + " to " + byteChannel);
   }

   /**
    * Create a new instance from a remotely sent instance and checks if the 
    * protocol id matches and if the version number of the new instance also
    * matches.
    */
   private Instance receiveBootstrap(final ByteChannel byteChannel, final Instance localPeerInstance,
                                     final long handShakeTimeout) throws HandShakeException {
      // By the time this returns, the protocol id matched and the announced length equals this
      // side's own bootstrap length, so both ends encode records of the same size.
      final int length = receiveProtocolIdAndBootstrapLength(byteChannel, localPeerInstance, handShakeTimeout);
      // The protocol id and length integers have already been consumed. For a 32-byte record, 24
      // bytes remain: the 4-byte version followed by 20 bytes of instance data.
      final int bytesToRecieve = length - BYTE_LENGTH_OF_INT*2;
      PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to receive peer info bootstrap (" +
                                                 bytesToRecieve + " bytes) from " + byteChannel);
      final ByteBuffer lengthBuffer = ByteBuffer.allocate(bytesToRecieve);
      final int bytesRead = readUntilBufferFull(byteChannel, lengthBuffer, localPeerInstance, handShakeTimeout);
      if (bytesRead != bytesToRecieve) {
         final String errMsg = "Didn't read bootstrap info correctly from " + byteChannel + " only read " +
         bytesRead + " of " + bytesToRecieve + " bytes";
         PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg);
         throw new RemoteIsNotPeerMessagingException(byteChannel);
      }
      PackageInfo.LOGGER.log(DistcompLevel.FIVE, "received " + bytesRead + " of bootstrap information from " + byteChannel);
      
      lengthBuffer.flip();
      // The version is checked before decoding, so a peer with a different record layout is
      // rejected before decodeRemoteInstanceBootstrap can misread its bytes.
      final int versionNumber = lengthBuffer.getInt();
      if (versionNumber != 17) {
         final String errMsg = "Bootstrap info contained version " + versionNumber + " on " + byteChannel +
               " not the expected version " + 17;
         PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg);
         throw new VersionMismatchException(byteChannel, versionNumber, 17);
      }
      
      // Decodes the bytes after the version integer into the remote peer's Instance, using the
      // local instance as the decoder.
      final Instance remoteInstance = localPeerInstance.decodeRemoteInstanceBootstrap(lengthBuffer);
      
      // Peers from different groups can share a protocol and version, so matching the group UUID
      // is the final check that this connection belongs to the local group.
      if (!localPeerInstance.getGroupUuid().equals(remoteInstance.getGroupUuid())) {
         final String errMsg = "Bootstrap info from " + byteChannel + " did not contain the correct group UUID number." +
               " The value was " + remoteInstance.getGroupUuid() + " not the expected " +
               localPeerInstance.getGroupUuid();
         PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg);
         throw new PeerGroupIdMismatchException(byteChannel);
      } else {
         return remoteInstance;
      }
   }
   
   /**
    * Reads from the byte channel and returns the byte length of the peer info
    * bootstrap to be received if the new peer uses the same protocol id. 
    */
   private int receiveProtocolIdAndBootstrapLength(final ByteChannel byteChannel,
                                                   final Instance localPeerInstance,
                                                   final long handShakeTimeout)
                                                      throws HandShakeException {
      // Reads only the first two integers so the sender's protocol and declared size can be
      // checked before the rest of a possibly foreign stream is read.
      final ByteBuffer bootstrapLengthBuffer = ByteBuffer.allocate(BYTE_LENGTH_OF_INT*2);
      
      PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to receive protocol id and bootstrap length (" +
                                                 (BYTE_LENGTH_OF_INT*2) + " bytes) from " + byteChannel);
      final int bytesRead = readUntilBufferFull(byteChannel, bootstrapLengthBuffer,
                                                localPeerInstance, handShakeTimeout);
      if (BYTE_LENGTH_OF_INT*2 != bytesRead) {
         final String errMsg = "Didn't read bootstrap length correctly - only read " + bytesRead +
               " of " + (BYTE_LENGTH_OF_INT*2) + " bytes from " +
               byteChannel + ". Suspect a version mismatch.";
         PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg);
         throw new RemoteIsNotPeerMessagingException(byteChannel);
      }
      PackageInfo.LOGGER.log(DistcompLevel.FIVE, "received " + bytesRead +
                                                 " bytes of bootstrap information from " + byteChannel);
      
      bootstrapLengthBuffer.flip();
      final int protocolIdNumber = bootstrapLengthBuffer.getInt();
      // An unknown id is reported as a non-peer-messaging remote rather than a protocol mismatch,
      // because ProtocolMismatchException needs a ProtocolId to name in its message.
      if(protocolIdNumber != localPeerInstance.getProtocolId().getIdNumber()) {
         if(ProtocolId.isKnownProtocol(protocolIdNumber)) {
            final ProtocolId receivedProtocol = ProtocolId.getProtocolIdForNumber(protocolIdNumber);
            final String errMsg = "Bootstrap info on " + byteChannel +" contained protocol " +
                  receivedProtocol + " not the expected protocol of " +
                  localPeerInstance.getProtocolId() + ". Suspect a configuration problem or a " +
                  		"version mismatch.";
            PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg);
            throw new ProtocolMismatchException(byteChannel, receivedProtocol,
                                                localPeerInstance.getProtocolId());
         } else {
            final String errMsg = "Bootstrap info on " + byteChannel +" contained the unknown protocol number " +
                  protocolIdNumber + " not the expected protocol of " +
                  localPeerInstance.getProtocolId() + ". Suspect a configuration problem or " +
                  "version mismatch.";
            PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg);
            throw new RemoteIsNotPeerMessagingException(byteChannel);
         }
      } else {
         // The announced total length must equal this side's own total. Any difference ends in an
         // exception below, and the checks only decide which error explains it best.
         final int lengthToRead = bootstrapLengthBuffer.getInt();
         final int getByteLength = getByteLengthOfBootstrap(localPeerInstance);
         if (getByteLength != lengthToRead) {
            // Values above Short.MAX_VALUE (32767) or non-positive values are taken as data from
            // something other than a peer, so no further bytes are read.
            if (lengthToRead > Short.MAX_VALUE || lengthToRead <= 0) {
               PackageInfo.LOGGER.log(DistcompLevel.TWO, "The bootstrap length, " + lengthToRead + " bytes," +
                                                         " on " + byteChannel + " has a very suspicious value. Suspect a configuration problem.");
               throw new RemoteIsNotPeerMessagingException(byteChannel);
            } else if (lengthToRead < BYTE_LENGTH_OF_INT*3) {
               PackageInfo.LOGGER.log(DistcompLevel.TWO, "The bootstrap length, " + lengthToRead + " bytes," +
                                                         " on " + byteChannel + " is too short to determine the version number. Suspect a " +
                                                         "configuration problem.");
               throw new RemoteIsNotPeerMessagingException(byteChannel);
            } else {
               // Reads just the version integer so that a size difference caused by a different
               // version is reported as VersionMismatch. The rest of the record is left unread
               // because the handshake is failing anyway.
               final ByteBuffer versionBuffer = ByteBuffer.allocate(BYTE_LENGTH_OF_INT);
               PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to receive version while building an error message " +
               		                                     "(" + BYTE_LENGTH_OF_INT + " bytes).");
               final int versionBytesRead = readUntilBufferFull(byteChannel, versionBuffer,
                                                                localPeerInstance, handShakeTimeout);
               versionBuffer.flip();
               // The 8 header bytes plus what was read are reported as what the remote actually
               // supplied.
               if (versionBytesRead != BYTE_LENGTH_OF_INT) {
                  PackageInfo.LOGGER.log(DistcompLevel.TWO, "The bootstrap's length promised to be " +
                                         lengthToRead + " bytes on " + 
                                         byteChannel + " but it could only provide " +
                                         (BYTE_LENGTH_OF_INT*2 + versionBytesRead) + " bytes.");
                  throw new RemoteIsNotPeerMessagingException(byteChannel);
               } else {
                  PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Received version while building an error message " +
                                                             "(" + BYTE_LENGTH_OF_INT + " bytes).");
                  final int versionNumber = versionBuffer.getInt();
                  if (versionNumber != 17) {
                     PackageInfo.LOGGER.log(DistcompLevel.TWO, "The bootstrap length, " + lengthToRead +
                                            " bytes, and version number, " + versionNumber + " on " + byteChannel +
                                            " do not match appropriate values for version " + 17 +
                                            ". Suspect a version mismatch.");
                     throw new VersionMismatchException(byteChannel, versionNumber, 17);
                  } else {
                     // Protocol id and version match, yet the length differs.
                     PackageInfo.LOGGER.log(DistcompLevel.TWO, "The bootstrap length, " + lengthToRead +
                                            " bytes, on " + byteChannel + " is incorrect even though the " +
                                            "protocol id number and version number are correct. Suspect a " +
                                            "configuration problem.");
                     throw new RemoteIsNotPeerMessagingException(byteChannel);
                  }
               }
            }
         }
         // Reached only when lengthToRead equals getByteLengthOfBootstrap for the local instance.
         return lengthToRead;
      }
      
   }

   /**
    * Used only on failure paths. Like safeSendBootstrapToConnector, it logs and swallows its own
    * errors so the caller can rethrow the error that started the failure.
    */
   private void safeSendAcknowledge(final ByteChannel byteChannel,
                                    final boolean acknowledge,
                                    final Instance localPeerInstance,
                                    final long handShakeTimeout) {
      try {
         sendAcknowledge(byteChannel, acknowledge, localPeerInstance, handShakeTimeout);
      } catch (HandShakeException hsException) {
         PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to send acknowledge code to " + byteChannel +
                                                   ", but was already reporting problems.", hsException);
      } catch (RuntimeException rtException) {
         PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to send acknowledge code to " + byteChannel +
                                                   ", but was already reporting problems.", rtException);
      }
   }

   /**
    * Sends the verdict as one integer that receiveAcknowledge reads: 0 when true, 1 when false.
    */
   private void sendAcknowledge(final ByteChannel byteChannel,
                                final boolean acknowledge,
                                final Instance localPeerInstance,
                                final long handShakeTimeout) throws HandShakeException {
      final ByteBuffer buffer = ByteBuffer.allocate(BYTE_LENGTH_OF_INT);
      // 0 means everything is fine. Anything else indicates a problem.
      buffer.putInt(acknowledge ? 0 : 1);
      buffer.flip();
      
      PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to send acknowledge (" +
            BYTE_LENGTH_OF_INT + " bytes).");
      writeUntilBufferEmpty(byteChannel, buffer, localPeerInstance, handShakeTimeout);
      PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Sent acknowledge (" +
            BYTE_LENGTH_OF_INT + " bytes).");
   }

   /**
    * Succeeds only on a full four-byte code equal to 0. Any other value means the peer rejected
    * this side's bootstrap, and the exception does not say why.
    */
   private void receiveAcknowledge(final ByteChannel byteChannel,
                                   final Instance localPeerInstance,
                                   final long handShakeTimeout)
                                                     throws HandShakeException {
      final ByteBuffer buffer = ByteBuffer.allocate(BYTE_LENGTH_OF_INT);

      PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to receive acknowledge (" +
                                                 (BYTE_LENGTH_OF_INT) + " bytes).");
      final int bytesRead = readUntilBufferFull(byteChannel, buffer, localPeerInstance, handShakeTimeout);
      PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Received acknowledge (" +
            (BYTE_LENGTH_OF_INT) + " bytes).");
      
      // A short read and a non-zero code give the same exception type, so callers cannot tell the
      // two apart.
      if (bytesRead != BYTE_LENGTH_OF_INT) {
         final String errMsg = byteChannel.toString() + " sent " + bytesRead + " bytes instead of the expected " + BYTE_LENGTH_OF_INT;
         PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg);
         throw new RemoteFailedToAcknowledgeException(byteChannel);
      } else {
         buffer.flip();
         final int errorCode = buffer.getInt();
         // A non-zero code indicates that the other side didn't like the bootstrap.
         if (errorCode != 0) {
            final String errMsg = byteChannel.toString() + " did not accept this end's bootstrap.";
            PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg);
            throw new RemoteFailedToAcknowledgeException(byteChannel);
         }
      }
   }
   

   /**
    * Total on-the-wire size of a bootstrap record: three header integers plus the instance
    * payload, for example 12 + 20 = 32.
    */
   private int getByteLengthOfBootstrap(final Instance localPeerInstance) {
      
      return BYTE_LENGTH_OF_INT*3 + localPeerInstance.getByteLengthOfInstanceBootstrap();
   }
   
   /**
    * Loops on read until the buffer's remaining space, measured at entry, is filled. It returns
    * the number of bytes read or throws BrokenConnectionDuringHandShakeException. A timer armed
    * for this one call closes the channel after handShakeTimeout milliseconds, which makes a
    * blocked read fail.
    */
   private int readUntilBufferFull(final ByteChannel byteChannel, final ByteBuffer buffer,
                                   final Instance localPeerInstance,
                                   final long handShakeTimeout) throws BrokenConnectionDuringHandShakeException {
      // Armed before the first read, so the timeout covers every partial read in this call
      // together, not each read on its own.
      final ScheduledFuture<?> closerTask = scheduleChannelClose(byteChannel, handShakeTimeout, localPeerInstance);
      try {
         int totalBytesRead = 0;
         final int originalRemaining = buffer.remaining();
         int attempts = 0;
         while(totalBytesRead < originalRemaining) {
            if (attempts > 0) {
               PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Attempt " + (attempts+1) +
                     " to read " + originalRemaining + " (currently got: " +
                     totalBytesRead +")");
            }
            try {
               final int bytesRead = byteChannel.read(buffer);
               ++attempts;
               // -1 means the peer closed its side. Retrying would only return -1 again, so the
               // transfer is treated as failed.
               if (bytesRead == -1) {
                  final String errMsg = "End of stream reached on " + byteChannel;
                  PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg);
                  throw new BrokenConnectionDuringHandShakeException(HandShakeErrorCode.TransferFailed,
                                                                     byteChannel);
               } else {
                  totalBytesRead += bytesRead;
               }
            } catch (final BrokenConnectionDuringHandShakeException pMBrokenException) {
               throw pMBrokenException;
            } catch (final AsynchronousCloseException closedEx) {
               final String errMsg = byteChannel + " closed during read";
               PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg, closedEx);
               throw new BrokenConnectionDuringHandShakeException(HandShakeErrorCode.LocalClosedPossibleTimeout,
                                                                  byteChannel, closedEx);
            } catch (final IOException ex) {
               final String errMsg = "Can not read from " + byteChannel;
               PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg, ex);
               throw new BrokenConnectionDuringHandShakeException(HandShakeErrorCode.TransferFailed,
                                                                  byteChannel, ex);
            }
         }
         return totalBytesRead;
      } finally {
         // cancel returns false when the closer can no longer be stopped, normally because it has
         // already run and closed the channel. That case is logged as a timeout. false means a
         // closer that is already running is not interrupted.
         final boolean testTimedOut = closerTask.cancel(false);
         // Removes the cancelled task from the scheduler's queue right away, so cancelled tasks do
         // not pile up until their delay runs out.
         fScheduledExecutorService.purge();
         if(!testTimedOut) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Timed out trying to read from " + byteChannel);
         }
      }
   }
   
   /**
    * Write counterpart of readUntilBufferFull, using the same per-call close timer, the same
    * mapping from AsynchronousCloseException to LocalClosedPossibleTimeout, and the same
    * cancel-and-purge cleanup. It returns the number of bytes written.
    */
   private int writeUntilBufferEmpty(final ByteChannel byteChannel,
                                     final ByteBuffer buffer,
                                     final Instance localPeerInstance,
                                     final long handShakeTimeout) throws BrokenConnectionDuringHandShakeException {
      final ScheduledFuture<?> closerTask = scheduleChannelClose(byteChannel, handShakeTimeout, localPeerInstance);
      try {
         int totalBytesWritten = 0;
         final int originalRemaining = buffer.remaining();
         int attempts = 0;
         
         while (totalBytesWritten < originalRemaining) {
            if (attempts > 0) {
               PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                                      "Attempt " + (attempts+1) + " to write " + originalRemaining +
                                      " (currently sent: " + totalBytesWritten + ")");
            }
            try {
               // A write may take only part of the buffer. The buffer's position advances, so the
               // next pass sends the remaining bytes.
               totalBytesWritten += byteChannel.write(buffer);
               ++attempts;
            } catch (AsynchronousCloseException closedEx) {
               final String errMsg = byteChannel + " closed during write";
               PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg, closedEx);
               throw new BrokenConnectionDuringHandShakeException(HandShakeErrorCode.LocalClosedPossibleTimeout,
                                                                  byteChannel, closedEx);
            } catch (IOException e) {
               final String errMsg = "Can not write to" + byteChannel;
               PackageInfo.LOGGER.log(DistcompLevel.TWO, errMsg, e);
               throw new BrokenConnectionDuringHandShakeException(HandShakeErrorCode.TransferFailed,
                                                                  byteChannel, e);
            }
         }
         return totalBytesWritten;
      } finally {
         final boolean testTimedOut = closerTask.cancel(false);
         fScheduledExecutorService.purge();
         if(!testTimedOut) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Timed out trying to write to " + byteChannel);
         }
      }
   }
   
   /**
    * Builds the timeout action. Closing the channel is how a blocked read or write is woken up,
    * and it also leaves the channel unusable for the caller.
    */
   private Runnable createChannelCloser(final ByteChannel byteChannel,
                                        final Instance localInstance) {
      return new Runnable() {
         public void run() {
            try {
               PackageInfo.LOGGER.log(DistcompLevel.SIX, getClass().getSimpleName() + "(" + localInstance + ") will close " +
                     byteChannel + " due to timeout.");
               // Once this runs, every later read or write on the channel fails, so a handshake
               // that has timed out cannot be resumed on the same channel.
               byteChannel.close();
               PackageInfo.LOGGER.log(DistcompLevel.TWO, getClass().getSimpleName() + "(" + localInstance + ") closed " +
                     byteChannel + " due to timeout.");
            } catch (IOException e) {
               PackageInfo.LOGGER.log(DistcompLevel.TWO, "Interrupted while attempting to close", e);
            }
         }
      };
   }
   
   /**
    * The delay is in milliseconds. The returned future is what the read and write loops cancel
    * once they have finished.
    */
   private ScheduledFuture<?> scheduleChannelClose(final ByteChannel channel,
                                                   final long timeoutDelay,
                                                   final Instance localInstance) {
      final Runnable channelCloser = createChannelCloser(channel, localInstance);
      return fScheduledExecutorService.schedule(channelCloser, timeoutDelay, TimeUnit.MILLISECONDS);
           
   }
   
   /**
    * Base of all handshake failures; its subclasses supply the message arguments for the
    * HandShakeErrorCode they pass in.
    */
   public static abstract class HandShakeException extends PeerMessagingException {
      private final InetSocketAddress fRemoteAddress;
      private final InetSocketAddress fLocalAddress;
      
      private HandShakeException(final HandShakeErrorCode errorCode, final ByteChannel byteChannel) {
         super(errorCode);
         // The remote and local addresses are captured when the exception is created, so the
         // message arguments do not depend on the channel after a timeout task has closed it.
         fRemoteAddress = ByteChannelHelper.extractRemoteAddress(byteChannel);
         fLocalAddress = ByteChannelHelper.extractLocalAddress(byteChannel);
      }
      private HandShakeException(final HandShakeErrorCode errorCode, final ByteChannel byteChannel,
                                 final Exception cause) {
         super(errorCode, cause);
         fRemoteAddress = ByteChannelHelper.extractRemoteAddress(byteChannel);
         fLocalAddress = ByteChannelHelper.extractLocalAddress(byteChannel);
      }
      
      InetSocketAddress getRemoteAddress() {return fRemoteAddress;}
      InetSocketAddress getLocalAddress() {return fLocalAddress;}
   }
   
   /**
    * Shared base for failures whose message needs only the two addresses: remote first, then
    * local.
    */
   private static abstract class SimpleHandShakeException extends HandShakeException {

      private SimpleHandShakeException(final HandShakeErrorCode errorCode,
                                       final ByteChannel byteChannel) {
         super(errorCode, byteChannel);
      }
      
      private SimpleHandShakeException(final HandShakeErrorCode errorCode,
                                       final ByteChannel byteChannel,
                                       final Exception cause) {
         super(errorCode, byteChannel, cause);
      }

      protected Object[] getMessageArguments() {
         return new Object[] {getRemoteAddress(), getLocalAddress()};
      }
      
   }
   
   /**
    * Used when the remote's bytes do not form a valid handshake: a short read, an unknown protocol
    * number, or a bad or wrong length.
    */
   private static final class RemoteIsNotPeerMessagingException extends SimpleHandShakeException {
      private RemoteIsNotPeerMessagingException(final ByteChannel byteChannel) {
         super(HandShakeErrorCode.RemoteIsNotPeerMessaging, byteChannel);
      }
   }
   
   /**
    * Thrown after a bootstrap has been fully decoded but carries a different group UUID.
    */
   private static final class PeerGroupIdMismatchException extends SimpleHandShakeException {
      private PeerGroupIdMismatchException(final ByteChannel byteChannel) {
         super(HandShakeErrorCode.PeerGroupIdMismatch, byteChannel);
      }
   }
   
   /**
    * Thrown for a short acknowledge or a non-zero code from the peer.
    */
   private static final class RemoteFailedToAcknowledgeException extends SimpleHandShakeException {
      private RemoteFailedToAcknowledgeException(final ByteChannel byteChannel) {
         super(HandShakeErrorCode.RemoteFailedToAcknowledge, byteChannel);
      }
   }
   
   /**
    * Used for closed, timed-out or unreadable channels. The handshake helpers rethrow it without
    * sending a negative acknowledge, because the channel cannot carry one.
    */
   private static final class BrokenConnectionDuringHandShakeException extends SimpleHandShakeException {
      private BrokenConnectionDuringHandShakeException(final HandShakeErrorCode errorCode,
                                                       final ByteChannel byteChannel) {
         super(errorCode, byteChannel);
      }
      
      private BrokenConnectionDuringHandShakeException(final HandShakeErrorCode errorCode,
                                                       final ByteChannel byteChannel,
                                                       final Exception cause) {
         super(errorCode, byteChannel, cause);
      }
   }
   
   
   /**
    * Carries the received and expected version numbers. Two paths throw it: the full bootstrap
    * read, and the diagnostic read done when the lengths differ.
    */
   private static final class VersionMismatchException extends HandShakeException {
      private final int fReceivedValue;
      private final int fExpectedValue;
      
      private VersionMismatchException(final ByteChannel byteChannel, int receivedValue,
                                   int expectedValue) {
         super(HandShakeErrorCode.VersionMismatch, byteChannel);
         fReceivedValue = receivedValue;
         fExpectedValue = expectedValue;
      }
      
      /**
       * Adds the two version numbers, formatted by Version.getVersionStringFromNumber, after the
       * addresses, received value first.
       */
      protected Object[] getMessageArguments() {
         return new Object[] {getRemoteAddress(), getLocalAddress(), 
               Version.getVersionStringFromNumber(fReceivedValue),
               Version.getVersionStringFromNumber(fExpectedValue)};
      }
   }
   
   /**
    * Thrown only for a protocol number that ProtocolId recognises but that differs from the local
    * one.
    */
   private static final class ProtocolMismatchException extends HandShakeException {
      private final ProtocolId fReceivedValue;
      private final ProtocolId fExpectedValue;
      
      private ProtocolMismatchException(final ByteChannel byteChannel, ProtocolId receivedValue,
                                   ProtocolId expectedValue) {
         super(HandShakeErrorCode.ProtocolMismatch, byteChannel);
         fReceivedValue = receivedValue;
         fExpectedValue = expectedValue;
      }
      
      protected Object[] getMessageArguments() {
         // Message arguments are the remote address, the local address, then the received and
         // expected protocol names.
         return new Object[] {getRemoteAddress(), getLocalAddress(), 
               fReceivedValue.getName(), fExpectedValue.getName()};
      }
      
   }
}
