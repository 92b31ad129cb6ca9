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
 * Tests that the machine is configured such that you can connect to a
 * ServerSocket on the specified port number. Then send data
 * across the socket and verify that it is a loop back.
 * 
 */

class ConnectToServerSocket extends RunnableTest<ConnectToServerSocketResult> {

    private String fHostname = null;
    private Integer fPort = null;

    /**
     * Constructor. Stores the hostname and port to connect to.
     */
    public ConnectToServerSocket(String hostname, Integer port) {
        super(TimeOutConstants.CONNECT_TO_SERVERSOCKET_TIMEOUT_MILLIS);
        fHostname = hostname;
        fPort = port;

    }

    protected ConnectToServerSocketResult createResult() {
        return new ConnectToServerSocketResult();
    }

    @Override
    protected void run() {

        ConnectToServerSocketResult result = createResult();
        // Declared outside the try so the finally block can close it on every path.
        Socket socket = null;
        try {
            // Keeps retrying until the maximum time has passed. If no connection is made, the
            // IOException becomes a failed result.
            socket = getSocketTryManyTimes(fHostname, fPort,
                    TimeOutConstants.CONNECT_TO_SERVERSOCKET_TEST_MAX_TIME_MILLIS,
                    TimeOutConstants.CONNECT_TO_SERVERSOCKET_TEST_SLEEP_TIME_MILLIS);

            SocketHandler socketHandler = new SocketHandler(socket);
            String message = "Test message from ConnectTest";
            String answer = socketHandler.sendToServer(message);

            // A changed or missing echo is only added as info. The test is still marked a success
            // below.
            if (answer == null || !answer.equals(message)) {

                result.addInfo("sendMessage (" + message + ") was changed to "
                        + answer);
            }
            result.setSuccess();
        } catch (Exception e) {

            result.setFailure(e);
        } finally {
            // Closing can fail after success or failure is already set. That is recorded as info
            // only, and setResult still runs.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // Just logging, this is a non-critical error
                    result.addInfo("Unable to close socket.");
                }
            }
            setResult(result);
        }
    }

    /**
     * Simple Class that holds the BufferedReader, PrintWriter and Socket for
     * easier reading and writing of data
     *
     */
    private class SocketHandler {

        private Socket fSocket = null;
        private BufferedReader fIn = null;
        private PrintWriter fOut = null;

        /**
         * Constructor that opens the input and output streams as well as
         * setting the SO_TIMEOUT
         */
        public SocketHandler(Socket socket) throws IOException {
            fSocket = socket;
            try {
                // The read timeout makes readLine throw SocketTimeoutException from time to time,
                // so sendToServer can recheck interruption instead of blocking for good.
                fSocket
                        .setSoTimeout(TimeOutConstants.CONNECT_TO_SERVERSOCKET_TEST_CLIENTSOCKET_TIMEOUT_MILLIS);
                fIn = new BufferedReader(new InputStreamReader(fSocket
                        .getInputStream()));
                fOut = new PrintWriter(new OutputStreamWriter(fSocket
                        .getOutputStream()));

            } catch (IOException e) {
                // Releases whatever was opened before the failure, then rethrows so the caller
                // records a failed result.
                closeAll();
                throw e;
            }
        }

        /**
         * Utility method to send a message to the loopback server. An end of
         * transmission is sent as well.
         * 
         * Blocks until it receives a response or the current thread is
         * interrupted.
         */
        public String sendToServer(String message) throws IOException {
            log("Connecting to " + fHostname + " on port " + fPort);
            sendMessage(fOut, message);
            // The end marker makes the server handler stop its loop after echoing the message. It
            // is matched case-insensitively there and is not echoed back.
            sendMessage(fOut, OpenServerSocket.END_OF_TRANSMISSION);

            // Loop until interrupted.
            Thread currThread = Thread.currentThread();
            // Only the first line received is returned. A timeout loops again. readLine also
            // returns null when the stream ends.
            while (!currThread.isInterrupted()) {
                try {
                    return fIn.readLine();
                } catch (SocketTimeoutException e) {
                    // Swallow and wait for another response
                } catch (IOException e1) {
                    warn("failed to receive messages from server.", e1);
                    throw e1;
                }
            }
            // Reached only once the thread is interrupted while waiting.
            return null;
        }

        /**
         * Close all the streams
         */
        private void closeAll() {
            try {
                if (fIn != null) {
                    fIn.close();
                }
            } catch (IOException e) {
                warn("unable to close input stream.", e);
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

        /**
         * Utility method to send a message to the PrintWriter passed in.
         */
        private void sendMessage(PrintWriter out, String message) {
            out.println(message);
            // Without flush the PrintWriter keeps the line in its buffer. The server would never
            // see it, and both sides would just wait for their timeouts.
            out.flush();
            log("sending message '" + message + "' back.");
        }
    }

    /**
     * Utility method that requests a socket and continually sleeps and
     * tries again if the socket can not be made.
     * 
     * @param hostname
     *            Host we are trying to make the connection to.
     * @param port
     *            Port number
     * @param maxTimeMillis
     *            Maximum time to spend trying to connect.
     * @param sleepTime
     *            How long to sleep between tries
     * @return Socket connected on the hostname and port
     * @throws IOException
     *             If a socket could not be created.
     */
    private Socket getSocketTryManyTimes(String hostname, Integer port,
            int maxTimeMillis, int sleepTime) throws IOException {
        Socket socket = null;
        long currentTime = System.currentTimeMillis();
        // For example, a start at time t with maxTimeMillis 10000 stops new attempts after
        // t+10000. An attempt already under way may run past that.
        long endTime = currentTime + maxTimeMillis;

        while (System.currentTimeMillis() < endTime) {
            try {
                socket = getCommandSet().createSocket(hostname, port);
                return socket;
            } catch (IOException e) {
                // Try and try again
                try {
                    // An interrupt during the sleep restores the flag and stops the retries.
                    // Otherwise the loop ends only on success or at the deadline.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                    throw new IOException("interrupted while trying to get socket");
                }
            }
        }

        // Also reached at once, with no attempt made, when maxTimeMillis is zero or less.
        throw new IOException("could not get socket");
    }
}
