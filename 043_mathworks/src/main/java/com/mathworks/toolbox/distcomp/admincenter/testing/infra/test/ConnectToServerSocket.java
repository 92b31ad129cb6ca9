/*
 * Checks that a client can open a socket to a host and port and get a line echoed back. run first
 * retries socket creation through the command set until a deadline, then wraps the socket in
 * SocketHandler, which sets a read timeout and opens a reader and a writer. sendToServer writes
 * the test message and an /eot line, then waits for the reply while watching for thread
 * interruption. The result is a failure only when an exception escapes, and in every case the
 * socket is closed and the result is recorded.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.TimeOutConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Test the ability of the client to connect to a server socket on the given
 * host, port; and the ability of the server to echo back the message
 * sendMessage it's given and for the client to get this water mark echoed back
 * to it.
 * 
 */
class ConnectToServerSocket extends RunnableTest<ConnectToServerSocketResult> {
	
	private class SocketHandler {
		private Socket fSocket = null;
		
		private BufferedReader fIn = null;

		private PrintWriter fOut = null;

		public SocketHandler(Socket socket) throws IOException {
			fSocket = socket;
			try {
				// The read timeout makes readLine in sendToServer wake up periodically, so the
				// interruption check in its loop gets a chance to run.
				fSocket.setSoTimeout(TimeOutConstants.CONNECT_TO_SERVERSOCKET_TEST_CLIENTSOCKET_TIMEOUT_MILLIS);
				fIn = new BufferedReader(new InputStreamReader(fSocket.getInputStream()));
				fOut = new PrintWriter(new OutputStreamWriter(fSocket.getOutputStream()));
			} catch (IOException ex) {
				// If a stream cannot be opened, whatever was already opened is closed along with
				// the socket before the error is passed on, because the caller never gets a
				// handler it could close.
				closeAll();
				throw ex;
			}
		}

        public String sendToServer(String sendMessage) throws IOException {
            log("Connecting to " + fHostname + " on port " + fPort);
            sendMessage(fOut, sendMessage);
            sendMessage(fOut, "/eot");
            Thread currentThread = Thread.currentThread();
            // Loops only to retry after read timeouts. The first line read is returned, or null at
            // end of stream, and null is also returned once the thread is interrupted.
            while (!currentThread.isInterrupted()) {
                try {
                    String receivedMessage = fIn.readLine();
                    return receivedMessage;
                } catch (SocketTimeoutException ex) {
                    // This is ok, our current thread might have been
                    // interrupted, so check in the while loop.
                } catch (IOException e) {
                    warn("failed to receive messages from server.", e);
                    throw e;
                }
            }
            return null;
        }

		private void closeAll() {
			if (fIn != null) {
				try {
					fIn.close();
				} catch (IOException e) {
					warn("unable to close input stream.", e);
				}
			}
			if (fOut != null) {
				fOut.close();
			}
			try {
				fSocket.close();
			} catch (IOException e) {
				warn("unable to close socket.", e);
			}			
		}
		
        private void sendMessage(PrintWriter out, String message) {
            out.println(message);
            out.flush();
            log("sending message '" + message + "' back.");
        }
	}

	private String fHostname = null;

	private Integer fPort = null;

	public ConnectToServerSocket(String hostname, Integer port) {
		super(TimeOutConstants.CONNECT_TO_SERVERSOCKET_TEST_TIMEOUT_MILLIS);
		fHostname = hostname;
		fPort = port;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mathworks.toolbox.distcomp.admincenter.testing.infra.test.RunnableTest
	 * #createResult()
	 */
	@Override
	protected ConnectToServerSocketResult createResult() {
		return new ConnectToServerSocketResult();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mathworks.toolbox.distcomp.admincenter.testing.infra.test.RunnableTest
	 * #run()
	 */
	@Override
	protected void run() {
		ConnectToServerSocketResult result = createResult();
		Socket socket = null;
		try {
			socket = getSocketTryManyTimes(fHostname, fPort,
					TimeOutConstants.CONNECT_TO_SERVERSOCKET_TEST_MAX_TIME_MILLIS,
					TimeOutConstants.CONNECT_TO_SERVERSOCKET_TEST_SLEEP_TIME_MILLIS);

			final SocketHandler handler = new SocketHandler(socket);
			final String SENDTEST_MESSAGE = "Test message from ConnectTest";
			String receivedMessageBody = handler.sendToServer(SENDTEST_MESSAGE);

			// A null or changed reply does not fail the test; it is recorded as info and success
			// is still set.
			if ((receivedMessageBody == null)
					|| (!receivedMessageBody.equals(SENDTEST_MESSAGE))) {
				result
						.addInfo("sendMessage (" + SENDTEST_MESSAGE + ") was changed to "
								+ receivedMessageBody);
			}
			result.setSuccess();
		} catch (Exception e) {
			result.setFailure(e);
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ex) {
					result.addInfo("Unable to close socket.");
				}
			}
			setResult(result);
		}
	}

	private Socket getSocketTryManyTimes(String host, Integer port,
			int maxTimeMillis, int sleepTimeBetweenTriesMillis) throws IOException {
		Socket socket = null;
		// Example: with a 5000 ms maximum and a 1000 ms sleep, and each attempt failing at once,
		// tries run at about 0, 1000, 2000, 3000 and 4000 ms. The deadline check then fails and
		// the method throws 'could not get socket'.
		long endTimeMillis = System.currentTimeMillis() + maxTimeMillis;
		while (System.currentTimeMillis() < endTimeMillis) {
			try {
				socket = getCommandSet().createSocket(host, port);
				return socket;
			} catch (IOException e) {
				try {
					Thread.sleep(sleepTimeBetweenTriesMillis);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag before giving up so callers further up can still
					// see the interruption.
					Thread.currentThread().interrupt();
					throw new IOException("interrupted while trying to get socket");
				}
			}
		}
		throw new IOException("could not get socket");
	}
}
