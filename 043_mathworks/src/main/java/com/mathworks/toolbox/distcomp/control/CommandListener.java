/*
 * Runs a TCP server that receives serialized MDCSCommand objects, runs them in this process and
 * writes back either their results or the Throwable that stopped them. The args constructor parses
 * the port and starts a thread running listenForCommands, while the other constructor only stores
 * port and printer, so its caller must call listenForCommands itself. Each connection carries one
 * request and one reply: getSocket accepts, getCommand deserializes and checks, checkVersion
 * gates, runCommand executes, and sendObjectAndCloseSocket replies and closes. The fShouldListen
 * flag is shared between the listening thread and whoever calls stopListening, hence the
 * synchronized accessors.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.sun.jini.start.LifeCycle;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;

public class CommandListener {
    /**
     * PORT_BUSY and the two DETAIL keys go on the inner cause built by the nested exception
     * classes below, and the other keys go on the outer diagnostic.
     */
    public static enum ErrorKey {
        COULD_NOT_ATTACH_TO_PORT,
        INVALID_CLASS,
        INVALID_VERSION,
        INVALID_CLASS_DETAIL,
        INVALID_VERSION_DETAIL,
        PORT_BUSY,
    }

    /**
     * Static, so it holds the start time of the latest args-constructor call across all instances,
     * and stays 0 if that constructor never ran.
     */
    private static long sStartTime;
    
    private int fPort;
    private ErrorPrinter fPrinter;
    private boolean fShouldListen = true;
    private Thread fListeningThread = null;

    /**
     * One value serves three uses: the accept poll interval, the read timeout for an incoming
     * command, and the wait while flushing a rejected request.
     */
    private final int fSocketTimeoutInMilliSeconds = 1000;

    /*
     * The max number of bytes that should be skipped when flushing the input stream.
     * Any remaining data after this will be ignored.
     */
    private final static int MAX_BYTES_TO_FLUSH = 1000000; // 1 MB

    private ServerSocket fSsock = null;

    private boolean fPrint = false;

    public CommandListener(String[] args, LifeCycle lifeCycle) {
        super();

        // Exactly one argument, the port, is accepted, and a non-numeric port surfaces as
        // IllegalArgumentException rather than NumberFormatException.
        if (args.length != 1) {
            throw new IllegalArgumentException("Invalid array length.");
        }

        /*
         * Printing is turned on.
         */
        fPrint = true;

        if (fPrint) {
            System.out.println("mdce service using MDCS version 4.3");
        }

        try {
            fPort = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid port number.");
        }
        
        fPrinter = new ErrorPrinterImpl();
        
        if (fPrint) {
            System.out
                    .println("Listening for remote commands on port " + fPort);
        }

        final Runnable r = new Runnable() {
            public void run() {
                listenForCommands();
            }
        };

        fListeningThread = new Thread(r);
        fListeningThread.start();
        sStartTime = System.currentTimeMillis();
    }
    
    public CommandListener(final int port, final ErrorPrinter printer) {
        fPort = port;
        fPrinter = printer;
    }
    
    public static Date getStartTime() {
        return new Date(sStartTime);
    }

    public void listenForCommands() {
        // Resets the flag first so a listener stopped earlier can run again. A failure to bind is
        // printed and ends the method before the loop.
        startListening();

        try {
            createServerSocket();
        } catch (Exception e) {
            fPrinter.printError(e);
            return;
        }

        while (shouldListen()) {

            final Socket sock;
            try {
                sock = getSocket();
            } catch (Exception e) {
                fPrinter.printError(e);
                continue;
            }

            // getSocket returns null only once shouldListen turns false, so this is the normal way
            // out while waiting.
            if (sock == null) {
                break;
            }

            final MDCSCommand command;
            try {
                command = getCommand(sock);
            } catch (Throwable e) {
                fPrinter.printError(e);
                // The unread rest of the rejected request is skipped before the error is written
                // back on the same socket.
                flushInputstream(sock);
                sendObjectAndCloseSocket(sock, e);
                continue;
            }
            
            try {
                // A command whose version check fails is answered with a VersionException and
                // never run.
                if (!command.checkVersion()) {
                    VersionException vex = new VersionException(command);
                    // Print the error before sending it, so it is logged
                    fPrinter.printError(vex);
                    sendObjectAndCloseSocket(sock, vex);
                    continue;
                }
            } catch (Throwable e) {
                fPrinter.printError(e);
                sendObjectAndCloseSocket(sock, e);
                continue;
            }

            /*
             * Print a message about what is being done to the stdout.
             */
            if (fPrint) {
                System.out.println(command.getPreRunDescription());
            }

            final MDCSCommandResults results;
            try {
                results = runCommand(command);
            } catch (Throwable e) {
                fPrinter.printError(e);
                sendObjectAndCloseSocket(sock, e);
                continue;
            }
            
            if (fPrint && results instanceof DisplayableResults) {
                System.out.println(
                    ((DisplayableResults)results).getPostRunDescription());
            }
            
            // A failing step sends back the Throwable itself, so each reply is either an
            // MDCSCommandResults or a Throwable, and CommandSender tells them apart with
            // instanceof.
            sendObjectAndCloseSocket(sock, results);
        }

        // Once the loop ends, the server socket is closed and cleared, so a later
        // listenForCommands call binds a fresh one.
        if (!fSsock.isClosed()) {
            try {
                fSsock.close();
            } catch (Exception e) {
                fPrinter.printError(e);
            }
        }

        fSsock = null;
    }

    /**
     * A new ObjectOutputStream is made for each reply, matching one request per connection. The
     * socket is closed on success and on failure, and send errors are only printed.
     */
    public void sendObjectAndCloseSocket(Socket sock, Object obj) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(sock.getOutputStream());
            oos.writeObject(obj);
            oos.flush();
            sock.close();
        } catch (Exception e) {
            fPrinter.printError(
            "An error occurred while sending an object.\n"
            + "The socket on the client side might have been closed due to a timeout.", e);
            try {
                sock.close();
            } catch (Exception closeE) {
                fPrinter.printError(closeE);
            }
        }
    }

    protected void createServerSocket() throws Exception {
        try {
            // BindException must be caught before IOException, its superclass. It becomes
            // DistcompBindException with a port-busy cause, and any other I/O failure becomes
            // PortIOException.
            fSsock = new ServerSocket(fPort);
        } catch (BindException e) {
            throw new DistcompBindException(fPort);
        } catch (IOException e) {
            throw new PortIOException(e, fPort);
        }
    }

    protected Socket getSocket() throws Exception {
        Socket sock = null;
        try {
            // Each accept waits at most one timeout, so a stopListening call is noticed within
            // about fSocketTimeoutInMilliSeconds, after which null is returned.
            fSsock.setSoTimeout(fSocketTimeoutInMilliSeconds);
            while (shouldListen() && sock == null) {
                try {
                    sock = fSsock.accept();
                } catch (SocketTimeoutException e) {
                    // Timed out; check shouldListen() and wait again
                }
            }
        } catch (Exception e) {
            throw new Exception("An error occurred while receiving the command.", e);
        }
        return sock;
    }

    public MDCSCommand getCommand(Socket sock) throws Exception {
        MDCSCommand command = null;
        try {
            sock.setSoTimeout(fSocketTimeoutInMilliSeconds);
            ObjectInputStream ois = new ObjectInputStream(sock.getInputStream());
            // The filter admits only classes under the java, com.mathworks and net.jini packages
            // and rejects every other class. A rejection raises InvalidClassException, which is
            // logged and replaced by InvalidDistcompClassException carrying the local version.
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;com.mathworks.**;net.jini.**;!*"));
            command = (MDCSCommand) ois.readObject();
        } catch (InvalidClassException e) {
            fPrinter.printError(e);
            throw new InvalidDistcompClassException("4.3");
        } catch (Exception e) {
            throw new Exception("An error occurred while receiving the command.", e);
        }
        // The cast runs inside the try, so a ClassCastException is wrapped by the generic catch. A
        // rejection by the security manager is thrown unwrapped.
        CommandListenerSecurityManager.verifyIsAllowed(command);
        return command;
    }

    public MDCSCommandResults runCommand(MDCSCommand command) throws Exception {
        try {
            return command.run();
        } catch (Exception e) {
            throw e;
        }
    }

    public synchronized boolean shouldListen() {
        return fShouldListen;
    }

    public synchronized void stopListening() {
        fShouldListen = false;
    }

    public synchronized void startListening() {
        fShouldListen = true;
    }

    // Skips up to MAX_BYTES_TO_FLUSH bytes from the input stream, waiting
    // at most fSocketTimeoutInMilliSeconds for data.
    private void flushInputstream(Socket sock) {
        try {

            // The value -1 marks that the old timeout was never read, so the finally block
            // restores it only when getSoTimeout succeeded.
            int timeout = -1;
            try {
                timeout = sock.getSoTimeout();
                sock.setSoTimeout(fSocketTimeoutInMilliSeconds);
                sock.getInputStream().skip(MAX_BYTES_TO_FLUSH);
            } finally {
                if (timeout >= 0) {
                    try {
                        sock.setSoTimeout(timeout);
                    } catch (Throwable ign) {
                        // unable to set old timeout
                    }
                }
            }
        } catch (Throwable ign) {
            // Flushing is best effort; errors are ignored.
        }
    }

    private static class DistcompBindException extends DistcompDiagnosticException {
    
        public DistcompBindException(final int port) {
            // The cause is an anonymous FormattableException subclass keyed PORT_BUSY with no
            // params, while the outer key COULD_NOT_ATTACH_TO_PORT takes the port.
            super(new FormattableException(null, ErrorKey.PORT_BUSY) {},
                  ErrorKey.COULD_NOT_ATTACH_TO_PORT,
                  port);
        }
    
    }

    private static class PortIOException extends FormattableException {
        public PortIOException(final IOException io, final int port) {
            super(io, ErrorKey.COULD_NOT_ATTACH_TO_PORT, port);
        }
    }

    private static class VersionException extends DistcompDiagnosticException {
        /**
         * The detail pairs the local version "4.3" with the remote command's version string, and
         * the remote numeric version is stored as well.
         */
        public VersionException(final RemoteCommand command) {
            super(new FormattableException(null, ErrorKey.INVALID_VERSION_DETAIL,
                                           "4.3",
                                           command.getVersionString()) {  },
                  ErrorKey.INVALID_VERSION);
            setRemoteVersionNum(command.getVersionNumber());
        }
    }

    private static class InvalidDistcompClassException extends DistcompDiagnosticException {
        private InvalidDistcompClassException(final String version) {
            super(new FormattableException(null,
                ErrorKey.INVALID_CLASS_DETAIL,
                version) {  },
                ErrorKey.INVALID_CLASS);
        }
    }
}
