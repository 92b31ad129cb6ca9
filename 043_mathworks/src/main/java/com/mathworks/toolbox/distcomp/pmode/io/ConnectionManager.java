package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.Timer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;

/**
 * Attempts to connect to or from remote hosts on demand.
 */
public final class ConnectionManager implements Selectable {

    // ========================
    // Data
    // ========================

    /** My local socket server */
    private ServerSocketChannel fServerSockChan;

    /** MY ProcessInstance */
    private ProcessInstance fProcess;

    /** Hostname for me */
    private InetAddress fLocalHostAddress;

    /** Mapping between ProcInst and SocketAddress */
    private HashMap< ProcessInstance, SocketAddress > fProc2Addr;

    /** Shared timeout for connections whose bootstrap handshake takes too long */
    private final Timer fConnectionTimeoutHandler;
    
    /** Structure to hold all the important bits of an accepted socket during bootstrap */
    public static final class AcceptedSocket {
        public final SocketChannel socketChannel;
        public final ProcessInstance processInstance;
        public final int extraInfo;

        private AcceptedSocket( SocketChannel socketChannel,
                                ProcessInstance processInstance,
                                int extraInfo ) {
            this.socketChannel   = socketChannel;
            this.processInstance = processInstance;
            this.extraInfo = extraInfo;
        }
    }
    
    
    // ****************************************************************** //
    // Methods
    // ****************************************************************** //

    /**
     * General constructor shared by the Lab and Client forms.
     * @param procInst
     * @param minPort
     * @param maxPort
     * @param backlogSize
     */
    private ConnectionManager( ProcessInstance procInst, int minPort, int maxPort, int backlogSize ) throws IOException {
        fProcess = procInst;
        fConnectionTimeoutHandler = new Timer();
        fServerSockChan = ServerSocketChannel.open();
        final int[] prefs = IoConstants.sSOCKET_PERFORMANCE_PREFS;
        fServerSockChan.socket().setPerformancePreferences( prefs[0], prefs[1], prefs[2] );
        fServerSockChan.configureBlocking( false );
        try {
            fLocalHostAddress = InetAddress.getLocalHost();
        } catch( UnknownHostException uhe ) {
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "Couldn't resolve local host!", uhe );
            fLocalHostAddress = InetAddress.getByName( "127.0.0.1" );
        }
        
        // Find open port
        final InetAddress ALL_INTERFACES = null;
        int currentPort = minPort;
        boolean bound = false;
        while( !bound && currentPort <= maxPort ) {
            try {
                fServerSockChan.socket().bind( new InetSocketAddress( ALL_INTERFACES, currentPort ), backlogSize );
                bound = true;
            } catch( BindException be ) {
                // Failed to bind for some reason - move to next port
                ++currentPort;
            }
        }
        // If we're still not bound throw an exception
        if( !bound ) {
            fServerSockChan.close();
            String s;
            if( minPort == maxPort ) {
                s = String.format( "Failed to bind to port %d", minPort );
            } else {
                s = String.format( "Failed to bind to any port from %d to %d", minPort, maxPort );
            }
            throw new BindException( s );
        }
        
        // Create Lookup table and add self
        fProc2Addr = new HashMap<ProcessInstance, SocketAddress>();
        fProc2Addr.put( fProcess, getAddress() );
    }

    /**
     * Yield address for this process.
     * @return
     */
    public SocketAddress getAddress() {
        SocketAddress addr = fServerSockChan.socket().getLocalSocketAddress();
        if( addr instanceof InetSocketAddress ) {
            // Replace with locally-determined host address
            int port   = ((InetSocketAddress)addr).getPort();
            addr = new InetSocketAddress( fLocalHostAddress, port );
        } else {
            assert false : "Expected an InetSocketAddress";
        }
        return addr;
    }

    /**
     * Register remote address for lookup.
     * @param procInst
     * @param addr
     */
    public void registerAddress( ProcessInstance procInst, SocketAddress addr ) {
        fProc2Addr.put( procInst, addr );
    }

    /**
     * Add all lab addresses to the table off the bat.
     * @param addrs
     */
    public void registerAllLabAddresses( SocketAddress[] addrs ) {
        for( int lab = 0; lab < addrs.length; lab++ ) {
            ProcessInstance sInst = ProcessInstance.getLabInstance( lab + 1 );
            if( !fProc2Addr.containsKey( sInst ) ) {
                // Set it
                fProc2Addr.put( sInst, addrs[ lab ] );
            }
        }
    }

    /**
     * Add a single lab address to the table off the bat.
     * @param addr
     */
    public void registerAllLabAddresses( SocketAddress addr ) {
        registerAllLabAddresses( new SocketAddress[] { addr } );
    }

    /**
     * Add the client address, if necessary.
     * @param addr
     * @return
     */
    public ProcessInstance registerClientAddress( SocketAddress addr ) {
        ProcessInstance clientInstance = ProcessInstance.getClientInstance();
        String clientHostnameOverride = System.getenv( "MDCE_OVERRIDE_CLIENT_HOST" );
        
        if( clientHostnameOverride != null && clientHostnameOverride.length() > 0 && addr instanceof InetSocketAddress ) {
            // Use a string environment variable to override the client hostname
            InetSocketAddress isa = (InetSocketAddress)addr;
            PackageInfo.LOGGER.log( DistcompLevel.THREE, "Using overriding client hostname: " + clientHostnameOverride + " to override " + isa );
            addr = new InetSocketAddress( clientHostnameOverride, isa.getPort() );
            fProc2Addr.put( clientInstance, addr );
        } else {
            fProc2Addr.put( clientInstance, addr );
        }
        return clientInstance;
    }

    /**
     * Utility to fill up a buffer from the SocketChannel.
     * @param chan
     * @param buf - must be in *read* mode for iterative writing, e.g. <code>clear()</code> called
     * @return number of bytes read, or -1 on EOF
     * @throws IOException
     */
    private int iReadUntilBufferFull( SocketChannel chan, ByteBuffer buf ) throws IOException {
        int capacity = buf.remaining();
        int totalTransferred = 0;
        int amtRead;
        int attempts = 0;
        while( totalTransferred < capacity ) {
            if( attempts > 0 ) {
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Attempt " + (attempts+1) + " to read " + capacity + " (currently got: " + totalTransferred + ")" );
            }
            amtRead = chan.read( buf );
            totalTransferred += amtRead;
            attempts++;
            if( amtRead == -1 ) {
                // EOF
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "EOF read on " + chan );
                return -1;
            }
        }
        return totalTransferred;
    }

    /**
     * Pipe information about this process across the wire.
     * @param chan
     * @param inboundDsSize
     */
    private void iSendProcInfo( SocketChannel chan, int inboundDsSize ) throws IOException {
        int requiredSize = 16;
        ByteBuffer buf = ByteBuffer.allocate( requiredSize );
        buf.putInt( IoConstants.sMAGIC_COMM_BOOTSTRAP_NUMBER );
        buf.putInt( fProcess.getProcessType() == ProcessInstance.ProcessType.CLIENT ? 1 : 0 );
        buf.putInt( fProcess.getLabIndex() );
        buf.putInt( inboundDsSize );

        buf.flip();
        chan.write( buf );

     }

    /**
     * Response information about this process across the wire.  Holds information about
     * the ProcessInstance and the size of the inbound data structure.
     * @param chan
     * @return
     * @throws IOException
     */
    private Pair< ProcessInstance, Integer > iReadProcInfo( SocketChannel chan ) throws IOException {
        int requiredSize = 16;
        ByteBuffer buf = ByteBuffer.allocate( requiredSize );
        int success = iReadUntilBufferFull( chan, buf );
        if( success != requiredSize ) {
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "Didn't read bootstrap info correctly - only read " + success + " of " + requiredSize );
            throw new UnknownServiceException();
        }
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "iReadProcInfo read " + success + " of bootstrap information" );
        buf.flip();
        int magic = buf.getInt();
        if( magic != IoConstants.sMAGIC_COMM_BOOTSTRAP_NUMBER ) {
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "Bootstrap info did not contain the correct MAGIC number. The first integer was " + magic + " not " + IoConstants.sMAGIC_COMM_BOOTSTRAP_NUMBER );
            throw new UnknownServiceException();
        }
        int procTypeInt = buf.getInt(); // Type follows the magic number
        int labIdx = buf.getInt();      // ignored for the client
        int inboundDsSize = buf.getInt();  // Size of DS
        ProcessInstance procInst = (procTypeInt > 0) ? ProcessInstance.getClientInstance() : ProcessInstance.getLabInstance( labIdx );

        return new Pair< ProcessInstance, Integer >( procInst, inboundDsSize );
     }

    /**
     * Write a standardized acknowledgement across the wire.
     * @param chan
     * @param success
     * @throws IOException
     */
    private void iSendConnectionACK( SocketChannel chan, boolean success ) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate( IoConstants.sBYTES_FOR_CONN_ACK );
        buf.putInt( success ? 1 : 0 );

        buf.flip();
        chan.write( buf );
     }

    /**
     * Read a standardized acknowledgement across the wire.
     * @param chan
     * @return
     * @throws IOException
     */
    private boolean iReceiveConnectionACK( SocketChannel chan ) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate( IoConstants.sBYTES_FOR_CONN_ACK );
        int success = iReadUntilBufferFull( chan, buf );
        // EOF => rejection
        if( success == -1 ) {
            return false;
        }
        assert  success == IoConstants.sBYTES_FOR_CONN_ACK : "Didn't read enough ACK information";
        buf.flip();
        int ack = buf.getInt();

        return ack > 0;
     }

    /**
     * Attempt to connect in an unfriendly fashion - don't check select/connectable/etc.
     * @param peerInst
     * @param inboundDsSize
     * @return
     */
    public SocketChannel activelyConnectTo( ProcessInstance peerInst, int inboundDsSize ) throws IOException {
        if( fProc2Addr.containsKey( peerInst ) == false ) {
            // Oops - didn't know about it
            assert false : "No address for: " + peerInst;
            return null;
        } else {
            SocketChannel chan = SocketChannel.open();
            final int[] prefs = IoConstants.sSOCKET_PERFORMANCE_PREFS;
            chan.socket().setPerformancePreferences( prefs[0], prefs[1], prefs[2] );
            chan.socket().setTcpNoDelay( IoConstants.sTCP_NODELAY );
            chan.configureBlocking( true );
            boolean result;
            try {
                chan.connect( fProc2Addr.get( peerInst ) );
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Did connect() : " + chan );

                // Say hello, and wait for results
                iSendProcInfo( chan, inboundDsSize );
                result = iReceiveConnectionACK( chan );
            } catch( IOException ioe ) {
                chan.close();
                throw ioe;
            }
            if( result == false ) {
                // Must have been bad or EOF
                chan.close();
                chan = null;
           }

            return chan;
        }
    }
    
    /**
     * Ensure we kill a socket which takes too long too repond to the bootstrap handshake.
     * 
     * @param chan
     * @return Runnable that can be passed to a {@link Timer}.
     */
    private Runnable createSocketCloser( final SocketChannel chan ) {
        return new Runnable() {
            public void run() {
                try {
                    chan.close();
                } catch( IOException ioe ) {
                    // Ignore - the channel is being discarded anyway
                }
            }
        };
    }

    /**
     * Attempt to accept as a server -
     * @return
     */
    public AcceptedSocket activelyAccept() {

        SocketChannel chan;
        try {
            chan = fServerSockChan.accept();
            if( chan == null ) {
                return null;
            }
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Did accept() : " + chan );
            
            try {
                chan.socket().setTcpNoDelay( IoConstants.sTCP_NODELAY );
                chan.configureBlocking( true );
                // Monitor for bootstrap - reading what the other side is saying
                Timer.Item bootstrapTimeoutCanceller = fConnectionTimeoutHandler.addRunnable(
                    IoConstants.sTIMEOUT_FOR_COMM_BOOTSTRAP_MILLIS, createSocketCloser( chan ) );
                try {
                    Pair< ProcessInstance, Integer > procInstNSize = iReadProcInfo( chan );

                    iSendConnectionACK( chan, true );
                    return new AcceptedSocket( chan, procInstNSize.getFirst(), procInstNSize.getSecond() );
                } finally { 
                    // Cancel the timeout task
                    bootstrapTimeoutCanceller.cancel();
                }
            } catch( Exception ioe ) {
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Closing socket " + chan + " because we caught an exception during bootstrap.", ioe );
           		// Might be an exception because we didn't know this guy or couldn't read
                chan.close();
            }
        } catch( Throwable t ) {
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "Failed to accept a connection", t );
            return null;
        }
        return null;
    }

    /**
     * Construct for a Lab
     * @param labIndex
     * @param portValue
     * @param backlogSize
     */
    public static ConnectionManager buildLabConnManager( int labIndex, int portValue, int backlogSize ) throws IOException {
        return new ConnectionManager( ProcessInstance.getLabInstance( labIndex ), portValue, portValue, backlogSize );
    }

    /**
     * Construct for a Lab - with a sequential range of ports to search for a free binding
     * @param labIndex
     * @param minPort
     * @param maxPort
     * @param backlogSize
     */
    public static ConnectionManager buildLabConnManager( int labIndex, int minPort, int maxPort, int backlogSize ) throws IOException {
        return new ConnectionManager( ProcessInstance.getLabInstance( labIndex ), minPort, maxPort, backlogSize );
    }

    /**
     * Construct for a client.
     * @param portValue
     * @param backlogSize
     */
    public static ConnectionManager buildClientConnManager( int portValue, int backlogSize ) throws IOException {
        return new ConnectionManager( ProcessInstance.getClientInstance(), portValue, portValue, backlogSize );
    }

    /**
     * Construct for a client - with a sequential range of ports to search for a free binding
     * @param minPort
     * @param maxPort
     * @param backlogSize
     */
    public static ConnectionManager buildClientConnManager( int minPort, int maxPort, int backlogSize ) throws IOException {
        return new ConnectionManager( ProcessInstance.getClientInstance(), minPort, maxPort, backlogSize );
    }

    // ****************************************************************** //
    // Selectable implementation
    // ****************************************************************** //

    /**
     * {@inheritDoc}
     */
    public void registerWithCommGroup( CommunicationGroup comms ) throws IOException {
        fServerSockChan.configureBlocking( false );
    }

    /**
     * Unimplemented - always triggers assert.
     * @param comms
     */
    public void handleSelect(CommunicationGroup comms) throws IOException {
        assert false : "No implementation of ConnectionManager.handleSelect";
    }

    /**
     * A ConnectionManager has no remote process - always returns null.
     */
    public ProcessInstance getRemoteProcess() {
        return null;
    }


    /**
     * Closes the server socket channel
     */
    public void close() {
        try {
            fServerSockChan.close();
        } catch( IOException ioe ) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "IOException closing server socket channel", ioe );
        }
    }
    
    /**
     * Unimplemented - always triggers assert.
     * @param comms
     */
    public void close(CommunicationGroup comms) {
        assert false : "No implementation of ConnectionManager.close( CommunicationGroup )";
    }

    // ******************************************************************************** //
    // utils
    // ******************************************************************************** //

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "[ConnectionManager on: " + fProcess +
                                " with ServerSocketChannel: " + fServerSockChan +
                                " and address book [" + fProc2Addr.size() + "]";
    }

}
