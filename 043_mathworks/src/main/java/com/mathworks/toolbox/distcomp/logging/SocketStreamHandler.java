package com.mathworks.toolbox.distcomp.logging;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.LogRecord;

 /**
 * A SocketStreamHandler that can send log records to a remote handler listening on a socket.
 * 
 * 
 */
public class SocketStreamHandler extends SafeStreamHandler
{
    private Socket fSocket;
    
    
    /**
     * Construct a SocketStreamHandler to log to a socket.
     * 
     * @param socket socket to which we log
     */
    public SocketStreamHandler( Socket socket ) throws IOException
    {
        fSocket = socket;
        // Output is buffered, so reallyPublish flushes after every record to send it promptly.
        setOutputStream( new BufferedOutputStream( fSocket.getOutputStream() ) );
    }

    /**
     * Construct a SocketStreamHandler to log to the supplied host and port.
     * 
     * @param host the host to connect to
     * @param port the port on which to connect
     */
    public SocketStreamHandler(String host, int port) throws IOException
    {
        // Connects immediately; a connection failure throws IOException from the constructor.
        this( new Socket( host, port ) );
    }
    
    /**
     * Construct a SocketStreamHandler to log to the supplied port on localhost.
     * 
     * @param port the port on which to connect
     */
    public SocketStreamHandler(int port) throws IOException
    {
        this( "localhost", port );
    }
    
    /**
     *  Publish a LogRecord.
     *  
     *  @param record the record to publish
     */
    public void reallyPublish( LogRecord record )
    {
        streamPublish( record );
        flush();
    }
    
    /**
     * Close this handler and underlying socket.
     *
     * @exception SecurityException if a security manager exists and if
     *             the caller does not have <code>LoggingPermission("control")</code>.
     */
    public void close() throws SecurityException
    {
        // The handler's own close runs before the socket is closed. A failure closing the socket
        // is printed, not thrown.
        super.close();
        
        try
        {
            fSocket.close();
        }
        catch (IOException e)
        {
            System.err.println( "Failed to close SocketStreamHandler socket" );
            
            e.printStackTrace( System.err );
        }
    }
}
