/*
 * Wraps a SocketFactory so that every connection is made with a timeout. The four public overloads
 * turn their arguments into InetSocketAddress values and delegate to one private method. That
 * method asks the wrapped factory for an unconnected socket, binds it locally, connects it with
 * the timeout, and closes it if any step fails.
 */
package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.SocketFactory;

final class ConnectTimeoutSocketFactory extends SocketFactory {

    /** Wrapped factory. */
    private final SocketFactory fSocketFactory;
    /** Connection timeout in milliseconds. */
    private final int fConnectTimeout;

    /**
     * Wraps a socket factory with timeout on <code>Socket.connect</code> operation.
     * @param socketFactory Factory to wrap.
     * @param connectTimeout Maximum time a connection will wait.
     */
    ConnectTimeoutSocketFactory( SocketFactory socketFactory,
                                 int connectTimeout )
    {
        fSocketFactory = socketFactory;
        fConnectTimeout = connectTimeout;
    }

    public Socket createSocket( String hostName,
                                int port ) throws IOException
    {
        // A null local address lets Socket.bind choose any local address and a free port.
        return createSocket( new InetSocketAddress( hostName, port ), null );
    }

    public Socket createSocket( InetAddress address,
                                int port ) throws IOException
    {
        return createSocket( new InetSocketAddress( address, port ), null );
    }

    public Socket createSocket( String hostName,
                                int port,
                                InetAddress localAddress,
                                int localPort ) throws IOException
    {
        return createSocket( new InetSocketAddress( hostName, port ),
                             new InetSocketAddress( localAddress, localPort ) );
    }

    public Socket createSocket( InetAddress address,
                                int port,
                                InetAddress localAddress,
                                int localPort ) throws IOException
    {
        return createSocket( new InetSocketAddress( address, port ),
                             new InetSocketAddress( localAddress, localPort ) );
    }

    private Socket createSocket( SocketAddress remoteAddress,
                                 SocketAddress localAddress ) throws IOException
    {
        // The wrapped factory must support unconnected sockets. The base
        // SocketFactory.createSocket() throws SocketException.
        Socket result = fSocketFactory.createSocket();
        boolean connected = false;
        try {
            result.bind( localAddress );
            // Under Socket.connect, a timeout of 0 waits indefinitely, and a negative value throws
            // IllegalArgumentException, which also triggers the close below.
            result.connect( remoteAddress, fConnectTimeout );
            connected = true;
            return result;
        } finally {
            // The flag is set only after connect returns, so a failed bind or connect closes the
            // socket before the exception propagates.
            if ( !connected ) {
                try {
                    result.close();
                } catch ( IOException e ) {
                    // The original exception is the one to report.
                }
            }
        }
    }
}
