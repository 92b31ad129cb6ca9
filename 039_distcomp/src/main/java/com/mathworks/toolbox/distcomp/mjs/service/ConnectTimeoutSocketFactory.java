package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import javax.net.SocketFactory;

/**
 * A top-level package private class representing a SocketFactory that supports connection
 * timeouts and retrys by delegating most methods implementations to another factory
 */

final class ConnectTimeoutSocketFactory extends SocketFactory {

    /**
     * The delegate socket factory
     */
    private final SocketFactory fSocketFactory;

    /**
     * The length of time in milliseconds to wait for a connection before timing out
     */
    private final int fConnectTimeout;

    /**
     * The total number of connect retries
     */
    private final int fMaxNumConnectRetries;

    /**
     * Construct a connect timeout socket factory that delegates most methods implementations to 'socketFactory'.
     * If a connection takes longer than connectTimeout milliseconds to be established, then a
     * SocketTimeoutException is thrown. Connection attempts are made until a connection is established or until
     * maxNumConnectRetries are attempted, whichever occurs first.
     * 
     * @param socketFactory
     * @param connectTimeout
     * @param maxNumConnectRetries
     */
    ConnectTimeoutSocketFactory(final SocketFactory socketFactory, final int connectTimeout, final int maxNumConnectRetries) {
        // fMaxNumConnectRetries is the total number of connect attempts, not the number of extra
        // attempts after the first one.
        this.fSocketFactory = socketFactory;
        this.fConnectTimeout = connectTimeout;
        this.fMaxNumConnectRetries = maxNumConnectRetries;
    }

    /**
     * @see javax.net.SocketFactory#createSocket(String, int)
     */
    public Socket createSocket(final String host, final int port) throws IOException {
        // The host name is resolved once, here, so every retry targets the same address.
        final SocketAddress remoteSocketAddress = new InetSocketAddress(host, port);
        // Binding to null lets the socket pick any local address and an ephemeral port.
        final SocketAddress localSocketAddress = null;
        return createSocket(remoteSocketAddress, localSocketAddress);
    }

    /**
     * @see javax.net.SocketFactory#createSocket(java.net.InetAddress, int)
     */
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        final SocketAddress remoteSocketAddress = new InetSocketAddress(host, port);
        final SocketAddress localSocketAddress = null;
        return createSocket(remoteSocketAddress, localSocketAddress);
    }

    /**
     * @see javax.net.SocketFactory#createSocket(String, int, java.net.InetAddress,
     *      int)
     */
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort)
            throws IOException {
        final SocketAddress remoteSocketAddress = new InetSocketAddress(host, port);
        final SocketAddress localSocketAddress = new InetSocketAddress(localHost, localPort);
        return createSocket(remoteSocketAddress, localSocketAddress);
    }

    /**
     * @see javax.net.SocketFactory#createSocket(java.net.InetAddress, int,
     *      java.net.InetAddress, int)
     */
    public Socket createSocket(final InetAddress host, final int port, final InetAddress localHost, final int localPort)
            throws IOException {
        final SocketAddress remoteSocketAddress = new InetSocketAddress(host, port);
        final SocketAddress localSocketAddress = new InetSocketAddress(localHost, localPort);
        return createSocket(remoteSocketAddress, localSocketAddress);
    }

    /**
     * Create a socket connected to a remote address and optionally bound to a local address.
     * 
     * @param remoteSocketAddress
     * @param localSocketAddress
     * @return the connected socket
     * @throws IOException
     *             if a timeout occurred when connecting to this remote socket address
     */
    private Socket createSocket(final SocketAddress remoteSocketAddress, final SocketAddress localSocketAddress)
            throws IOException {
        // Only the first timeout is kept and thrown once all attempts are used up; later timeouts
        // are only logged.
        SocketTimeoutException exception = null;
        int i = 0;
        // With a retry count of 3 and a 5000 ms timeout, the worst case is 3 × (5000 + 1000) = 18
        // seconds, since a one-second pause also follows the last timeout.
        while (i < fMaxNumConnectRetries) {
            // A new socket is made for each attempt; the socket from a timed-out attempt is closed
            // below and never reused.
            final Socket socket = fSocketFactory.createSocket();
            try {
                socket.bind(localSocketAddress);
                // A timeout of 0 means wait indefinitely. Only SocketTimeoutException is retried;
                // any other IOException leaves this method straight away.
                socket.connect(remoteSocketAddress, fConnectTimeout);
                // Established connection with the remote socket.
                return socket;
            } catch (final SocketTimeoutException ste) {
                if (exception == null) {
                    // The exception thrown is forwarded.
                    exception = ste;
                }
                // i is the zero-based attempt index.
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Connection to " + remoteSocketAddress.toString() + " caught exception during attempt " + i, ste);
                // Throw away the socket.
                if (!socket.isClosed()) {
                    socket.close();
                }
                try {
                    // i advances only after a full one-second pause.
                    Thread.sleep(1000);
                    i++;
                } catch (final InterruptedException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "Connection to " + remoteSocketAddress.toString() + " was interrupted.", e);
                    // Restores the interrupt flag so callers still see the interrupt. The loop
                    // then ends and the first timeout is thrown.
                    Thread.currentThread().interrupt();
                    break;
                }

            } catch (final IOException ioe) {
                try {
                    socket.close();
                } catch (final IOException closeException) {
                    ioe.addSuppressed(closeException);
                }
                throw ioe;
            }
        }
        // A timeout occurred when connecting to this remote socket address.
        throw exception;
    }

}
