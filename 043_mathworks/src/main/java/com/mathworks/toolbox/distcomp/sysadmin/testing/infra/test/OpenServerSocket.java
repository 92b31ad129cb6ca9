package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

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

/**
 * Opens a server socket at fPort or the next free port within PORT_RANGE, then echoes each
 * received line back until the peer sends sEndOfTransmissionMsg.
 */
class OpenServerSocket extends RunnableTest implements CleanableTest {

	/**
	 * Timeout for accept() in ms. It limits how long the accept loop takes to see that
	 * fShouldAccept was cleared.
	 */
	private static final int SERVERSOCKET_TIMEOUT = 2000;
	/**
	 * Longest time in ms that cleanup() waits for the accept thread before interrupting it.
	 */
	private static final int THREAD_CLOSE_TIMEOUT = 1000;
	/**
	 * Number of ports tried. From 27350 the search covers 27350 to 27399.
	 */
	private static final int PORT_RANGE = 50;

	

	private Integer fPort = null;
	private Thread fAcceptThread = null;
	private ServerSocket fServerSocket = null;

	private AtomicBoolean fShouldAccept = null;

	/**
	 * A line equal to this, ignoring case, ends the connection and is not echoed.
	 */
	public static final String sEndOfTransmissionMsg = "/eot";

	public OpenServerSocket(Integer port) {
		this.fPort = port;
	}

	protected OpenServerSocketResult createResult() {
		return new OpenServerSocketResult();
	}

	protected synchronized void run() {
		OpenServerSocketResult result = createResult();
		// This must be set before anything in the try can throw, because cleanup() in the catch
		// block dereferences it.
		fShouldAccept = new AtomicBoolean(true);

		try {
			// The bound port can differ from fPort. If 27350 is busy, this may return a socket on
			// 27351.
			fServerSocket = createServerSocketFindPort(fPort, PORT_RANGE);
			int localPort = fServerSocket.getLocalPort();

			// fPort must be updated after this comparison and before isAccepting(), which connects
			// to fPort.
			if (! fPort.equals(localPort)) {
				result.addInfo("Opened server socket on port " + localPort + ".");
			}

			// update member variable
			fPort = localPort;
			result.setPort(fPort);

			// Create a seperate thread to listen for 
			// incoming connection requests. This thread reads messages over 
			// each connection and returns the message again to the sender.
			fAcceptThread = new Thread(new Runnable() {
				public void run() {
					acceptConnections();
				}
			});
			fAcceptThread.start();

			// wait a bit to see if the accept thread did not just die after a
			// few nanoseconds
			try {
				// Waits at most 100 ms. An interrupt only shortens the wait.
				fAcceptThread.join(100);
			} catch (InterruptedException e) {
			}

			if (! fAcceptThread.isAlive()) {
				result.addWarning("The ServerSocket does not seem to be alive.");
			}

			// check if we can connect to the server socket
			if (fServerSocket.isClosed() || ! isAccepting()) {
				result.addWarning("The ServerSocket does not seem to " + 
						"accept connections.");
			}

			// the server socket was created and is ready to accept connections
			// so we add ourselves to the cleanup manager
			getCommandSet().addTestToCleanupManager(this, getRunID());

			// The test succeeds even if warnings were added above.
			result.setSuccess();
		} catch (Exception e) {
			// if anything goes wrong we must clean up ourselves
			try {
				// A cleanup failure is swallowed so that the result reports the original exception
				// e.
				cleanup();
			} catch (CleanupFailureException cleanupFailExc) {
			}
			result.setFailure(e);
		} finally {
			setResult(result);
		}
	}

	/**
	 * Stops the thread (fAcceptThread) that accepts connections on the server
	 * socket (fServerSocket) and closes the server socket. The accepting
	 * thread is first told to stop (fShouldAccept.set(false)). Since it uses
	 * a timeout on ServerSocket.accept(), it should notice this soon. We wait
	 * at most THREAD_CLOSE_TIMEOUT for it to die and interrupt it if it is
	 * still alive. We do not wait for this thread indefinetly since the
	 * thread's death is not essential for further tests to continue. Finally
	 * the server socket is closed if it is still open.
	 */
	public void cleanup() throws CleanupFailureException {

		// declare to the accepting thread that we want it to stop
		fShouldAccept.set(false);

		if (fAcceptThread != null) {
			// Wait a bit for the thread to stop accepting on its own. It has
			// a timeout on SERVERSOCKET_TIMEOUT and so it should quite soon
			// report that it has closed the server socket.
			try {
				fAcceptThread.join(THREAD_CLOSE_TIMEOUT);
			} catch (InterruptedException e) {
			}
			
			if (fAcceptThread.isAlive()) {
				// the thread did not stop in time, so at least try to
				// interrupt it
				fAcceptThread.interrupt();
			}
		}

		// Null if binding never succeeded. Already closed if the accept thread's finally block
		// ran.
		if ((fServerSocket != null) && ! fServerSocket.isClosed()) {

			log("retry ... closing ServerSocket.");

			// close the server socket in any case
			try {
				fServerSocket.close();
			} catch (IOException e) {
				String message = "Failed to clean up " + this + " because " +
				e.getMessage();
				throw new CleanupFailureException(message, e);
			}
		}
	}

	/**
	 * Tries port through port + range - 1 and returns the first socket that binds. Throws
	 * IOException if none binds.
	 */
	private ServerSocket createServerSocketFindPort(int port, int range) throws IOException {
		ServerSocket ss = null;

		// increase port number until we find a port that is not 
		// being used within the given range
		int endPort = port + range;
		for (int i = port; i < endPort; i++) {
			try {                
				ss = createServerSocket(i);
			} catch (IOException e) {
				// this port is being used by another application,
				// try the next one.
				continue;
			}
			return ss;
		}

		String message = "Could not bind to any port between " + port + 
		                        " and " + (endPort - 1) + ". Most likely a firewall is blocking " + 
		                        "these ports, or they are in use by other applications.";
		throw new IOException(message);
	}

	/**
	 * Rethrows a bind failure as an IOException with a port-specific message and the original
	 * cause.
	 */
	private ServerSocket createServerSocket(int port) throws IOException {
		try {
			ServerSocket ss = getCommandSet().createServerSocket(port);
			log("created ServerSocket on port " + port + ".");
			return ss;
		} catch (IOException e) {
			// this port is being used by another application
			String message = "Could not bind to port " + port + ". " +
			                        "Another application may be using this port.";
			IOException ioe = new IOException(message);
			ioe.initCause(e);
			throw ioe;
		}           
	}

	/**
	 * Runs on fAcceptThread. It serves each connection on its own SocketHandler thread and closes
	 * the server socket on every exit path.
	 */
	private void acceptConnections() {
		Socket socket = null;

		try {
			// Without a timeout, accept() would block indefinitely and fShouldAccept would never
			// be checked again.
			fServerSocket.setSoTimeout(SERVERSOCKET_TIMEOUT);
		} catch (SocketException e) {
			warn("SocketException occurred (unable to setSoTimeout(" + 
					SERVERSOCKET_TIMEOUT + ")", e);
		} 

		try {
			do {
				if (! fShouldAccept.get()) {
					return;
				}	
				try {
					socket = fServerSocket.accept();
					if (socket != null) {
						// each accepted connection is served on its own thread
						(new SocketHandler(socket)).start();
					}
				} catch (SocketTimeoutException e) {
					warn("SocketTimeoutException occurred. " + 
					                        (fShouldAccept.get() ? "Retrying accept." : ""), e);
				}
			} while (socket != null);
			log("accepted socket was null. Does this ever happen???");
		} catch (SocketException e) {
			warn("SocketException: ", e);
		} catch (IOException e) {
			warn("IOException: ", e);
		} finally {
			// make sure we are closing the server socket when
			// this thread dies because of any error
			try {
				log("closing ServerSocket.");
				fServerSocket.close();
			} catch (IOException e) {
				warn("IOException: unable to close ServerSocket.", e);
			}
		}
	}

	/**
	 * We want to actually check if the ServerSocket is running and listening
	 * on the designated port. When something went wrong while creating it for
	 * example, it could be that the object is still consistent but will not
	 * accept connections.
	 */
	private boolean isAccepting() {
		try {
			// connect through the IPv4 loopback address directly
			InetAddress localhost = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }); 

			(new Socket(localhost, fPort)).close();

			return true;
		} catch (IOException e) {
			return false;
		}
	}	

	/**
	 * Created when incoming connections arrive at the
	 * ServerSocket. Reads messages from its socket and
	 * writes them back until the end of transmission
	 * message is received.
	 */
	private class SocketHandler extends Thread {
		private Socket fSocket = null;
		private BufferedReader fIn = null;
		private PrintWriter fOut = null;

		/**
		 * An IOException while opening the streams leaves the constructor and ends the accept loop
		 * in acceptConnections().
		 */
		public SocketHandler(Socket socket) throws IOException {
			fSocket = socket;
			fIn = new BufferedReader(new InputStreamReader(fSocket.getInputStream()));
			fOut = new PrintWriter(new OutputStreamWriter(fSocket.getOutputStream()));
		}

		public void run() {
			String message = null;
			boolean quit = false;

			try {
				while (! quit) {
					message = fIn.readLine();
					// the end of the stream was reached
					if (message == null) {
						// End of stream before the end marker is handled as an error.
						throw new IOException("Received null message.");
					}
					if (message.equalsIgnoreCase(sEndOfTransmissionMsg)) {
						quit = true;
					} else {
						log("received string '" + message + "'");
						sendMessage(fOut, message);
					}
				}
			} catch (Exception e) {
				// Best-effort report of the error to the peer before the streams are closed.
				if (isValidOutputSocket(fSocket)) {
					sendMessage(fOut, "OpenServerSocketTest threw an exception:  " + e.toString());
				}
				warn("Exception: ", e);
			} finally {
				try {
					fIn.close();
					fOut.close();
				} catch (IOException e) {
				}
			}
		}

		/**
		 * Sends the string back to the sender.
		 */
		private void sendMessage(PrintWriter out, String message) {
			out.println(message);
			out.flush();
			log("sending message '" + message + "' back.");
		}

		private boolean isValidOutputSocket(Socket socket) {
			if (socket != null && ! socket.isOutputShutdown()) {
				return true;
			} else {
				return false;
			}
		}
	}
}
