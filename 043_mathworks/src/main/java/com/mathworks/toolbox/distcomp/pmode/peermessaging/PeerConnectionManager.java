/*
 * Sets up the socket handshake between peer processes. The constructor binds a non-blocking server
 * channel to the first free port in a range and records its own address in an address book, which
 * registerAddress extends. activelyConnectTo looks a peer up there, connects in blocking mode,
 * sends a 12-byte bootstrap (magic number, process type code, extra info) and waits for a 4-byte
 * ACK. activelyAccept is the other side: it takes one pending connection, reads and checks the
 * bootstrap under a 10 second close timer, replies with an ACK and hands the channel to the caller
 * as an AcceptedSocket.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.IoConstants;
import com.mathworks.toolbox.distcomp.pmode.io.Selectable;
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
import java.util.Arrays;
import java.util.HashMap;

public final class PeerConnectionManager
    implements Selectable {

	/**
	 * Result of a successful accept: the now blocking channel plus the process and extra info
	 * decoded from the peer's bootstrap.
	 */
	public static final class AcceptedSocket {
		public final SocketChannel socketChannel;
		public final ProcessInstance processInstance;
		/**
		 * Third integer of the peer's bootstrap, as passed by the peer to activelyConnectTo.
		 */
		public final int extraInfo;
		
		private AcceptedSocket( SocketChannel aSocketChannel ,
								ProcessInstance aProcessInstance ,
								int anExtraInfo ) {
			socketChannel=aSocketChannel;
			processInstance=aProcessInstance;
			extraInfo=anExtraInfo;
		}
	}
	
    private ServerSocketChannel fServerSockChan;
    private ProcessInstance fProcess;
    private InetAddress fLocalHostAddress;
    /**
     * Address book used by activelyConnectTo; it always holds this process's own entry from the
     * constructor.
     */
    private HashMap<ProcessInstance , SocketAddress> fProc2Addr;

    /**
     * Runs delayed socket closes so that a stalled bootstrap read in activelyAccept is aborted.
     */
    private final com.mathworks.toolbox.distcomp.util.Timer fConnectionTimeoutHandler;
    
    /**
     * Three ints of 32 bits each: 3*32/8 = 12 bytes.
     */
    private static final int BYTES_FOR_BOOTSTRAP = 3*Integer.SIZE/Byte.SIZE;
    
    public PeerConnectionManager(   ProcessInstance proc, 
                                    int firstportnumber,
                                    int lastportnumber,
                                    int backlog)
                                		throws IOException {
        fProcess        = proc;
        
        fConnectionTimeoutHandler = new com.mathworks.toolbox.distcomp.util.Timer();
        
        fServerSockChan = ServerSocketChannel.open();
        // The three standard Socket performance preferences: connection time, latency and
        // bandwidth.
        int SOCK_PERF_PREFS[] = IoConstants.sSOCKET_PERFORMANCE_PREFS;
        fServerSockChan.socket().setPerformancePreferences(
        		SOCK_PERF_PREFS[0] , SOCK_PERF_PREFS[1] , SOCK_PERF_PREFS[2] );
        // Non-blocking mode makes accept() in activelyAccept return null when no connection is
        // pending instead of waiting.
        fServerSockChan.configureBlocking(false);
        try {
			// The resolved host address is what getAddress advertises, because the socket itself
			// is bound to the wildcard address.
			fLocalHostAddress = InetAddress.getLocalHost();
		} catch (UnknownHostException uhe) {
			PackageInfo.LOGGER.log(DistcompLevel.TWO, "Couldn't resolve local host!" , uhe);
			fLocalHostAddress = InetAddress.getByName("127.0.0.1");
        }
        
        // A null address binds to the wildcard address, so the port listens on all local
        // interfaces.
        InetAddress bindAddr  = null;
       	boolean    portBound = false;
       	int        port; 
       	// Tries each port in the inclusive range until one binds; e.g. with range 5000..5002 and
       	// 5000 taken, the first bind throws, 5001 binds and the loop stops. If lastportnumber is
       	// below firstportnumber no port is tried.
       	for (port=firstportnumber;
       		 !portBound && port <= lastportnumber;
       		 port++) {
       		try {
       			fServerSockChan.socket().bind(
       				new InetSocketAddress(bindAddr, port),
       				backlog);
       			portBound = true;
       		} catch (BindException be) {
       			/* Failed to bind to this port: try another */
       		}
       	}
       	if (!portBound) {
       		String rangeMessage;
       		if (firstportnumber == lastportnumber) {
       			rangeMessage = String.format("Failed to bind to port %d", firstportnumber);
       		} else {
       			rangeMessage = String.format("Failed to bind to any port from %d to %d",
       							firstportnumber, lastportnumber);
       		}
       		// The channel is closed before throwing so a failed constructor leaves no open server
       		// socket.
       		fServerSockChan.close();
       		throw new BindException(rangeMessage);
       	}
       	
        fProc2Addr      = new HashMap<ProcessInstance , SocketAddress>();
        // Must run after binding, since getAddress reads the bound port.
        fProc2Addr.put(fProcess , getAddress());
    }
    
    /**
     * Combines the local host address with the bound port, e.g. port 5001 gives host:5001, rather
     * than the wildcard address the socket reports.
     */
    public SocketAddress getAddress() {
        SocketAddress sockAddr = fServerSockChan.socket().getLocalSocketAddress();
        if (sockAddr instanceof InetSocketAddress) {
        	int sockPort = ((InetSocketAddress)sockAddr).getPort();
        	return new InetSocketAddress(fLocalHostAddress, sockPort);
        } else {
        	assert false : "Expected an InetSocketAddress";
        	return sockAddr;
        }
    }

    public void registerAddress( final ProcessInstance proc , 
                                    final SocketAddress addr ) {
        // A later call for the same process replaces the earlier address.
        fProc2Addr.put( proc , addr );
    }

    private void logBufferContents(final String punctuation , 
									final ByteBuffer bb ) {
    	// Logs the whole backing array, not only the bytes between position and limit.
    	final byte[] arr = bb.array();
    	
    	PackageInfo.LOGGER.log(   DistcompLevel.SIX , 
    	                        punctuation + " " + Arrays.toString(arr));
    }

    private void logBufferContents( final String punctuation , 
									final ByteBuffer[] bbs ) {
		int count = 0;
    	for( ByteBuffer bb : bbs ) {
    		logBufferContents( punctuation + ":" + count + " " , bb );
    		++count;
    	}
    }
    
    /*
     * Will continually try to read until end of stream (-1 returned by the channel's read())
     * or until the buffer has no space remaining.  Returns -1 on end of stream, otherwise
     * the number of bytes read.
     */
    private int iReadUntilBufferFull( 	final SocketChannel sc , 
    									final ByteBuffer bb )
                                    	throws IOException {
    	// In blocking mode each read returns at least one byte or -1, so the loop ends; e.g. a
    	// 12-byte buffer filled by reads of 5 and 7 returns 12 after two attempts.
    	int totalRead = 0;
    	int bytesToRead = bb.remaining();
    	
    	int attempts = 0;
    	while( totalRead < bytesToRead ) {
	    	if( attempts > 0 ) {
	            PackageInfo.LOGGER.log(    
                    DistcompLevel.FOUR , 
                    "Attempt " + (attempts+1) + " to read " + bytesToRead +
                    " (currently got: " + totalRead + ")");
	    	}
	    	int localRead = sc.read( bb );
	    	++attempts;
	    	if( -1 == localRead ) {
	            PackageInfo.LOGGER.log(    DistcompLevel.FOUR , 
	                                    "EOF read on " + sc);
	    		// Returns -1 even if some bytes were already read, so callers cannot tell a
	    		// partial read from an empty one.
	    		return -1;
	    	}
	        totalRead+=localRead;
    	}
    	
    	return totalRead;
    }
    
    private void iSendProcInfo( SocketChannel schan ,
    							int extraInfo )
    							throws IOException {
        final ByteBuffer bb = ByteBuffer.allocate( BYTES_FOR_BOOTSTRAP );
        // Magic number that starts the bootstrap information
        bb.putInt( 1174419120 );
        // Order must match iReadProcInfo: magic, type code, extra info.
        bb.putInt( fProcess.getProcessType().getProcessTypeCode() );
        bb.putInt( extraInfo );
        
        // Flip sets limit to the 12 bytes written and position to 0 so write sends them.
        bb.flip();
        schan.write( bb );
    }
    
    private Pair<ProcessInstance , Integer> iReadProcInfo( final SocketChannel sc )
                                                    		throws IOException {
        final ByteBuffer bb = ByteBuffer.allocate( BYTES_FOR_BOOTSTRAP );
        int totalRead = iReadUntilBufferFull(sc, bb);
        // A short read can only mean EOF here (-1), since otherwise the buffer is full; either way
        // the peer is rejected as an unknown service.
        if (totalRead != BYTES_FOR_BOOTSTRAP) {
        	PackageInfo.LOGGER.log( DistcompLevel.TWO ,
        			"Didn't read bootstrap info correctly - only read " + totalRead + " of " +
        			BYTES_FOR_BOOTSTRAP);
        	throw new UnknownServiceException();
        }
        PackageInfo.LOGGER.log( DistcompLevel.FOUR ,
            	"iReadProcInfo read " + totalRead + " of bootstrap information");
        
        bb.flip();
        int magic=bb.getInt();
        if (magic != 1174419120) {
        	PackageInfo.LOGGER.log( DistcompLevel.TWO ,
        			"Bootstrap info did not contain the correct MAGIC number. The first integer was " + magic + " not " + 1174419120);
        	throw new UnknownServiceException();
        }
        // The second and third ints read here are the type code and extra info that iSendProcInfo
        // wrote after the magic number.
        return  ProcessInstance.decodeProcessInstanceAsPeer( bb.getInt() , 
                                                                bb.getInt() );
    }
    
    private void iSendConnectionACK( final SocketChannel sc ,
    									final boolean success ) 
                                        throws IOException {
        final ByteBuffer bb = ByteBuffer.allocate( Integer.SIZE/Byte.SIZE );
        // 1 means accepted, 0 refused; iReceiveConnectionACK treats any positive value as
        // accepted.
        bb.putInt(  success ?
                        1 : 
                        0 );
        
        bb.flip();
        sc.write( bb );
    }
    
    /**
     * Returns true if the connection was accepted.
     */
    private boolean iReceiveConnectionACK( final SocketChannel sc)
                                                    		throws IOException {
        final ByteBuffer bb = ByteBuffer.allocate( Integer.SIZE/Byte.SIZE );
        int bRead = iReadUntilBufferFull( sc , bb );
        
        // A peer that closes without replying counts as a refusal rather than an error.
        if( -1 == bRead ) {
        	return false;
        }
        
        assert bRead == Integer.SIZE/Byte.SIZE :
                "Didn't read enough ACK information";
        
        bb.flip();
        return bb.getInt() > 0;
    }
    
    /*
     * This method connects to the requested peer, sends the bootstrap information and
     * waits for the peer's acknowledgement.  Returns null if the connection was refused.
     */
    public SocketChannel activelyConnectTo( ProcessInstance peer,
    										int extraInfo )
            throws IOException {

        SocketChannel schan = null;
        
        // With assertions off, an unknown peer falls through and returns null without opening a
        // socket.
        assert fProc2Addr.containsKey(peer) : "No address for: " + peer;
        
        if (fProc2Addr.containsKey(peer) == true) {
            schan = SocketChannel.open();
            try {
            int SOCK_PERF_PREFS[] = IoConstants.sSOCKET_PERFORMANCE_PREFS;
            schan.socket().setPerformancePreferences(
            		SOCK_PERF_PREFS[0] , SOCK_PERF_PREFS[1] , SOCK_PERF_PREFS[2] );
            // False keeps Nagle's algorithm enabled, batching small writes.
            schan.socket().setTcpNoDelay(false);
            // Blocking mode makes connect, the bootstrap write and the ACK read wait until done.
            schan.configureBlocking(true);
            schan.connect(fProc2Addr.get(peer));
            
            PackageInfo.LOGGER.log( DistcompLevel.FOUR ,
                "Did connect() : "+schan);

            iSendProcInfo( schan , extraInfo );
            
            if( iReceiveConnectionACK( schan ) ) {
            	return schan;
            } else {
            	// On refusal the channel is closed here, so a null result never leaves an open
            	// socket.
            	schan.close();
            	return null;
            }
            } catch( IOException ioe ) {
            	// Closing before rethrowing means the caller never owns the channel after a
            	// failure.
            	schan.close();
            	throw ioe;
            }
        }
        
        return null;
    }
    
    /**
     * Closes the socket channel in the thread of fConnectionTimeoutHandler.
     * Blocking reads on the channel will be aborted when the fConnectionTimeoutHandler
     * thread calls close().
     */
    private Runnable createSocketCloser( final SocketChannel schan ) {
    	// Exceptions from close are ignored because nothing on the timer thread can act on them.
    	return new Runnable() {
    		public void run() {
    			try {
                	schan.close();
    			} catch( IOException ioe ) {
    				
    			}
    		}
    	};
    }
    
    public AcceptedSocket activelyAccept() {
        try {
            // Returns null at once when no connection is pending, because the server channel is
            // non-blocking.
            SocketChannel peerChan = fServerSockChan.accept();
            if (peerChan != null) {
                PackageInfo.LOGGER.log( DistcompLevel.FOUR ,
                    "Did accept() : "+peerChan);
                try {
                	peerChan.socket().setTcpNoDelay(false);
                	// The accepted channel is switched to blocking so the bootstrap read waits for
                	// all 12 bytes.
                	peerChan.configureBlocking(true);
                	
                	com.mathworks.toolbox.distcomp.util.Timer.Item timeoutItem = 
                		fConnectionTimeoutHandler.addRunnable( 10000L , createSocketCloser( peerChan ) );
                	try {
                		Pair<ProcessInstance , Integer> remotePair = iReadProcInfo( peerChan );
                		
                		// The ACK is sent only after the magic number checked out; a bad bootstrap
                		// throws before reaching here, so the connecting side reads EOF and treats
                		// it as refused.
                		iSendConnectionACK( peerChan , true );

                		return new AcceptedSocket( peerChan , 
                								   remotePair.getFirst() ,
                								   remotePair.getSecond().intValue() );
                	} finally {
                		// Cancelling in finally stops the timer from closing a channel that is now
                		// handed to the caller, and also runs on failure.
                		timeoutItem.cancel();
                	}
                } catch( IOException ioe ) {
                	PackageInfo.LOGGER.log( DistcompLevel.FOUR , 
                	                        "Closing socket " + peerChan +
                							" because we caught an exception during bootstrap." ,
                							ioe );
                	peerChan.close();
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            PackageInfo.LOGGER.log( DistcompLevel.SIX ,
                "Caught while trying to accept on " + 
                fServerSockChan , e );
        }
        return null;
    }

    public void handleSelect( CommunicationGroup group)
                            	throws IOException {
        assert false : "No implementation of ConnectionManager.handleSelect";
    }
    
    public ProcessInstance getRemoteProcess() {
    	return null;
    }

    /**
     * Ignores IOException if it occurs.
     */
    public void close() {
    	// Closes only the listening channel; channels returned by activelyConnectTo and
    	// activelyAccept belong to their callers.
    	try {
    		fServerSockChan.close();
    	} catch( IOException ioe ) {
    		PackageInfo.LOGGER.log( DistcompLevel.FOUR ,
    								"IOException closing server socket channel" ,
    								ioe );
    	}
    }
    
    public void close( CommunicationGroup group )
	{
		assert false : "No implementation of ConnectionManager.close( CommunicationGroup )";
	}
	
	public String toString() {
		// Shows the number of address book entries, not the entries themselves.
		return "[ConnectionManager on: " + fProcess + " with ServerSocketChannel: " + fServerSockChan + " and address book [" + fProc2Addr.size() + "]";
	}
}
