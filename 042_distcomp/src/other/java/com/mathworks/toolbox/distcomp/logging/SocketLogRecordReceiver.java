package com.mathworks.toolbox.distcomp.logging;

import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Task that receives serialized {@link LogRecord}s via a {@link Socket}. A
 * {@link SocketLogRecordHandler} writes {@link LogRecord}s to the socket,
 * meanwhile this {@link SocketLogRecordReceiver} reads from the socket and
 * publishes the {@link LogRecord}s on the supplied {@link Handler}. The port
 * returned by {@link ServerSocket#getLocalPort()} is where the serialized
 * log records should be sent.
 */
public final class SocketLogRecordReceiver implements Runnable {

    /**
     * The classes a {@link LogRecord} is read from: the JDK's, Jini's and the product's,
     * and any exception it carries.
     */
    private static final ObjectInputFilter LOG_RECORD_CLASSES = ObjectInputFilter.rejectUndecidedClass(ObjectInputFilter.merge(
            ObjectInputFilter.Config.createFilter("java.**;com.mathworks.**;net.jini.**"),
            ObjectInputFilter.allowFilter(Throwable.class::isAssignableFrom, ObjectInputFilter.Status.UNDECIDED)));

    /**
     * {@link ServerSocket} managed by this {@link Runnable}.
     */
    private final ServerSocket fServerSocket;

    /**
     * The {@link Handler} to publish {@link LogRecord} to.
     */
    private final Handler fHandler;

    /**
     * A {@link CountDownLatch} to signal that this {@link Runnable} has been
     * scheduled.
     */
    private final CountDownLatch fLatch;

    /**
     * Set up a {@link SocketLogRecordReceiver} that publishes to the supplied
     * {@link Handler}.
     *
     * @param handler on which to publish {@link LogRecord}s.
     * @return the local port on which serialized {@link LogRecord}s can be
     * sent.
     * @throws IOException if the {@link ServerSocket} cannot be constructed.
     * @throws InterruptedException if interrupted while waiting for the
     * receiver thread to start running.
     */
    public static int startSocketLogRecordReceiver(Handler handler) throws IOException, InterruptedException {
        final ServerSocket serverSocket = new ServerSocket(0, 0, InetAddress.getByName("localhost"));
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            final SocketLogRecordReceiver plzWorkerLoggerReceiver = new SocketLogRecordReceiver(serverSocket, handler, latch);
            final NamedThreadFactory threadFactory = NamedThreadFactory.createDaemonThreadFactory(handler.toString() + " " + SocketLogRecordReceiver.class.getSimpleName());
            final Thread thread = threadFactory.newThread(plzWorkerLoggerReceiver);
            thread.start();
            latch.await();
            return serverSocket.getLocalPort();
        } catch (InterruptedException ie) {
            serverSocket.close();
            throw ie;
        } catch (RuntimeException re) {
            serverSocket.close();
            throw re;
        }
    }

    /**
     * Construct a {@link SocketLogRecordReceiver} that uses the supplied
     * {@link ServerSocket} and {@link Handler} to read serialized
     * {@link LogRecord}s and publish them with.
     *
     * @param serverSocket to accept connections on, and read serialized
     * {@link LogRecord}s remotely.
     * @param handler to publish the received {@link LogRecord}s with.
     * @param latch for messaging when this {@link SocketLogRecordReceiver} has been run.
     */
    private SocketLogRecordReceiver(ServerSocket serverSocket, Handler handler, CountDownLatch latch) {
        fServerSocket = serverSocket;
        fHandler = handler;
        fLatch = latch;
    }

    /**
     * Repeatedly accept connections on {@link #fServerSocket} and send all
     * {@link LogRecord}s read from each {@link Socket} to {@link #fHandler}.
     * This method should never return normally.
     */
    @Override
    public void run() {
        PackageInfo.LOGGER.finest("Started run() of " + this);
        fLatch.countDown();

        try {
            do {
                doOneAcceptAndRedirect();
            } while (true);
        } finally {
            try {
                fServerSocket.close();
                PackageInfo.LOGGER.log(Level.FINEST, "Finished run() of " + this);
            } catch (IOException ioe) {
                PackageInfo.LOGGER.log(Level.WARNING, "Exception during close() of socket for " + this);
            }
        }
    }

    /**
     * Accept one incoming connection, redirect its {@link LogRecord}s to
     * {@link #fHandler} and then close the connection.
     */
    private void doOneAcceptAndRedirect() {
        try {
            final Socket socket = fServerSocket.accept();
            try {

                PackageInfo.LOGGER.finest("accepted " + socket);
                redirect(socket);
            } finally {
                try {
                    socket.close();
                } catch (IOException ioe) {
                    PackageInfo.LOGGER.log(Level.WARNING, "Exception while closing " + socket + " for " + this, ioe);
                }
            }
        } catch (IOException ioe) {
            PackageInfo.LOGGER.log(Level.WARNING, "Exception during doOneAcceptAndRedirect() for " + this, ioe);
        }
    }

    /**
     * Convert bytes written over the wire to {@link LogRecord}s and pass them
     * on to the {@link #fHandler}.
     *
     * @param socket whose bytes should be converted to {@link LogRecord}s
     * and passed to the {@link #fHandler}.
     */
    private void redirect(Socket socket) {
        ObjectInputStream objectInputStream = null;
        try {
            PackageInfo.LOGGER.finest("about to get ObjectInputStream from " + socket);
            objectInputStream = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
            objectInputStream.setObjectInputFilter(LOG_RECORD_CLASSES);
            PackageInfo.LOGGER.finest("got ObjectInputStream from " + socket);

            do {
                final LogRecord record = (LogRecord) objectInputStream.readObject();
                fHandler.publish(record);
            } while (true);
        } catch (EOFException eofe) {
            PackageInfo.LOGGER.log(Level.FINEST, "End of file while redirecting for " + this, eofe);
        } catch (IOException ioe) {
            PackageInfo.LOGGER.log(Level.WARNING, "IOException while redirecting for " + this, ioe);
        } catch (ClassNotFoundException cnfe) {
            PackageInfo.LOGGER.log(Level.WARNING, "Class not found while redirecting for " + this, cnfe);
        } finally {
            if (null != objectInputStream) {
                try {
                    objectInputStream.close();
                } catch (IOException ioe) {
                    PackageInfo.LOGGER.log(Level.WARNING, "Exception closing input stream for " + this, ioe);
                }
            }
        }
    }

    /**
     * @return the string representation of the object.
     */
    @Override
    public String toString() {
        return "SocketLogRecordReceiver{" +
            "fServerSocket=" + fServerSocket +
            ", fHandler=" + fHandler +
            '}';
    }
}
