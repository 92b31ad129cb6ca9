package com.mathworks.toolbox.distcomp.logging;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Handler that serializes {@link LogRecord}s and writes the bytes to the output
 * stream of a {@link Socket}. Published {@link LogRecord}s are sent over the
 * wire to a {@link SocketLogRecordReceiver}, which publishes them on its own
 * {@link Handler}. Each record is flushed as soon as it is written.
 */
public final class SocketLogRecordHandler extends Handler {

    /**
     * The {@link Socket} to flush our log records to.
     */
    private final Socket fSocket;

    /**
     * An {@link ObjectOutputStream} to serialize the log records and write them
     * to the {@link #fSocket}.
     */
    private final ObjectOutputStream fObjectOutputStream;

    /**
     * Construct a {@link SocketLogRecordHandler} that uses the supplied
     * {@link Socket}.
     *
     * @param socket to write serialized {@link LogRecord}s to.
     * @see #SocketLogRecordHandler(String,int)
     * @throws IOException if a problem occurs constructing the
     * {@link SocketLogRecordHandler}.
     */
    private SocketLogRecordHandler(Socket socket) throws IOException {
        fSocket = socket;
        fObjectOutputStream = new ObjectOutputStream(new BufferedOutputStream(fSocket.getOutputStream()));
    }

    /**
     * Construct a {@link SocketLogRecordHandler} that connects to the supplied
     * host and port.
     *
     * @param host on which to make the connection to send serialized
     * {@link LogRecord}s to.
     * @param port on which to make the connection to send serialized
     * {@link LogRecord}s to.
     * @throws IOException if problem occurs when opening the socket.
     * @see #SocketLogRecordHandler(Socket)
     */
    private SocketLogRecordHandler(String host, int port) throws IOException {
        this(new Socket(host, port));
    }

    /**
     * Construct a {@link SocketLogRecordHandler} that publishes
     * {@link LogRecord}s to the supplied port on this machine's localhost.
     *
     * @param port on the local machine to send serialized {@link LogRecord}s.
     * @throws IOException see {@link #SocketLogRecordHandler(String,int)}.
     * @see #SocketLogRecordHandler(String,int)
     */
    public SocketLogRecordHandler(int port) throws IOException {
        this("localhost", port);
    }

    /**
     * Write the {@link LogRecord} to the stream in a serialized form.
     *
     * @param record to serialize and write to the stream.
     * @see #isLoggable(LogRecord) for a description of how this class filters
     * {@link LogRecord}s.
     */
    @Override
    public synchronized void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }

        try {
            fObjectOutputStream.writeObject(record);
        } catch (Exception ex) {
            // We don't want to throw an exception here, but we report the exception to any registered ErrorManager.
            reportError(record.getMessage(), ex, ErrorManager.WRITE_FAILURE);
        }
        flush();
    }

    /**
     * Flush the {@link #fSocket}.
     */
    @Override
    public void flush() {
        try {
            fObjectOutputStream.flush();
            fObjectOutputStream.reset();
        } catch (Exception ex) {
            // We don't want to throw an exception here, but we report the exception to any registered ErrorManager.
            reportError(null, ex, ErrorManager.FLUSH_FAILURE);
        }
    }

    /**
     * Close the {@link #fSocket} to prevent any more {@link LogRecord}s from
     * being written.
     */
    @Override
    public void close() throws SecurityException {
        try {
            fSocket.close();
        } catch (Exception ex) {
            // We don't want to throw an exception here, but we report the exception to any registered ErrorManager.
            reportError(null, ex, ErrorManager.CLOSE_FAILURE);
        }
    }

    /**
     * @return the string representation of the {@link SocketLogRecordHandler}.
     */
    @Override
    public String toString() {
        return "SocketStreamHandler{" +
            "fSocket=" + fSocket +
            '}';
    }
}
