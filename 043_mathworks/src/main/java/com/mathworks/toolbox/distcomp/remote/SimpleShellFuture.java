package com.mathworks.toolbox.distcomp.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link ShellFuture} whose command takes no input and whose output and error streams are
 * read to their end and kept as text, for commands whose whole output the caller reads once
 * they have ended.
 */
public final class SimpleShellFuture {

    private final ShellFuture fShellFuture;

    private final StreamReader fOutputReader;

    private final StreamReader fErrorReader;

    public SimpleShellFuture(final ShellFuture shellFuture) throws RemoteStreamException {
        fShellFuture = shellFuture;
        try {
            shellFuture.getOutputStream().close();
        } catch (IOException e) {
            // The command takes no input: a stream that will not close leaves nothing to send.
            Logger.LOGGER.fine("Could not close the input of " + shellFuture + ": " + e);
        }
        fOutputReader = new StreamReader(shellFuture.getInputStream());
        fErrorReader = new StreamReader(shellFuture.getErrorStream());
    }

    /**
     * Wraps each host's future, which must be a {@link ShellFuture}.
     */
    public static Map<String, SimpleShellFuture> createSimpleShellFutures(final Map<String, Future> futures)
            throws RemoteStreamException {
        final Map<String, SimpleShellFuture> simpleShellFutures = new HashMap<String, SimpleShellFuture>();
        for (Map.Entry<String, Future> entry : futures.entrySet()) {
            simpleShellFutures.put(entry.getKey(), new SimpleShellFuture((ShellFuture) entry.getValue()));
        }
        return simpleShellFutures;
    }

    /**
     * Waits for the command to end and for both its streams to be read.
     */
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fShellFuture.awaitEnd();
        fOutputReader.join();
        fErrorReader.join();
    }

    public int getExitStatus() throws InterruptedException, FulfillmentException {
        awaitEnd();
        return fShellFuture.getExitStatus();
    }

    public String getOutputString() throws InterruptedException, FulfillmentException {
        awaitEnd();
        return fOutputReader.getText();
    }

    public String getErrorString() throws InterruptedException, FulfillmentException {
        awaitEnd();
        return fErrorReader.getText();
    }

    /**
     * Reads a stream to its end on its own thread.
     */
    private static final class StreamReader extends Thread {

        private final InputStream fStream;

        private final ByteArrayOutputStream fBytes = new ByteArrayOutputStream();

        private volatile IOException fError;

        StreamReader(final InputStream stream) {
            super("SimpleShellFuture stream reader");
            setDaemon(true);
            fStream = stream;
            start();
        }

        @Override
        public void run() {
            final byte[] buffer = new byte[4096];
            try {
                int count;
                while ((count = fStream.read(buffer)) != -1) {
                    synchronized (fBytes) {
                        fBytes.write(buffer, 0, count);
                    }
                }
            } catch (IOException e) {
                Logger.LOGGER.fine("Stopped reading a remote stream: " + e);
                fError = e;
            }
        }

        String getText() throws RemoteStreamException {
            if (fError != null) {
                throw new RemoteStreamException("Could not read all of a remote stream", fError);
            }
            synchronized (fBytes) {
                return fBytes.toString();
            }
        }
    }
}
