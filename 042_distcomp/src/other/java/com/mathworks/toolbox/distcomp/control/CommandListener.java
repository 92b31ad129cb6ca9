/*
 * Runs a control service that accepts one command per socket connection on a port: an integer
 * handshake, then a serialized MDCSCommand that is version-checked and run, then the results or
 * the throwable written back as a serialized object before the socket is closed. The String[]
 * constructor parses the port and log level, optionally installs a shared-secret certificate, and
 * starts a daemon thread running listenForCommands; the (int, ErrorPrinter) constructor only
 * stores its arguments. The accept loop polls with a one-second timeout so that stopListening,
 * called from another thread, ends the loop within about a second. Failures at each step are
 * reported through the ErrorPrinter.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.logging.DistcompConsoleHandler;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecretException;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.sun.jini.start.LifeCycle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;

/**
 * Listens for commands of type MDCSCommand on the designated port.
 *
 */
public final class CommandListener {

    /**
     * Port the ServerSocket binds in createServerSocket; set by either constructor.
     */
    private int fPort;

    /**
     * Read and written only through the synchronized shouldListen, startListening and
     * stopListening, so a change made on another thread is seen by the listening thread.
     */
    private boolean fShouldListen = true;

    private Thread fListeningThread = null;

    /**
     * One timeout shared by accept polling, command deserialization and input flushing.
     */
    private final int fSocketTimeoutInMilliSeconds = 1000;   // 1 second

    private ErrorPrinter fPrinter;

    /**
     * Created by createServerSocket, then closed and set to null when listenForCommands leaves its
     * loop.
     */
    private ServerSocket fSsock = null;

    /**
     * Gates console output; only the String[] constructor sets it to true.
     */
    private boolean fPrint = false;

    /**
     * Static, so it is shared by every instance; only the String[] constructor sets it, right
     * after starting the thread.
     */
    private static long sStartTime;
    /**
     * Upper bound on bytes skipped by flushInputstream.
     */
    private static final int MAX_BYTES_TO_FLUSH = 1000000;

    /**
     * Command line arguments:
     * port To listen for commands on
     * logLevel The log level to use for the CommandListener's logging statements.
     * @param args
     */
    public CommandListener(final String[] args, LifeCycle lifeCycle) {
        // Exactly two arguments are expected, port then log level, e.g. {"8080", "3"}.
        if (args.length != 2) {
            throw new WrongNumberOfArgumentsException(args);
        }

        fPrint = true;

        if (fPrint) {
            System.out.println(ControlMessage.MDCEServiceVersion.createLocalizedMessage(Version.VERSION_STRING));
        }

        try {
            // Only a decimal int parses; "abc" raises NumberFormatException, which is rethrown
            // with the raw text for the message.
            int portNum = Integer.parseInt(args[0]);
            fPort = portNum;
        } catch (NumberFormatException nfe) {
            throw new CannotParsePortNumberException(args[0], nfe);
        }

        try {
            int logLevel = Integer.parseInt(args[1]);
            // Adds a console handler to the shared package logger each time this constructor runs.
            com.mathworks.toolbox.distcomp.PackageInfo.LOGGER.addHandler(new DistcompConsoleHandler(logLevel));
        } catch (NumberFormatException nfe) {
            throw new CannotParseLogLevelException(args[1], nfe);
        }

        fPrinter = new ErrorPrinterImpl();

        try {
            // Boolean.getBoolean is true only if the system property is set to "true"
            // (case-insensitive); an absent property gives false.
            final boolean useSSL = Boolean.getBoolean("com.mathworks.toolbox.distcomp.rmi.useSecureCommunication");
            final boolean useSSLRoleDefault = Boolean.getBoolean("com.mathworks.toolbox.distcomp.rmi.clientsAreTrusted");
            // SSL is required for sending the SharedSecretCertificate. SharedSecretCertificate is used for
            // mutual authentication in authentication based security model.
            //
            // If SSL is enabled but, role based security model is specified, then the mutual authentication using
            // SharedSecretCertificate is not needed.
            if (useSSL && !useSSLRoleDefault) {
                com.mathworks.toolbox.distcomp.PackageInfo.LOGGER.log(DistcompLevel.SIX, "Attempting to install certificate from shared secret.");
                final Certificate sharedSecretCertificate = SharedSecret.getInstance().getSharedSecretCertificate();
                final String alias = CommandListener.class.getSimpleName();
                // The certificate is stored under the alias "CommandListener", the simple class
                // name.
                ClientCertificateStore.getInstance().setCertificateEntry(alias, sharedSecretCertificate);
            }
        } catch (SharedSecretException sse) {
            // The exception is only printed, so construction continues and the listener starts
            // without the certificate.
            if (fPrint) {
                fPrinter.printError(sse);
            }
        }
        if (fPrint) {
            System.out.println(ControlMessage.ListeningOnPort.createLocalizedMessage(fPort));
        }

        Runnable commandListener = new Runnable() {
            public void run() {
                listenForCommands();
            }
        };
        fListeningThread = new Thread(commandListener, "Control CommandListener");
        // As a daemon thread it does not keep the JVM running.
        fListeningThread.setDaemon(true);
        fListeningThread.start();
        sStartTime = System.currentTimeMillis();
    }
    
    /**
     * Formats the rejected argument array with Arrays.toString for the message.
     */
    private static final class WrongNumberOfArgumentsException extends CommandListenerException {
        private final String[] fArgs;

        private WrongNumberOfArgumentsException(String[] args) {
            super(ControlMessage.WrongNumberOfArguments);
            fArgs = args;
        }

        protected Object[] getMessageArguments() {
            return new Object[] { Arrays.toString(fArgs) };
        }    
    }

    private static final class CannotParsePortNumberException extends CommandListenerException {
        private final String fPortArg;

        private CannotParsePortNumberException(String port, NumberFormatException nfe) {
            super(ControlMessage.CannotParsePortNumber, nfe);
            fPortArg = port;
        }

        protected Object[] getMessageArguments() {
            return new Object[] { fPortArg };
        }
    }

    private static final class CannotParseLogLevelException extends CommandListenerException {
        private final String fLogLevel;

        private CannotParseLogLevelException(String logLevel, NumberFormatException nfe) {
            super(ControlMessage.CannotParseLogLevel, nfe);
            fLogLevel = logLevel;
        }

        protected Object[] getMessageArguments() {
            return new Object[] { fLogLevel };
        }
    }

    /**
     * Keys for the FormattableException-based failures defined at the end of this class.
     */
    public enum ErrorKey {
        COULD_NOT_ATTACH_TO_PORT,
        INVALID_CLASS,
        INVALID_VERSION,
        INVALID_CLASS_DETAIL,
        INVALID_VERSION_DETAIL,
        PORT_BUSY;
    }

    /**
     * Creates a CommandListener that listens on the specified port.
     *
     * @param port the port on which to await incoming commands
     */
    public CommandListener(int port, ErrorPrinter printer) {
        // Starts no thread and leaves sStartTime untouched; the caller must invoke
        // listenForCommands itself.
        fPort = port;
        fPrinter = printer;
    }

    /**
     * Gets the time at which the listener was started.
     *
     * @return the start time
     */
    public static Date getStartTime(){
        return new Date(sStartTime);
    }
    
    /**
     * Listens for a command.  Runs the command when it arrives.
     * Sends the result over that same link.
     *
     * Loops to listen for the next command until listening is stopped.
     *
     */
    public void listenForCommands() {
        // Resets the flag so the loop runs even if stopListening was called before.
        startListening();
        try {
            // A bind failure is printed and the method returns without entering the loop.
            createServerSocket();
        } catch (Exception e) {
            fPrinter.printError(e);
            return;
        }

        // While true listen for commands
        while (shouldListen()) {
            Socket sock = null;
            try {
                // get an incoming connection
                sock = getSocket();
                if (sock == null) {
                    // getSocket returns null only when listening stopped while it was polling.
                    break;
                }
            } catch (Exception e) {
                fPrinter.printError(
                        ControlMessage.ErrorWhileReceivingCommand.createLocalizedMessage(), e);
                // An error while accepting skips to the next connection instead of ending the
                // loop.
                continue;
            }


            try {
                final DataInputStream in = new DataInputStream(sock.getInputStream());

                //first read limited information: protocol and version to validate if the client is speaking the right language
                final int clientProtocol = in.readInt();
                final int clientVersion  = in.readInt();

                final DataOutputStream out = new DataOutputStream(sock.getOutputStream());
                // Writes COMMAND_SENDER_PROTOCOL and 17, the same pair checkProtocolAndVersion
                // accepts from the client.
                out.writeInt(CommandDialogHandShake.COMMAND_SENDER_PROTOCOL); 
                out.writeInt(17);
                out.flush();

                try {
                    CommandDialogHandShake.checkProtocolAndVersion(clientProtocol, clientVersion);
                } catch (CommandDialogHandShake.HandShakeException e) {
                    // A rejected handshake closes the socket without sending a serialized error
                    // object.
                    fPrinter.printError(ControlMessage.ProblemWithProtocolAndVersion.createLocalizedMessage(), e);
                    closeSocket(sock);
                    continue;
                }

            } catch (IOException ioe) {
                // An IOException here, e.g. the stream ending before eight bytes arrive, closes
                // the socket silently.
                closeSocket(sock);
                continue;
            }


            // read command from link
            MDCSCommand command;
            try {
                // An IOException, including a read timeout, closes the socket without a reply.
                command = getCommand(sock);
            } catch (IOException ioe) {
                // handshake failed - abandon ship.
                closeSocket(sock);
                continue;
            } catch (Throwable th) {
                fPrinter.printError(th);
                flushInputstream(sock);
                sendObjectAndCloseSocket(sock, th);
                continue;
            }

            try {
                // A false result is answered with a VersionException carrying both version
                // strings.
                boolean versionMatches = command.checkVersion();
                if (!versionMatches) {
                    // version mismatch
                    VersionException vex = new VersionException(command);
                    fPrinter.printError(vex);
                    sendObjectAndCloseSocket(sock, vex);
                    continue;
                }
            } catch (Throwable th) {
                fPrinter.printError(th);
                sendObjectAndCloseSocket(sock, th);
                continue;
            }

            if (fPrint) {
                System.out.println(command.getPreRunDescription());
            }

            MDCSCommandResults results;
            // run command
            try {
                // Any exception from the command is sent back to the client in place of results.
                results = runCommand(command);
            } catch (Throwable th) {
                fPrinter.printError(th);
                sendObjectAndCloseSocket(sock, th);
                continue;
            }

            // print post run description
            if (fPrint && results instanceof DisplayableResults) {
                DisplayableResults displayableResults = (DisplayableResults) results;
                System.out.println(displayableResults.getPostRunDescription());
            }

            // send back result
            sendObjectAndCloseSocket(sock, results);
        }

        // After the loop the server socket is closed and cleared, so a later call to
        // listenForCommands binds a new one.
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
     * Sends obj over link and closes link.
     *
     */
    public void sendObjectAndCloseSocket(Socket socket, Object obj) {
        try {
            // Each send creates a new ObjectOutputStream; if obj cannot be serialized the
            // exception is printed and the socket closed.
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            oos.writeObject(obj);
            oos.flush();
            socket.close();
        } catch (Exception e) {
            fPrinter.printError(ControlMessage.ErrorWhileSending.createLocalizedMessage(), e);
            closeSocket(socket);
        }
    }

    /**
     * Close errors are printed but not rethrown, so callers can continue to the next connection.
     */
    private void closeSocket(Socket sock) {
        try {
            sock.close();
        } catch (IOException closeE) {
            fPrinter.printError(ControlMessage.ErrorWhileClosingSocket.createLocalizedMessage(),
                    closeE);
        }
    }

    protected void createServerSocket() throws Exception {
        try {
            // A BindException, e.g. port already in use, becomes DistcompBindException with
            // PORT_BUSY detail; any other IOException becomes PortIOException.
            fSsock = new ServerSocket(fPort);
        } catch (BindException e) {
            throw new DistcompBindException(fPort);
        } catch (IOException e) {
            throw new PortIOException(e, fPort);
        }
    }

    /**
     * Accepts an incoming connection.
     *
     * @return the accepted socket, or null if listening was stopped
     *         before a connection arrived.
     *
     */
    private Socket getSocket() throws IOException {

        Socket s = null;
        // Set on every call so accept never blocks longer than one second per attempt.
        fSsock.setSoTimeout(fSocketTimeoutInMilliSeconds);
        while (shouldListen() && s == null) {
            try {
                // On timeout s stays null and the loop rechecks shouldListen.
                s = fSsock.accept();
            } catch (SocketTimeoutException ste) {
                // Instead of waiting indefinitely in sock.accept(),
                // wait for socketTimeOutInMilliseconds (1 second) and loop 
                // again until shutdown request comes.
                // When shutdown is requested, shouldListen() will become false.
            }
        }

        return s;
    }

    public MDCSCommand getCommand(Socket socket) throws IOException,
                                                        InvalidDistcompClassException {
        MDCSCommand command;
        try {
            // Bounds each blocking read during deserialization; a SocketTimeoutException is an
            // IOException and propagates to the caller.
            socket.setSoTimeout(fSocketTimeoutInMilliSeconds);
            ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
            // The filter accepts only classes in the java, net.jini and toolbox package trees (**
            // covers subpackages) and rejects the rest, which surfaces as InvalidClassException.
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;com.mathworks.**;net.jini.**;!*"));
            // readObject can still throw other IOExceptions, which pass through unchanged.
            command = (MDCSCommand) ois.readObject();
        } catch (InvalidClassException ice) {
            fPrinter.printError(ice);
            // if class is outdated, user will need to upgrade
            throw new InvalidDistcompClassException(Version.VERSION_STRING);
        } catch (ClassNotFoundException cnfe) {
            fPrinter.printError(cnfe);
            throw new InvalidDistcompClassException(Version.VERSION_STRING);    	
        }
        return command;
    }

    /**
     * Returns the command's results, propagating any exception unchanged.
     */
    public MDCSCommandResults runCommand(MDCSCommand command) throws Exception {
        MDCSCommandResults results;
        try {
            results = command.run();
        } catch (Exception e) {        	
            throw e;
        }
        return results;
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

    /**
     * Skips up to MAX_BYTES_TO_FLUSH bytes, stopping early at end of stream or when the one-second
     * timeout expires; every error is swallowed.
     */
    private void flushInputstream(Socket socket) {

        // -1 marks that the old timeout was never read, so the finally block does not restore it.
        int remoteSocketTimeout = -1;
        try {
            remoteSocketTimeout = socket.getSoTimeout();
            socket.setSoTimeout(fSocketTimeoutInMilliSeconds);

            //read 1000000 bytes or until timeout
            InputStream remoteIS = socket.getInputStream();
            remoteIS.skip(MAX_BYTES_TO_FLUSH);
        } catch (Throwable th) {
            //ignore: best effort only.
        }
        finally {
            try {
                // getSoTimeout returns 0 for no timeout, which also passes this test and is
                // restored.
                if(remoteSocketTimeout >= 0) {
                    socket.setSoTimeout(remoteSocketTimeout);
                }
            } catch (Throwable th) {
                //ignore: best effort only.
            }
        }

    }

    /**
     * Wraps a PORT_BUSY detail inside a COULD_NOT_ATTACH_TO_PORT error for the given port.
     */
    private static class DistcompBindException extends DistcompDiagnosticException {

        public DistcompBindException(int port) {
            super(new FormattableException(null, ErrorKey.PORT_BUSY) {},
                  ErrorKey.COULD_NOT_ATTACH_TO_PORT, port);
        }
    }
    
    /**
     * Keeps the original IOException as the cause and reports the port.
     */
    private static class PortIOException extends FormattableException {
        public PortIOException(IOException ioe, int port) {
            super(ioe, ErrorKey.COULD_NOT_ATTACH_TO_PORT, port);
        }
    }

    /**
     * Detail message lists this side's version string and the command's; the remote version number
     * is also recorded.
     */
    private static class VersionException extends DistcompDiagnosticException {
        public VersionException(RemoteCommand command) {
            super(new FormattableException(null, ErrorKey.INVALID_VERSION_DETAIL,
                                           Version.VERSION_STRING, command.getVersionString()) {},
                  ErrorKey.INVALID_VERSION);
            setRemoteVersionNum(command.getVersionNumber());
        }
    }

    /**
     * Reports this side's version string when the received class is unknown, outdated or rejected
     * by the filter.
     */
    private static class InvalidDistcompClassException extends DistcompDiagnosticException {
        private InvalidDistcompClassException(String version) {
            super(new FormattableException(null,
                                           ErrorKey.INVALID_CLASS_DETAIL, version) {},
                  ErrorKey.INVALID_CLASS);
        }
    }

    /**
     * Extends IllegalArgumentException, so constructor failures are unchecked; messages are built
     * from the message creator and the subclass's arguments.
     */
    private static abstract class CommandListenerException extends IllegalArgumentException
                                                           implements I18nMatlabIdentifiedException {
        private final I18nMatlabIdentifiedMessageCreator fErrorMessageCreator;

        public CommandListenerException(I18nMatlabIdentifiedMessageCreator errorMessageCreator) {
            fErrorMessageCreator = errorMessageCreator;
        }

        public CommandListenerException(I18nMatlabIdentifiedMessageCreator errorMessageCreator, Throwable cause) {
            super(cause);
            fErrorMessageCreator = errorMessageCreator;
        }

        protected abstract Object[] getMessageArguments();

        /**
         * Rebuilt on each call from getMessageArguments.
         */
        public String getMessage() {
            return fErrorMessageCreator.createMessage(getMessageArguments());
        }

        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
        }

        public String getMessageID() {
            return fErrorMessageCreator.getMessageID();
        }
    }
}
