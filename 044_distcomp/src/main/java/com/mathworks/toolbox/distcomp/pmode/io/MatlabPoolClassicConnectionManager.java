/*
 * Sets up a TCP bootstrap channel for pool processes: the constructor binds a nonblocking server
 * socket to the first free port in a range and publishes its host, port and group UUID as this
 * process's ConnectInfo. Remote addresses are kept in a map keyed by ProcessInstance, filled by
 * the register methods, and an entry must be present before activelyConnectTo is called for that
 * process. A connecting side opens a blocking socket, sends a 32-byte header (magic number, group
 * UUID, process type, lab index, lab count) and waits for a 4-byte ACK. The accepting side, polled
 * through activelyAccept, validates the header and replies. A shared Timer closes any socket whose
 * handshake takes longer than 10 seconds.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.Timer;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.mathworks.toolbox.distcomp.pmode.io.PackageInfo.LOGGER;

/**
 * A class which manages connections for a MatlabPoolScheduler. 
 *
 */
final class MatlabPoolClassicConnectionManager extends MatlabPoolConnectionManager {

    /** Bootstrap receiving port */
    private ServerSocketChannel fServerSockChan;

    /** ProcessInstance for this process */
    private ProcessInstance fProcess;

    /** ConnectInfo for this process */
    private final ConnectInfo fGetInfoToConnect;

    /** Map to allow identification of remote process instances from their connect info */
    private Map<ProcessInstance, ConnectInfo> fProcessInstancesToConnectInfos;

    /** Handles the timeouts for connection requests */
    private final Timer fConnectionTimeoutHandler = new Timer();

    /** Local copy of the UUID for the group this process belongs to */
    private final UUID fGroupUUID;

    /**
     * Constructor.
     * 
     * @param hostname String containing the resolvable hostname of this process.
     * @param portStart The starting port number to attempt to bind to. 
     * @param portEnd The end port number to attempt to bind to.
     * @param groupUUID UUID of the group this local job belongs to.
     */
    MatlabPoolClassicConnectionManager(final String hostname,
            final ProcessInstance process, final int portStart,
            final int portEnd, final int backlog, final UUID groupUUID) throws IOException {
        // Set up the connection server

        if (null == hostname || "".equals(hostname)) {
            // Empty or null hostnames are rejected before any socket is opened, because the
            // hostname goes into the ConnectInfo that remote processes use to reach this one.
            final String message = getClass().getSimpleName()
                                         + ": hostname must be defined, but hostname is '"
                                         + hostname + "'";
            LOGGER.log(DistcompLevel.TWO, message);
            throw new IllegalArgumentException(message);
        }

        fProcess = process;

        fGroupUUID = groupUUID;

        // Create a socket channel for listening - note that this needs to be created in nonblocking
        // mode
        fServerSockChan = ServerSocketChannel.open();
        
        // The three performance preference values come from IoConstants and are applied before
        // binding, since a server socket ignores preferences set after it is bound.
        fServerSockChan.socket().setPerformancePreferences(IoConstants.sSOCKET_PERFORMANCE_PREFS[0], 
                IoConstants.sSOCKET_PERFORMANCE_PREFS[1], IoConstants.sSOCKET_PERFORMANCE_PREFS[2]);
        // Nonblocking mode makes accept() return null at once when no connection is waiting, which
        // is what lets activelyAccept be polled without stalling its caller.
        fServerSockChan.configureBlocking(false);

        boolean boundOK = false;
        // A null address binds to the wildcard address
        InetAddress localhostAddress = null;

        // Ports are tried in order from portStart to portEnd inclusive, and only a BindException
        // moves on to the next port; any other IOException leaves the constructor. For example,
        // with portStart 5000 and portEnd 5002, if 5000 and 5001 are in use the channel ends up
        // bound to 5002. If portStart is greater than portEnd, no bind is attempted and the
        // failure branch below runs.
        int currentPort = portStart;
        while (!boundOK && currentPort <= portEnd) {
            try {
                // A null InetAddress means the listener accepts on every local interface, while
                // the published hostname only tells peers which name to dial.
                final InetSocketAddress isa = new InetSocketAddress(localhostAddress, currentPort);
                fServerSockChan.socket().bind(isa, backlog);
                boundOK = true;
            } catch (BindException e) {
                currentPort++;
            }
        }

        // Fail if the ports couldn't be bound
        if (!boundOK) {
            // The channel is closed before throwing, so the constructor leaves no open socket
            // behind. The message names a single port when the range has one element and the whole
            // range otherwise.
            fServerSockChan.close();
            final String message;
            if (portStart == portEnd) {
                message = String.format("Failed to bind to port %d", portStart);
            } else {
                message = String.format("Failed to bind to any port from %d to %d", portStart, portEnd);
            }
            throw new BindException(message);
        }

        // Set up the map to allow identification of remote process instances from their connect
        // info
        fProcessInstancesToConnectInfos = new HashMap<ProcessInstance, ConnectInfo>();
        final PlainSecurityDescription securityDescription = new PlainSecurityDescription();
        // The bound port is read back from the socket rather than taken from the loop variable,
        // and it forms the published ConnectInfo together with the hostname and group UUID.
        int serverSocketPort = fServerSockChan.socket().getLocalPort();
        fGetInfoToConnect = new ConnectInfo.ServerSocketConnectInfo(hostname, serverSocketPort, groupUUID,
                                                                    securityDescription);
        // This process maps to its own ConnectInfo. Because registerAllLabConnectInfos never
        // overwrites a key, this entry survives if the same key appears there.
        fProcessInstancesToConnectInfos.put(fProcess, getInfoToConnect());

        LOGGER.log(DistcompLevel.THREE, "ConnectionManager (" + fGroupUUID + ") constructed.");
        LOGGER.log(DistcompLevel.SIX, "ConnectionManager info to connect is " + fGetInfoToConnect);
    }

    /** {@inheritDoc} */
    @Override
    ConnectInfo getInfoToConnect() {
        // Fixed at construction, so the same value is returned for the lifetime of the manager.
        return fGetInfoToConnect;
    }

    /** {@inheritDoc} */
    @Override
    public void registerAllLabConnectInfos(final ConnectInfo[] connectInfos) {
        // Array position i is registered as lab i + 1, so labs are numbered from one; for example,
        // a three-element array fills labs 1, 2 and 3. Keys already in the map keep their first
        // ConnectInfo, so calling this again does not replace earlier addresses.
        for (int i = 0; i < connectInfos.length; i++) {
            final ProcessInstance remoteLab = ProcessInstance.getLabInstance(1 + i);

            // add map from process instance to info to connect.
            final boolean alreadyContainsKey = fProcessInstancesToConnectInfos.containsKey(remoteLab);
            if (!alreadyContainsKey) {
                fProcessInstancesToConnectInfos.put(remoteLab, connectInfos[i]);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void registerAllLabConnectInfos(final ConnectInfo connectInfo) {
        // Wrapping the single ConnectInfo in a one-element array means the loop above registers it
        // only under lab 1.
        registerAllLabConnectInfos(new ConnectInfo[]{connectInfo});
    }

    /** {@inheritDoc} */
    @Override
    public ProcessInstance registerClientConnectInfo(final ConnectInfo connectInfo) {
        // The client always maps to the same client ProcessInstance, and unlike lab registration,
        // an existing entry is replaced on each call.
        final ProcessInstance remoteClient = ProcessInstance.getClientInstance();

        // When the MDCE_OVERRIDE_CLIENT_HOST environment variable is set and non-empty, and the
        // info is socket based, the client's host is swapped for that value while its port and
        // group UUID are kept. For example, an address on port 40000 with the variable set to
        // hostA becomes hostA:40000. In every other case the given ConnectInfo is stored
        // unchanged.
        final String clienthost = System.getenv("MDCE_OVERRIDE_CLIENT_HOST");

        if (null != clienthost && clienthost.length() > 0 && connectInfo instanceof ConnectInfo.ServerSocketConnectInfo) {
            final Object connectObject = ((ConnectInfo.ServerSocketConnectInfo) connectInfo).getSocketAddress();
            if (connectObject instanceof InetSocketAddress) {
                final InetSocketAddress connectSocketAddress = (InetSocketAddress) connectObject;

                LOGGER.log(DistcompLevel.THREE, "Using overriding client hostname: " + clienthost + " to override " + connectSocketAddress);

                InetSocketAddress overrideConnectSocketAddress;
                // Building the address from a hostname string makes InetSocketAddress attempt a
                // name lookup now; if the lookup fails, the address stays unresolved and the
                // problem surfaces when connecting.
                overrideConnectSocketAddress = new InetSocketAddress(clienthost, ((InetSocketAddress) connectSocketAddress).getPort());
                final PlainSecurityDescription securityDescription = new PlainSecurityDescription();
                final ConnectInfo overrideConnectInfo = new ConnectInfo.ServerSocketConnectInfo(overrideConnectSocketAddress, connectInfo.getGroupUUID(),
                                                                                                securityDescription);

                fProcessInstancesToConnectInfos.put(remoteClient, overrideConnectInfo);
            } else {
                fProcessInstancesToConnectInfos.put(remoteClient, connectInfo);
            }
        } else {
            fProcessInstancesToConnectInfos.put(remoteClient, connectInfo);
        }

        // The returned instance is the key callers pass to activelyConnectTo to reach the client.
        return remoteClient;
    }

    /**
     * Repeats read calls until every byte that was remaining in the buffer on entry has arrived,
     * because a single socket read may deliver only part of the data. It returns that total, or -1
     * as soon as end of stream is seen, discarding any partial count. A buffer with nothing
     * remaining returns 0 without reading.
     */
    private int iReadUntilBufferFull(final SocketChannel sockChan, final ByteBuffer bootstrapInfoBuffer) throws IOException {
        int totalBytesRead = 0;
        int lastBytesRead;
        final int expectedBytesInBuffer = bootstrapInfoBuffer.remaining();
        int totalReadTries = 0;

        while (totalBytesRead < expectedBytesInBuffer) {

            // Logging only from the second pass onward shows when a message arrived in pieces.
            if (totalReadTries > 0) {
                LOGGER.log(DistcompLevel.FOUR, "Attempt " + (totalReadTries + 1) + " to read " + expectedBytesInBuffer + " (currently got: " + totalBytesRead + ")");
            }
            lastBytesRead = sockChan.read(bootstrapInfoBuffer);
            totalReadTries++;
            if (lastBytesRead == -1) {
                LOGGER.log(DistcompLevel.FOUR, "EOF read on " + sockChan);
                // End of stream reached; return -1 as SocketChannel.read() does
                return -1;
            } 
            totalBytesRead += lastBytesRead; 
        }
        return totalBytesRead;
    }
    
    /**
     * Writes the 32-byte header that iReadProcInfo on the accepting side expects. The layout is a
     * 4-byte magic number, the group UUID as least then most significant 8-byte halves, then the
     * process type code, lab index and number of labs as 4-byte ints (4 + 8 + 8 + 4 + 4 + 4 = 32).
     */
    private void iSendProcInfo(final SocketChannel sockChan, final int numberOfLabs) throws IOException {

        LOGGER.log(DistcompLevel.FIVE, "About to send process info (32 bytes).");

        final ByteBuffer procInfoBuffer = ByteBuffer.allocate(32);

        procInfoBuffer.putInt(1174419120);
        procInfoBuffer.putLong(fGroupUUID.getLeastSignificantBits());
        procInfoBuffer.putLong(fGroupUUID.getMostSignificantBits());

        int processTypeCode = fProcess.getProcessType().getProcessTypeCode();
        procInfoBuffer.putInt(processTypeCode);

        final int labIndex;
        // Only lab processes have a lab index; every other process type sends -1 in that slot, so
        // the field is always filled.
        if (fProcess.getProcessType() == ProcessInstance.ProcessType.LAB) {
            labIndex = fProcess.getLabIndex();
        } else {
            // use a non-lab index for a non-lab process
            labIndex = -1;
        }
        procInfoBuffer.putInt(labIndex);
        procInfoBuffer.putInt(numberOfLabs);

        // Flipping sets the limit to the 32 bytes just written and the position to zero, so the
        // write sends the header from its start.
        procInfoBuffer.flip();
        sockChan.write(procInfoBuffer);

        LOGGER.log(DistcompLevel.FIVE, "Sent process info : labindex = " + labIndex + ", numberOfLabs = " + numberOfLabs);
    }

    /**
     * Reads and validates the header written by iSendProcInfo. It throws UnknownServiceException
     * on a short read, end of stream, a wrong magic number or a UUID from another group. On
     * success, the last three ints are decoded into the remote ProcessInstance paired with the lab
     * count it sent.
     */
    private Pair<ProcessInstance, Integer> iReadProcInfo(final SocketChannel sockChan) throws IOException {

        LOGGER.log(DistcompLevel.FIVE, "About to read process info (32 bytes).");

        final ByteBuffer procInfoBuffer = ByteBuffer.allocate(32);

        final int bytesRead = iReadUntilBufferFull(sockChan, procInfoBuffer);

        // End of stream arrives here as -1, so this check rejects it as well as any count other
        // than 32.
        if (bytesRead != 32) {
            LOGGER.log(DistcompLevel.TWO, "Didn't read bootstrap info correctly - only read " + bytesRead + " of " + 32);
            throw new UnknownServiceException("Didn't read bootstrap info correctly - only read " + bytesRead + " of " + 32);
        }
        LOGGER.log(DistcompLevel.FOUR, "iReadProcInfo read " + bytesRead + " of bootstrap information");

        procInfoBuffer.flip();

        final int magic = procInfoBuffer.getInt();
        // Checking the magic number first rejects a peer not speaking this protocol before the
        // UUID is examined.
        if (magic != 1174419120) {
            LOGGER.log(DistcompLevel.TWO, "Bootstrap info did not contain the correct MAGIC number. The first integer was " + magic + " not " + 1174419120);
            throw new UnknownServiceException("Magic number incorrect");
        }
        // The UUID halves are read in the same least-then-most order iSendProcInfo wrote them. The
        // UUID constructor below takes the most significant half first, which is why the arguments
        // appear reversed when rebuilding it for the log message.
        final long leastSigUUId = procInfoBuffer.getLong();
        final long mostSigUUId = procInfoBuffer.getLong();
        final boolean uuidMatches = leastSigUUId == fGroupUUID.getLeastSignificantBits() && mostSigUUId == fGroupUUID.getMostSignificantBits();
        if (!uuidMatches) {
            final UUID uuid = new UUID(mostSigUUId, leastSigUUId);
            LOGGER.log(DistcompLevel.TWO, "Bootstrap info did not contain the correct UUID number. The value was " + uuid + " not " + fGroupUUID);
            throw new UnknownServiceException("UUID incorrect");
        }

        // convert this information into a process instance.
        return ProcessInstance.decodeProcessInstance(procInfoBuffer.getInt(), procInfoBuffer.getInt(), procInfoBuffer.getInt());

    }

    /**
     * iReceiveConnectionACK treats any positive int as success, so 1 is sent for success and 0 for
     * refusal.
     */
    private void iSendConnectionACK(final SocketChannel sockChan, final boolean success) throws IOException {
        int ackInt;
        if (success) {
            ackInt = 1;
        } else {
            ackInt = 0;
        }
        final ByteBuffer connAckBuffer = ByteBuffer.allocate(4);
        connAckBuffer.putInt(ackInt);
        connAckBuffer.flip();
        sockChan.write(connAckBuffer);
    }

    /**
     * Returns false on end of stream, which is what the connecting side sees when the acceptor
     * closes the socket after rejecting the header; activelyConnectTo counts that as a failed try.
     */
    private boolean iReceiveConnectionACK(final SocketChannel sockChan) throws IOException {
        final ByteBuffer connAckBuffer = ByteBuffer.allocate(4);

        final int bytesRead = iReadUntilBufferFull(sockChan, connAckBuffer);
        if (bytesRead == -1) {
            // EOF reached
            return false;
        }
        assert (bytesRead == 4) : "Didn't read enough ACK information";
        connAckBuffer.flip();
        // A zero ACK yields false, just as end of stream does.
        return connAckBuffer.getInt() > 0;
    }

    /**
     * Opens a blocking socket to the stored address of procInstance, allowing 10 seconds for each
     * connect. The first failure of the caught kinds is logged and followed by exactly one retry,
     * using an address rebuilt from the hostname; a second failure is rethrown. Exceptions of
     * other types leave at once, and the finally block closes every channel that did not connect.
     */
    private SocketChannel getSocketChannelForProcessInstance(final ProcessInstance procInstance) throws IOException {

        final ConnectInfo connectInfo = fProcessInstancesToConnectInfos.get(procInstance);
        // The cast requires the stored ConnectInfo to be a ServerSocketConnectInfo, the type this
        // class itself builds.
        InetSocketAddress connectObj = ((ConnectInfo.ServerSocketConnectInfo) connectInfo).getSocketAddress();

        boolean triedMorePermissiveBind = false;

        while (true) {
            // Configure the channel for blocking I/O using a socket
            final SocketChannel sockChan = SocketChannel.open();
            
            sockChan.socket().setPerformancePreferences(IoConstants.sSOCKET_PERFORMANCE_PREFS[0], 
                    IoConstants.sSOCKET_PERFORMANCE_PREFS[1], IoConstants.sSOCKET_PERFORMANCE_PREFS[2]);

            // Never use TcpNoDelay
            sockChan.socket().setTcpNoDelay(false);
            // Blocking mode makes the timed connect, the full-buffer reads and the writes of the
            // handshake wait for completion instead of returning early.
            sockChan.configureBlocking(true);
            
            boolean connected = false;
            try {
                LOGGER.log(DistcompLevel.FOUR, "Trying to connect() : " + connectObj);
                sockChan.socket().connect(connectObj, 10000);
                connected = true;
                // Setting connected before returning lets the finally block log success instead of
                // closing the returned channel.
                return sockChan;
            } catch (final SocketException e) {
                LOGGER.log(DistcompLevel.TWO, "", e);
                // A first failure falls through to the retry below; once the retry flag is set,
                // the same exception is rethrown to the caller.
                if (!triedMorePermissiveBind) {
                    /* do nothing */
                } else {
                    throw e;
                }
            } catch (final UnresolvedAddressException e) {
                LOGGER.log(DistcompLevel.TWO, "", e);
                if (!triedMorePermissiveBind) {
                    /* do nothing */
                } else {
                    throw e;
                }
            } catch (final UnknownHostException e) {
                LOGGER.log(DistcompLevel.TWO, "", e);
                if (!triedMorePermissiveBind) {
                    /* do nothing */
                } else {
                    throw e;
                }
            } catch (final SocketTimeoutException e) {
                LOGGER.log(DistcompLevel.TWO, "", e);
                if (!triedMorePermissiveBind) {
                    /* do nothing */
                } else {
                    throw e;
                }
            } finally {
                if (connected) {
                    LOGGER.log(DistcompLevel.FOUR, "Did connect() : " + connectObj + " : " + sockChan);
                } else {
                    LOGGER.log(DistcompLevel.TWO, "Failed to connect() : " + connectObj);
                    sockChan.close();
                }
            }

            // Only an InetSocketAddress can be rebuilt from its hostname for a retry.
            if (connectObj instanceof InetSocketAddress) {
                // Try again, but with more permissive hostname resolution
                triedMorePermissiveBind = true;

                // getHostName may perform a reverse lookup when the address was built from an IP,
                // and the new InetSocketAddress resolves that name afresh. The retry therefore
                // dials a freshly looked-up address instead of the stored one.
                InetSocketAddress inetSocketAddressObj = (InetSocketAddress) connectObj;
                connectObj = new InetSocketAddress(inetSocketAddressObj.getHostName(), inetSocketAddressObj.getPort());

                final PlainSecurityDescription securityDescription = new PlainSecurityDescription();
                final ConnectInfo longerConnectInfo;
                longerConnectInfo = new ConnectInfo.ServerSocketConnectInfo((InetSocketAddress) connectObj, connectInfo.getGroupUUID(), securityDescription);
                // Storing the rebuilt address means later calls for this process start from it
                // instead of repeating the failed original.
                fProcessInstancesToConnectInfos.put(procInstance, longerConnectInfo);
            } else {
                // No way to retry this address, so give up.
                throw new ConnectException("Unable to connect to remote process" + procInstance);
            }

        }

    }

    /** {@inheritDoc} */
    @Override
    Connection activelyConnectTo(final ProcessInstance procInstance, final int numberOfLabs) throws IOException {

        // An unregistered process yields null, with an assertion failure when assertions are
        // enabled, so the register methods must run before connecting.
        if (!fProcessInstancesToConnectInfos.containsKey(procInstance)) {
            assert (false) : "No address for: " + procInstance;
            return null;
        } else {

            // The post-increment test allows five passes, with triesDone running from 1 to 5
            // inside the loop. Only a refused or missing ACK leads to another pass; exceptions end
            // the method.
            int triesDone = 0;            
            while (triesDone++ < 5) {
                
                SocketChannel sockChan = getSocketChannelForProcessInstance(procInstance);

                assert (sockChan.isConnected()) : "Socket should be connected now";

                try {
                    // A failed header send closes the channel before rethrowing, because no
                    // Connection owns the channel yet.
                    iSendProcInfo(sockChan, numberOfLabs);
                } catch (IOException e) {
                    sockChan.close();
                    throw e;
                }

                // If no ACK has arrived after 10 seconds, the closer shuts the channel. That
                // unblocks the read in iReceiveConnectionACK with an AsynchronousCloseException,
                // which is handled below. The item is cancelled in finally on every path out of
                // the try.
                final Timer.Item timeoutHandlingItem = fConnectionTimeoutHandler.addRunnable(10000L, createSocketCloser(sockChan));

                try {
                    if (iReceiveConnectionACK(sockChan)) {
                        // On a positive ACK, the open channel passes to the new Connection and is
                        // not closed here.
                        return new PlainConnectionFactory().createConnection(sockChan, procInstance);
                    } else {
                        LOGGER.log(DistcompLevel.TWO, "Did not receive connection ACK correctly (try " + triesDone + "): " + sockChan);
                        sockChan.close();
                    }
                } catch (AsynchronousCloseException e) {
                    final String message = "Attempting the handshake with " + sockChan + " may have timed out.";
                    LOGGER.log(DistcompLevel.TWO, message, e);
                    UnknownServiceException ce = new UnknownServiceException(message);
                    ce.initCause(e);
                    throw ce;
                } catch (IOException e) {
                    sockChan.close();
                    throw e;
                } finally {
                    timeoutHandlingItem.cancel();
                }
            }

            LOGGER.log(DistcompLevel.TWO, "Failed to connect to remote process");
            throw new ConnectException("Unable to connect to remote process" + procInstance);
        }
    }

    /**
     * Builds the Runnable that the Timer items run when a handshake stalls; closing the channel
     * makes any thread blocked reading it fail with AsynchronousCloseException.
     */
    private Runnable createSocketCloser(final SocketChannel sock) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    LOGGER.log(DistcompLevel.FOUR, "Socket closer (timeout) will attempt to close " + sock);
                    sock.close();
                    LOGGER.log(DistcompLevel.TWO, "Socket closer (timeout) closed " + sock);
                } catch (IOException e1) {
                    LOGGER.log(DistcompLevel.TWO, "Socket closer (timeout) failed to close " + sock, e1);
                    // Deliberately not rethrowing because we're on the timeout thread
                }
            }
        };
    }

    /**
     * Meant to be polled: null is returned both when the nonblocking accept finds nothing pending
     * and when a bootstrap attempt fails.
     */
    @Override
    ConnectionManager.ConnectionAndNumberOfLabs activelyAccept() {
        try {
            final SocketChannel sockChan = fServerSockChan.accept();
            
            if (sockChan == null) {
                return null;
            } else {
                LOGGER.log(DistcompLevel.FOUR, "Did accept() : " + sockChan);
                // Accepted the new socket OK, handle the information we have about it
                try {
                    // Configure the channel for blocking I/O using a socket
                    sockChan.socket().setTcpNoDelay(false); // Never use TcpNoDelay
                    // Blocking mode lets iReadProcInfo wait until the whole 32-byte header has
                    // arrived.
                    sockChan.configureBlocking(true);

                    // set up handler to destroy connection if we don't get bootstrap info in time.
                    final Timer.Item connHandlerItem = fConnectionTimeoutHandler.addRunnable(10000L, createSocketCloser(sockChan));
                    try {
                        // The header is validated before the ACK is sent. A wrong magic number or
                        // UUID throws, skips the ACK and reaches the catch below, which closes the
                        // socket, so the connecting side reads end of stream instead of an ACK.
                        final Pair<ProcessInstance, Integer> pair = iReadProcInfo(sockChan);

                        iSendConnectionACK(sockChan, true);
                        final Connection conn = new PlainConnectionFactory().createConnection(sockChan, pair.getFirst());

                        // The lab count sent by the remote process travels with the Connection, so
                        // the caller learns it from the accepting side.
                        return new ConnectionManager.ConnectionAndNumberOfLabs(conn, pair.getSecond());
                    } finally {
                        connHandlerItem.cancel();
                    }
                } catch (Exception e) {
                    // Any failure during the handshake, including a close by the timeout runnable,
                    // discards only this socket; the listener stays open for later polls.
                    LOGGER.log(DistcompLevel.FOUR, "Closing socket " + sockChan + " because we caught an exception during bootstrap.", e);
                    sockChan.close();
                    return null;
                }
            }
        } catch (final Throwable t) {
            // Catching Throwable keeps a failure in accept or while closing from reaching the
            // polling caller, which only ever sees null.
            LOGGER.log(DistcompLevel.TWO, "Caught Throwable in activelyAccept()", t);
            return null;
        }
    }

    /** {@inheritDoc} **/
    @Override
    public void close() {
        // Only the listening channel is closed; an IOException is logged at a low level and not
        // rethrown.
        try {
            fServerSockChan.close();
        } catch (IOException ioe) {
            LOGGER.log(DistcompLevel.FOUR, "IOException closing server socket channel", ioe);
        }
    }

    /**
     * Returns a formatted version of this object for logging purposes.
     * @return Formatted version of this object
     */
    @Override
    public String toString() {
        // The map is summarised by its size rather than by listing every ConnectInfo.
        return "MatlabPoolClassicConnectionManager{"
                + "fServerSockChan=" + fServerSockChan
                + ", fProcess=" + fProcess
                + ", fGetInfoToConnect=" + fGetInfoToConnect
                + ", fProcessInstancesToConnectInfos.size()=" + fProcessInstancesToConnectInfos.size()
                + ", fConnectionTimeoutHandler=" + fConnectionTimeoutHandler
                + ", fGroupUUID=" + fGroupUUID
                + '}';
    }
}
