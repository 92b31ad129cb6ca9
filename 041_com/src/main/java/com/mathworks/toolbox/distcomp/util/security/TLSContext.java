/*
 * Wraps a platform TLSv1.2 SSLContext so that every engine, socket and server socket it produces
 * has only TLSv1.2 enabled. Sockets and server sockets also get their enabled cipher suites
 * reordered so GCM suites come first. getInstance builds the delegate and wraps it in a private
 * SPI, and hands that SPI to SSLContext, so each public SSLContext call reaches the delegate
 * through the SPI. The socket factories are built lazily, cached, and post-process each socket the
 * delegate's factories create. configureSSLEngine applies the same two settings to an engine
 * obtained elsewhere.
 */
package com.mathworks.toolbox.distcomp.util.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang.ArrayUtils;

/**
 * Decorates an {@link SSLContext} to use TLS-specific defaults.
 * Engines and sockets created through it are restricted to TLSv1.2.
 */
public final class TLSContext extends SSLContext {

    /**
     * The only protocol left enabled, and also the name the delegate is requested under, so
     * getInstance fails with NoSuchAlgorithmException where the platform has no TLSv1.2 context.
     */
    private static final String TLSV1_2 = "TLSv1.2";

    // Cipher suites whose names contain this marker are put first.
    private static final String GCM_CIPHER = "_GCM_";

    /**
     * Return an instance of SSLContext initialized with the following behavior:
     *    protocol: TLSv1.2
     *    cipher:   non-GCM ciphers after GCM ciphers (sockets created by its factories)
     * @throws NoSuchAlgorithmException  If the required protocol is not available.
     */
    public static SSLContext getInstance() throws NoSuchAlgorithmException {
        // Chain: platform context, then the SPI that decorates its products, then this wrapper
        // exposing the SPI through the standard SSLContext API.
        return new TLSContext(new TLSContextSpi(SSLContext.getInstance(TLSV1_2)));
    }

    private TLSContext(TLSContextSpi spi) {
        // Passing the delegate's provider and protocol makes getProvider and getProtocol on the
        // wrapper report the delegate's values.
        super(spi, spi.getProvider(), spi.getProtocol());
    }

    /**
     * Forwards every engine call to the wrapped context, adding protocol restriction to engines
     * and decorated factories for sockets.
     */
    private static final class TLSContextSpi extends SSLContextSpi {

        /**
         * Receives init through engineInit and supplies all sessions, parameters and raw engines
         * and sockets.
         */
        private final SSLContext fSSLContext;

        /**
         * Both factories stay null until first requested, then are reused; the synchronized
         * getters keep concurrent callers on a single instance.
         */
        private SSLSocketFactory       fSSLSocketFactory       = null;
        private SSLServerSocketFactory fSSLServerSocketFactory = null;

        TLSContextSpi(SSLContext sslContext) {
            fSSLContext = sslContext;
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            // Only the protocol is restricted here; the cipher suite order stays as the delegate
            // gives it, whereas configureSSLEngine changes both.
            final SSLEngine sslEngine = fSSLContext.createSSLEngine();
            sslEngine.setEnabledProtocols(new String[] { TLSV1_2 });
            return sslEngine;
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String peerHost, int peerPort) {
            final SSLEngine sslEngine = fSSLContext.createSSLEngine(peerHost, peerPort);
            sslEngine.setEnabledProtocols(new String[] { TLSV1_2 });
            return sslEngine;
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return fSSLContext.getClientSessionContext();
        }

        @Override
        protected SSLParameters engineGetDefaultSSLParameters() {
            return fSSLContext.getDefaultSSLParameters();
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return fSSLContext.getServerSessionContext();
        }

        /**
         * Lazily built once; each later call returns the same cached factory.
         */
        @Override
        protected synchronized SSLServerSocketFactory engineGetServerSocketFactory() {
            if (fSSLServerSocketFactory == null) {
                fSSLServerSocketFactory = new TLSServerSocketFactory(fSSLContext);
            }
            return fSSLServerSocketFactory;
        }

        @Override
        protected synchronized SSLSocketFactory engineGetSocketFactory() {
            if (fSSLSocketFactory == null) {
                fSSLSocketFactory = new TLSSocketFactory(fSSLContext);
            }
            return fSSLSocketFactory;
        }

        @Override
        protected SSLParameters engineGetSupportedSSLParameters() {
            return fSSLContext.getSupportedSSLParameters();
        }

        @Override
        protected synchronized void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
            // Call init before asking for either factory, because each wrapper factory captures
            // the delegate's factory in its constructor.
            fSSLContext.init(km, tm, sr);
        }

        private Provider getProvider() {
            return fSSLContext.getProvider();
        }

        private String getProtocol() {
            return fSSLContext.getProtocol();
        }

        /**
         * Each create method delegates, then passes the new socket through restrictProtocols
         * before returning it.
         */
        private static final class TLSSocketFactory extends SSLSocketFactory {

            private final SSLSocketFactory fSSLSocketFactory;

            TLSSocketFactory(SSLContext sslContext) {
                // The delegate's factory is fetched once here and used for every later socket.
                fSSLSocketFactory = sslContext.getSocketFactory();
            }

            @Override
            public Socket createSocket() throws IOException {
                // Even an unconnected socket is restricted, so the settings are in place before
                // any connect and handshake.
                return restrictProtocols(fSSLSocketFactory.createSocket());
            }

            @Override
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
                // Layers TLS over an existing socket; autoClose is passed through unchanged.
                return restrictProtocols(fSSLSocketFactory.createSocket(socket, host, port, autoClose));
            }

            @Override
            public Socket createSocket(InetAddress addr, int port) throws IOException {
                return restrictProtocols(fSSLSocketFactory.createSocket(addr, port));
            }

            @Override
            public Socket createSocket(InetAddress addr1, int port1, InetAddress addr2, int port2) throws IOException {
                return restrictProtocols(fSSLSocketFactory.createSocket(addr1, port1, addr2, port2));
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException {
                return restrictProtocols(fSSLSocketFactory.createSocket(host, port));
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress addr, int localPort) throws IOException {
                return restrictProtocols(fSSLSocketFactory.createSocket(host, port, addr, localPort));
            }

            @Override
            public String[] getDefaultCipherSuites() {
                // Reports the delegate's lists unchanged; the GCM-first order is applied only to
                // the sockets themselves.
                return fSSLSocketFactory.getDefaultCipherSuites();
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return fSSLSocketFactory.getSupportedCipherSuites();
            }

            /**
             * Protocol is set first, then the suites enabled by the delegate are reordered; no
             * suite is added or removed, only moved.
             */
            private SSLSocket restrictProtocols(final Socket socket) {
                // Checked only when assertions are enabled; otherwise a non-SSL socket fails at
                // the cast with ClassCastException.
                assert socket instanceof SSLSocket : "An SSLSocketFactory has made a Socket that is not an SSLSocket";
                final SSLSocket sslSocket = (SSLSocket) socket;
                sslSocket.setEnabledProtocols(new String[] { TLSV1_2 });
                sslSocket.setEnabledCipherSuites(reorderEnabledCipherSuites(sslSocket.getEnabledCipherSuites()));
                return sslSocket;
            }
        }

        /**
         * Server-side counterpart: every created server socket is restricted in the same way
         * before being returned.
         */
        private static final class TLSServerSocketFactory extends SSLServerSocketFactory {

            private final SSLServerSocketFactory fSSLServerSocketFactory;

            TLSServerSocketFactory(SSLContext sslContext) {
                fSSLServerSocketFactory = sslContext.getServerSocketFactory();
            }

            @Override
            public ServerSocket createServerSocket() throws IOException {
                return restrictProtocols(fSSLServerSocketFactory.createServerSocket());
            }

            @Override
            public ServerSocket createServerSocket(int port) throws IOException {
                return restrictProtocols(fSSLServerSocketFactory.createServerSocket(port));
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) throws IOException {
                return restrictProtocols(fSSLServerSocketFactory.createServerSocket(port, backlog));
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress iface) throws IOException {
                return restrictProtocols(fSSLServerSocketFactory.createServerSocket(port, backlog, iface));
            }

            @Override
            public String[] getDefaultCipherSuites() {
                return fSSLServerSocketFactory.getDefaultCipherSuites();
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return fSSLServerSocketFactory.getSupportedCipherSuites();
            }

            /**
             * The enabled suites on a server socket are passed on to the sockets it accepts, so
             * accepted connections inherit this order.
             */
            private SSLServerSocket restrictProtocols(final ServerSocket serverSocket) {
                assert serverSocket instanceof SSLServerSocket : "An SSLServerSocketFactory has made a ServerSocket that is not an SSLServerSocket";
                final SSLServerSocket sslServerSocket = (SSLServerSocket) serverSocket;
                sslServerSocket.setEnabledProtocols(new String[] { TLSV1_2 });
                sslServerSocket.setEnabledCipherSuites(reorderEnabledCipherSuites(sslServerSocket.getEnabledCipherSuites()));
                return sslServerSocket;
            }
        }
    }

    /**
     * For engines not made by this context; mutates and returns the same engine, so a call can
     * wrap creation inline.
     */
    public static SSLEngine configureSSLEngine(final SSLEngine sslEngine) {
        sslEngine.setEnabledProtocols(new String[] { TLSV1_2 });
        sslEngine.setEnabledCipherSuites(reorderEnabledCipherSuites(sslEngine.getEnabledCipherSuites()));
        return sslEngine;
    }

    /**
     * Reorders cipher suites so that GCM cipher types come first.
     * @param cipherSuites The existing ordering of cipher suites
     * @return A reordering of cipher suites that will give preference to GCM ciphers.
     */
    private static String[] reorderEnabledCipherSuites(final String[] cipherSuites) {
        // Stable partition: for [A_CBC, B_GCM, C_CBC, D_GCM] the result is [B_GCM, D_GCM, A_CBC,
        // C_CBC], each group keeping its original relative order; an empty input gives an empty
        // array.
        return (String[]) ArrayUtils.addAll(
                Arrays.stream(cipherSuites).filter(s -> s.contains(GCM_CIPHER)).toArray(String[]::new),
                Arrays.stream(cipherSuites).filter(s -> !s.contains(GCM_CIPHER)).toArray(String[]::new));
    }

}
