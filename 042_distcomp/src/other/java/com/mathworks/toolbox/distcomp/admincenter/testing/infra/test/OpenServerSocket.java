package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.TimeOutConstants;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.CleanupFailureException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tests the permissions of the current host in terms of whether we can accept
 * connections in a ServerSocket. Will try a range a port numbers.
 * 
 */
class OpenServerSocket extends RunnableTest<OpenServerSocketResult> 
    implements CleanableTest {
    
    // Constants
    private static final int PORT_RANGE = 50;
    /**
     * ConnectToServerSocket sends this after its message. SocketHandler compares it ignoring case
     * and stops reading without echoing it.
     */
    static final String END_OF_TRANSMISSION = "/eot";

    // Fields
    private Integer fPort = null;
    private transient Thread fAcceptConnectionThread = null;
    private transient ServerSocket fServerSocket = null;
    /**
     * Created anew in each run before the try, so the cleanup call in run's catch block can set
     * it.
     */
    private AtomicBoolean fShouldShutdown = null;
    /**
     * Static so handler thread names stay unique across all instances of this test.
     */
    private static AtomicInteger fSocketHandlerCounter = new AtomicInteger(0);

    /**
     * Constructor. Stores the port to start from.
     * 
     * @param port
     *            the port number to be used for this test
     */
    public OpenServerSocket(Integer port) {
        super(TimeOutConstants.OPEN_SERVERSOCKET_TIMEOUT_MILLIS);
        fPort = port;
    }

    @Override
    protected OpenServerSocketResult createResult() {
        return new OpenServerSocketResult();
    }

    @Override
    protected synchronized void run() {
        
        log("Started the run of the OpenServerSocketTest");
        
        OpenServerSocketResult result = createResult();

        // Used to tell the acceptConnecitonThread
        // to start shutting down.
        fShouldShutdown = new AtomicBoolean(false);

        try {
            
            long tic = System.currentTimeMillis();
            // Tries fPort and the next ports up to PORT_RANGE. For example, 27350 tries 27350 to
            // 27399 and keeps the first that binds.
            fServerSocket = createServerSocketFindPort(fPort, PORT_RANGE);
            long toc = System.currentTimeMillis();
            long delta = toc - tic;
            
            log("It took " + delta + " milliseconds to create a server socket on port " + fServerSocket.getLocalPort());

            final int localPort = fServerSocket.getLocalPort();
            // Only when a fallback port was bound is this noted in the result.
            if (!fPort.equals(localPort)) {
                result.addInfo("Opened server socket on port " + localPort
                        + ".");
                log("Opened server socket on port " + localPort + " instead of port " + fPort + ".");
            }
            // From here fPort holds the bound port. isAccepting connects to it, and a later run
            // starts its search from it.
            fPort = localPort;
            result.setPort(fPort);

            fAcceptConnectionThread = new Thread(new Runnable() {
                public void run() {
                    acceptConnections();
                }
            });
            // Accepting runs on its own thread so run() can return with the server socket still
            // open until cleanup.
            fAcceptConnectionThread.start();

            // Try and join the AcceptConnectionThread to let it 
            // settle before doing anything...
            long timeCalledJoin = System.currentTimeMillis();
            try {
                if(fAcceptConnectionThread.isInterrupted()) {
                    log("The accept connection has been interrupted before calling join.");
                }
                // While the thread keeps accepting, this join only times out. If the thread ended
                // within the wait, it is reported just below.
                fAcceptConnectionThread.join(TimeOutConstants.OPEN_SERVERSOCKET_RUN_THREAD_WAIT_MILLIS);
            } catch (InterruptedException e) {
                long delta2 = System.currentTimeMillis() - timeCalledJoin;
                warn("Accept Connection thread has been interrupted after " + delta2 + " milliseconds due to ", e);
            }

            if (!fAcceptConnectionThread.isAlive()) {
                result.addWarning("The ServerSocket does not seem to be alive.");
                log("The ServerSocket does not seem to be alive.");
            }
            
            // isAccepting makes a real connection to 127.0.0.1. The accept thread takes it like
            // any client.
            if (fServerSocket.isClosed() || !isAccepting()) {
                result.addWarning("The ServerSocket does not seem to accept connections even from loopback.");
                log("The ServerSocket does not seem to accept connections even from loopback.");
            }
            // The test is handed to the cleanup manager only on success. On failure the catch
            // block cleans up at once.
            getCommandSet().addTestToCleanupManager(this, getRunID());
            result.setSuccess();
        } catch (Exception e) {
            warn("Run method threw an exception", e);
            try {
                // A cleanup failure is only logged, so the result keeps the exception that made
                // run fail.
                cleanup();
            } catch (CleanupFailureException e1) {
                warn("Cleanup in run method threw an exception", e1);
            }
            result.setFailure(e);
        } finally {
            setResult(result);
        }
    }
    
    public void cleanup() throws CleanupFailureException {
    	
    	log("In cleanup method of OpenServerSocketTest");
    	
    	// Set first so the accept loop and every SocketHandler leave at their next read or accept
    	// timeout.
    	fShouldShutdown.set(true);
    	
    	if(fAcceptConnectionThread != null) {
            try {
            	if(fAcceptConnectionThread.isInterrupted()) {
            		log("The accept connection thread has been interrupted in the cleanup before join.");
            	}
            	fAcceptConnectionThread.join(TimeOutConstants.OPEN_SERVERSOCKET_CLEANUP_THREAD_WAIT_MILLIS);
            } catch(InterruptedException e) {
                log("The accept connection thread has been interrupted in the cleanup.");
            }
            	
            if(fAcceptConnectionThread.isAlive()) {
            	log("In cleanup and interrupting the accept connection thread");
                // Closing the ServerSocket below makes a blocked accept() throw SocketException,
                // which also ends the thread.
                fAcceptConnectionThread.interrupt();
            }           	
    	}
    	    	
        // The accept thread closes the socket in its own finally block. This only covers the case
        // where it has not done so yet.
        if (fServerSocket != null && !fServerSocket.isClosed()) {
            log("retry ... closing ServerSocket.");
            try {
                fServerSocket.close();
            } catch (IOException e) {
                final String msg = "Failed to clean up " + this
                        + " because " + e.getMessage();
                throw new CleanupFailureException(msg, e);

            }
        }
		
	}

    /**
     * Utility method to attempt to repeatedly create a ServerSocket.
     * <p>
     * This tries to start a ServerSocket on the port specified. If this call
     * fails, then consecute incremental ports are tried, up until
     * {@code startPort+maxPortRange}.
     * 
     * @param startPort
     *            port to start trying to create a ServerSocket
     * @param maxPortRange
     *            maximum port number range to try.
     * @return Server socket listening on a port
     * @throws IOException
     *             If no port in the range tried could be used.
     */
    private ServerSocket createServerSocketFindPort(int startPort,
            int maxPortRange) throws IOException {

        // endPort is exclusive. For startPort 1000 and range 50, ports 1000 to 1049 are tried, and
        // the message reports 1049.
        final int endPort = startPort + maxPortRange;
        ServerSocket serverSocket = null;

        // A range of zero or less tries no port and throws at once.
        for (int port = startPort; port < endPort; port++) {
            try {
                serverSocket = createServerSocket(port);
                return serverSocket;
            } catch (IOException e) {
                // Swallow this, and keep looking...
            }
        }
        final String msg = //
        "Could not bind to any port between " + startPort + " and "
                + (endPort - 1) + ". " + "Most likely a firewall is blocking "
                + "these ports, or they are in use by other applications.";

        throw new IOException(msg);

    }

    /**
     * Utility method that gets a ServerSocket object off of the commandSet. If
     * we could not get a ServerSocket it follows the exception, adds a message
     * and rethrows.
     * 
     * @param port
     *            Port to try and listen on
     * @return ServerSocket with the specified port
     * @throws IOException
     *             If ServerSocket could not be acquired
     */
    private ServerSocket createServerSocket(int port) throws IOException {

        ServerSocket serverSocket;
        try {
            serverSocket = getCommandSet().createServerSocket(port);
            log("created ServerSocket on port " + port + ".");
            return serverSocket;
        } catch (IOException ioe) {
            final String msg = //
            "Could not bind to port " + port + ". "
                    + "Another application may be using this port.";
            final IOException ioe2 = new IOException(msg);
            // Keeps the original bind exception as the cause behind the friendlier message.
            ioe2.initCause(ioe);
            throw ioe2;
        }
    }

    /**
     * Accepts client sockets, starting a SocketHandler for each client that
     * connects, until shutdown is requested.
     */
    private void acceptConnections() {

        Socket clientSocket = null;

        try {
            // The accept timeout lets the loop recheck fShouldShutdown. The SocketTimeoutException
            // is caught inside the loop.
            fServerSocket.setSoTimeout(TimeOutConstants.OPEN_SERVERSOCKET_SERVERSOCKET_TIMEOUT_MILLIS);
            while (!fShouldShutdown.get()) {
                try {
                	long tic = System.currentTimeMillis();
                	log("Waiting for accepting a connection in acceptConnectionThread");
                    clientSocket = fServerSocket.accept();
                    long toc = System.currentTimeMillis();
                    long delta = toc - tic;
                    log("Done accepting a connection after " + delta + " milliseconds in acceptConnectionThread.");
                    try {
                        // Each client gets its own thread, so accepting continues while it echoes.
                        SocketHandler socketHandler = new SocketHandler(
                                clientSocket);
                        socketHandler.setName("SocketHandlerThread"
                                + fSocketHandlerCounter.getAndIncrement());
                        socketHandler.start();
                    } catch (IOException e) {
                        // The client socket is closed when its handler cannot be set up. The
                        // rethrow then ends the whole accept loop, not just this client.
                        try {
                            if (clientSocket != null)
                                clientSocket.close();
                        } catch (IOException e1) {
                            warn("IOException: unable to close Socket.", e1);
                        }
                        throw e;
                    }       
                } catch(SocketTimeoutException ste) {
                	log("The server socket has reached it's timeout in accept connection thread");
                }
            }
        } catch (SocketException e) {
            // fServerSocket has been closed
            warn("SocketException: ", e);
        } catch (IOException e) {
            warn("IOException: ", e);
        } finally {
            try {
                // Runs on every exit, so after this thread ends isClosed() is true.
                fServerSocket.close();
                log("The accept connection thread has closed the server socket.");
            } catch (IOException e) {
                warn("IOException: unable to close ServerSocket.", e);
            }
        }
    }

    /**
     * Utility method to check if the ServerSocket was accepting connections
     * from the local host.
     * 
     * @return True: ServerSocket is accepting connections from local host
     *         False: ServerSocket is not accepting or can't be checked
     */
    private boolean isAccepting() {
        try {
            // Probes the loopback address only, not the hostname, and closes the connection at
            // once.
            InetAddress address = InetAddress
                    .getByAddress(new byte[] { 127, 0, 0, 1 });
            Socket socket = new Socket(address, fPort);
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Simple class that holds the BufferedReader, PrintWriter and Socket for
     * easier reading and writing of data. As a thread it sends
     * the data back to the client
     */
    private class SocketHandler extends Thread {

        private Socket fSocket = null;
        private BufferedReader fIn = null;
        private PrintWriter fOut = null;

        /**
         * Sets the socket timeout and opens the socket's streams.
         */
        public SocketHandler(Socket socket) throws IOException {
            fSocket = socket;
            try {
                // The read timeout lets run() recheck fShouldShutdown between lines.
                fSocket
                        .setSoTimeout(TimeOutConstants.OPEN_SERVERSOCKET_CLIENTSOCKET_TIMEOUT_MILLIS);
                fIn = new BufferedReader(new InputStreamReader(fSocket
                        .getInputStream()));
                fOut = new PrintWriter(new OutputStreamWriter(fSocket
                        .getOutputStream()));
            } catch (IOException e) {
                closeAll();
                throw e;
            }
        }

        /**
         * Loops until one of the following conditions occurs: A message is
         * received with value the END_OF_TRANSMISSION, or the
         * OpenServerSocketTest is shutting down.
         */
        public void run() {
            boolean shouldLoop = true;
            try {

                // Ends on the end marker, on shutdown, or on any exception.
                while (shouldLoop && !fShouldShutdown.get()) {

                    String message = null;

                    try {
                        message = fIn.readLine();
                    } catch (SocketTimeoutException e) {

                        // check for shutdown
                        continue;
                    }

                    // Null means the client closed its side. It is treated as an error so the
                    // handler ends through the catch, as with the isAccepting probe.
                    if (message == null) {
                        throw new IOException(this.getName()
                                + " :Received null message.");
                    } else if (message.equalsIgnoreCase(END_OF_TRANSMISSION)) {
                        shouldLoop = false;
                    } else {
                        log(this.getName() + " :received string '"
                                + message + "'");
                        sendMessage(fOut, message);
                    }
                }
            } catch (Exception e) {
                // Tries to tell the client about the exception before the streams are closed.
                if (isValidOutputSocket(fSocket)) {
                    sendMessage(fOut, "OpenServerSocketTest "
                            +"threw an exception:  "
                            + e.toString());
                }
                warn("Exception: ", e);
            } finally {
                closeAll();
            }
        }

        /**
         * Closes both streams and the socket. This method attempts to close all
         * of the streams and sockets it is aware of. Handles the exceptions by
         * logging them
         */
        private void closeAll() {
            try {
                fIn.close();
            } catch (IOException e) {
                warn(this.getName() + " :unable to close input stream.", e);
            }
            fOut.close();
            try {
                fSocket.close();
            } catch (IOException e) {
                warn(this.getName() + " :unable to close socket.", e);
            }
            log("Close all completed in the SocketHandler");
            
        }

        /**
         * Utility method to send a message to the PrintWriter passed in.
         */
        private void sendMessage(PrintWriter out, String message) {

            out.println(message);
            // Needed because the PrintWriter buffers. Without it the client would never see the
            // echo.
            out.flush();
            log(this.getName() + " :sending message '"
                    + message + "' back.");

        }

        /**
         * Utility method to check that a socket is neither null nor has its
         * output shut down.
         */
        private boolean isValidOutputSocket(Socket socket) {
            boolean isValid = true;
            if (socket == null || socket.isOutputShutdown()) {
                isValid = false;
            }
            return isValid;
        }

    }

}
