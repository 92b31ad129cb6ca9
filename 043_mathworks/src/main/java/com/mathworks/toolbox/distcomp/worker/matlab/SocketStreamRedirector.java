/*
 * Copies text that clients send to a server socket into one output stream, line by line. run loops
 * forever: it accepts a connection, copies its lines until end of stream, closes the socket and
 * then accepts the next, so clients are served one at a time. I/O errors from a connection are
 * logged and the loop carries on.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

public class SocketStreamRedirector implements Runnable {

    private static final Logger LOGGER = PackageInfo.LOGGER;

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    private final ServerSocket fServerSocket;
    private final OutputStream fOutputStream;
    
    public SocketStreamRedirector(ServerSocket serverSocket, OutputStream outputStream) {
        fServerSocket = serverSocket;
        fOutputStream = outputStream;
    }
    
    public void run() {
        runImpl();
    }
    
    protected void runImpl() {
        while (true) {
            try {
                doOneAcceptAndRedirect();
            } catch (IOException e) {
                LOGGER.log(DistcompLevel.THREE, "SocketStreamRedirector threw exception: " + e.getMessage());
            }
        }
    }
    
    /**
     * The finally closes the accepted socket even when reading or writing fails; the exception
     * then reaches runImpl and is logged there.
     */
    protected void doOneAcceptAndRedirect() throws IOException {
        Socket serverSocketAccepted = fServerSocket.accept();
        try {
            LOGGER.log(DistcompLevel.FOUR, "SocketStreamRedirector accepted connection");
            redirect(serverSocketAccepted.getInputStream(), fOutputStream);
        } finally {
            serverSocketAccepted.close();
        }
    }
    
    // TODO: Consider sharing more code with StreamRedirector.
    private void redirect(final InputStream inStream, final OutputStream outStream) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));

        String line;
        do {
            // Read a line.
            line = reader.readLine();

            // Write the line, if there was one, to the output stream.
            if (line != null) {
                // readLine drops the terminator, so the platform separator is added back, e.g.
                // "abc" is written as "abc\n" on Linux.
                if (!line.endsWith(LINE_SEPARATOR)) {
                    line += LINE_SEPARATOR;
                }

                // getBytes uses the platform default charset; flushing after each line passes
                // output on as soon as it arrives.
                outStream.write(line.getBytes());
                outStream.flush();
        
            }
        } while (line != null);
        
        // readLine returns null when there is no more data to read (e.g. when the stream is closed)
        inStream.close();
    }
    
}
