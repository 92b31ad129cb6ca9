package com.mathworks.toolbox.distcomp.logging;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.pctutil.logging.Log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * SocketLogRecordReceiver listens on a given socket, waiting for serialized LogRecords.
 *
 * When it receives a LogRecord from a connection, it publishes the LogRecord to the given
 * Handler.
 */
public final class SocketLogRecordReceiver implements Runnable {

    /** The classes a LogRecord is read from: the JDK's, Jini's and the product's, and any exception it carries. */
    private static final ObjectInputFilter LOG_RECORD_CLASSES = ObjectInputFilter.rejectUndecidedClass(ObjectInputFilter.merge(
            ObjectInputFilter.Config.createFilter("java.**;com.mathworks.**;net.jini.**"),
            ObjectInputFilter.allowFilter(Throwable.class::isAssignableFrom, ObjectInputFilter.Status.UNDECIDED)));

    private final ServerSocket fServerSocket;
    private final Handler fHandler;
    private final CountDownLatch fLatch;
    private final String fLogPrefix;

    /**
     * Starts a SocketLogRecordReceiver.
     *
     * @param handler The Handler to which the LogRecords should be sent once they are received.
     * @return The port to use to connect to the SocketLogRecordReceiver.
     */
    public static int startSocketLogRecordReceiver(final Handler handler) throws IOException {
        return startSocketLogRecordReceiver(handler, "");
    }

    /**
     * Starts a SocketLogRecordReceiver.
     *
     * @param handler The Handler to which the LogRecords should be sent once they are received.
     * @param logPrefix prefix to prepend to log lines
     * @return The port to use to connect to the SocketLogRecordReceiver.
     */
    public static int startSocketLogRecordReceiver(final Handler handler, final String logPrefix) throws IOException {
        // Set up the socket
        final ServerSocket ss = new ServerSocket(0);

        // The thread below will be responsible for decrementing the latch as soon as it starts.
        final CountDownLatch latch = new CountDownLatch(1);

        try {
            // Start the SocketLogRecordReceiver
            final SocketLogRecordReceiver slrr = new SocketLogRecordReceiver(ss, handler, latch, logPrefix);
            NamedThreadFactory.createDaemonThreadFactory(
                    handler.toString() + " " + SocketLogRecordReceiver.class.getSimpleName(), Log.LOG)
                    .newThread(slrr).start();

            // Wait till the SocketLogRecordReceiver has started
            latch.await();

            return ss.getLocalPort();
        } catch (InterruptedException ie) {
            // Problem encountered during startup, so close the ServerSocket
            ss.close();
            Thread.currentThread().interrupt();
            throw new IOException(ie);
        } catch (RuntimeException re) {
            ss.close();
            throw re;
        }
    }

    /**
     * Private constructor so that the public factory method can be used instead
     */
    private SocketLogRecordReceiver(final ServerSocket serverSocket, final Handler handler, final CountDownLatch latch, final String logPrefix) {
        fServerSocket = serverSocket;
        fHandler = handler;
        fLatch = latch;
        fLogPrefix = logPrefix;
    }

    @Override
    public void run() {
        Logger.log(DistcompLevel.SIX, this, "Started run()");
        // Signal that the thread has started
        fLatch.countDown();
        try {
            while (true) {
                doOneAcceptAndRedirect();
            }
        } finally {
            try {
                fServerSocket.close();
                Logger.log(DistcompLevel.SIX, this, "Finished run()");
            } catch (IOException io) {
                Logger.log(DistcompLevel.ONE, this, "Exception during close() of socket");
            }
        }
    }

    /**
     * Accept one connection and redirect its LogRecords to the Handler.
     *
     * This method blocks until the accepted connection is closed by the client or
     * produces an IOException, and then closes the socket.
     */
    private void doOneAcceptAndRedirect() {
        try {
            final Socket s = fServerSocket.accept();

            try {
                Logger.log(DistcompLevel.SIX, this, "accepted " + s);
                redirect(s);
            } finally {
                try {
                    s.close();
                } catch (IOException io) {
                    Logger.log(DistcompLevel.ONE, this, "Exception while closing " + s, io);
                }
            }
        } catch (IOException io) {
            Logger.log(DistcompLevel.ONE, this, "Exception during doOneAcceptAndRedirect()", io);
        }
    }

    /**
     * Reads LogRecords from the given socket and re-publishes them to the Handler.
     * This continues until the client closes the socket.
     *
     * @param s The socket to read LogRecords from.
     */
    private void redirect(final Socket s) {
        ObjectInputStream ois = null;
        try {
            Logger.log(DistcompLevel.FIVE, this, "about to get ObjectInputStream from " + s);
            ois = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
            ois.setObjectInputFilter(LOG_RECORD_CLASSES);
            Logger.log(DistcompLevel.FIVE, this, "got ObjectInputStream from " + s);
            while (true) {
                final LogRecord logRecord = (LogRecord) ois.readObject();
                fHandler.publish(logRecord);
            }
        } catch (EOFException eofe) {
            // This just means the client disconnected
            Logger.log(DistcompLevel.SIX, this, "End of file while redirecting", eofe);
        } catch (IOException ioe) {
            Logger.log(DistcompLevel.ONE, this, "IOException while redirecting", ioe);
        } catch (ClassNotFoundException cnfe) {
            Logger.log(DistcompLevel.ONE, this, "Class not found while redirecting", cnfe);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException io) {
                    Logger.log(DistcompLevel.ONE, this, "Exception closing input stream", io);
                }
            }
        }
    }

    @Override public String toString() {
        return    getClass().getSimpleName() + " [" + fLogPrefix + "]"
                + "{"
                +   "fServerSocket=" + fServerSocket
                +   ", fHandler=" + fHandler
                + '}';
    }

}
