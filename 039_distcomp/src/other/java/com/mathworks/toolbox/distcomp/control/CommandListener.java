/*
 * Runs a TCP control listener that serves one command per connection on a background thread. Each
 * accepted socket goes through the same steps: an int handshake, reading one serialized
 * MDCSCommand, a version check, running the command, and writing back a single serialized object
 * (the results or the throwable) before closing; I/O failures just close the socket. The
 * argument-parsing constructor sets up logging, may install a shared-secret certificate, prints
 * status and starts a daemon thread on listenForCommands. The two-argument constructor only stores
 * its values, so the caller must call listenForCommands itself. The loop and
 * stopListening/startListening share one synchronized flag, and accept polls with a one-second
 * timeout so a stop is noticed between connections.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecretException;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompConsoleHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
import com.sun.jini.start.LifeCycle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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

public final class CommandListener {
	// A maximum limit in number of bytes for flushing
	private static final int MAX_BYTES_TO_FLUSH = 1000000;

    /**
     * Port handed to ServerSocket. It is not range-checked here: "70000" parses as an int, but
     * ServerSocket then throws IllegalArgumentException, which listenForCommands prints before
     * returning.
     */
    private int fPort;
    private ErrorPrinter fPrinter;
    /**
     * Guarded by this instance's monitor; read only through shouldListen so the loop thread sees
     * changes made from other threads.
     */
    private boolean fShouldListen = true;
    /**
     * Only the argument-parsing constructor sets this; it stays null for listeners built with a
     * port and printer.
     */
    private Thread fListeningThread = null;
    /**
     * One timeout shared by accept polling, reading the command object and draining input.
     */
    private final int fSocketTimeoutInMilliSeconds = 1000;
    /**
     * Created at the start of listenForCommands, and closed and set to null when the loop ends.
     */
    private ServerSocket fSsock = null;
    /**
     * Controls every console print; the port-and-printer constructor leaves it false, so that
     * listener runs silently.
     */
    private boolean fPrint = false;
    /**
     * Static, so it is shared by all instances and overwritten by each started listener; it stays
     * 0 until one starts.
     */
    private static long sStartTime; // The server start time

    /**
     * Parses the arguments and starts listening for commands on a daemon thread.
     *
     * @param args     String array containing the port number and loglevel.
     *                 If these fail to parse an exception is thrown.
     * @param lifeCycle the service life cycle
     */
    public CommandListener(String[] args, LifeCycle lifeCycle) {
        int port;
        int logLevel;
 
        // Exactly two arguments are needed: port, then log level. For {"9000"} the message shows
        // the array as "[9000]".
        if (args.length != 2) {
            throw new WrongNumberOfArgumentsException(args);
        }

        fPrint = true;
        
        if (fPrint) {
            System.out.println(new MDCEServiceVersionMessage(Version.VERSION_STRING).getLocalizedMessage());
        }
        
        try {
            // Any signed decimal int is accepted, so "-1" passes here and fails only when the
            // socket is created.
            port = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            // Construction result: Exception, with a custom internationalized message.
            throw new CannotParsePortNumberException(args[0], e);
        }
        
        fPort = port;

        // Set the MDCS root level logging handler
        try {
            logLevel = Integer.parseInt(args[1]);
            // The handler is added only after the level parses; a bad level throws before fPrinter
            // or the thread exist.
            RootLog.LOG.addHandler(new DistcompConsoleHandler(logLevel));
        } catch (NumberFormatException e) {
            // Construction result: Exception, with a custom internationalized message.
            throw new CannotParseLogLevelException(args[1], e);
        }

        fPrinter = new ErrorPrinterImpl();

        // Use the shared secret to secure the communication with the client.
        try {
            // Boolean.getBoolean reads system properties. The certificate is installed only when
            // secure communication is on and clients are not marked trusted.
            if (Boolean.getBoolean("com.mathworks.toolbox.distcomp.rmi.useSecureCommunication") &&
                    !Boolean.getBoolean("com.mathworks.toolbox.distcomp.rmi.clientsAreTrusted")) {
                RootLog.LOG.log(DistcompLevel.SIX,
                        "Attempting to install certificate from shared secret.");

                final Certificate cert =
                        SharedSecret.getInstance().getSharedSecretCertificate();

                // The store alias is the simple class name, "CommandListener".
                final String certificateName = CommandListener.class.getSimpleName();

                // Add the shared secret certificate to the client certificate store.
                ClientCertificateStore.getInstance().setCertificateEntry(certificateName, cert);
            }
        } catch (SharedSecretException e) {
            // A missing or unreadable shared secret is only reported, and startup continues
            // without the certificate.
            if (fPrint) {
                fPrinter.printError(e);
            }
        }

        if (fPrint) {
            System.out.println(new ListeningOnPortMessage(fPort).getLocalizedMessage());
        }
 
        Runnable runnable = new Runnable() {
                public void run() {
                    listenForCommands();      
                }    
            };
        
        fListeningThread = new Thread(runnable,
                                      "Control CommandListener");
            
        // A daemon thread does not keep the JVM alive once the service's other threads finish.
        fListeningThread.setDaemon(true);
        fListeningThread.start();
        // Recorded after start(), so the thread may briefly run before getStartTime reflects it.
        sStartTime = System.currentTimeMillis();
    }

    /**
     * Creates a listener for the given port without starting it.
     */
    public CommandListener(int port, ErrorPrinter printer) {
        fPort = port;
        fPrinter = printer;
    }

    /**
     * Returns the start time of the CommandListener.
     *
     * @return the start time
     */
    public static Date getStartTime() {
        // Returns the epoch (time 0) if no listener has been started through the argument-parsing
        // constructor.
        return new Date(sStartTime);
    }
    
    /**
     * Blocks the calling thread until stopListening is called. A failure to bind ends it at once,
     * and a failure on one connection only skips that connection.
     */
    public void listenForCommands() {
        
        Socket socket;
        MDCSCommandResults results;  
        MDCSCommand command;
        DataInputStream  dataIn;
        DataOutputStream dataOut;
        // Resets the flag so a stopped listener can run again; a stopListening made before this
        // point is therefore undone.
        startListening();
        
        try {
            // If binding fails, the error is printed and nothing is served; fSsock stays null.
            createServerSocket();
        }
        catch (Exception e) {
            fPrinter.printError(e);
            return;
        }
        
        while (shouldListen()) {          
            try {
                socket = getSocket();       
            } catch (Exception e) {
                // An accept failure is reported and the loop retries; it does not stop the
                // listener.
                fPrinter.printError(new ErrorWhileReceivingCommandMessage().getLocalizedMessage(), e);
                continue;
            }

            /* socket is null when listening was stopped, 
               see getSocket */
            if (socket==null) {
                break;
            }

            try {
                dataIn = new DataInputStream(socket.getInputStream());
                // The client sends two ints first, read big-endian by DataInputStream.
                int clientProtocol = dataIn.readInt();
                int clientSubProtocol = dataIn.readInt();
                // attempt to write command protocol and version to client
                dataOut = new DataOutputStream(socket.getOutputStream());
                // The listener's own values are written before the check, so the client receives
                // them even when the check rejects it.
                dataOut.writeInt(2999);
                dataOut.writeInt(24);
                dataOut.flush();
                try {
                    CommandDialogHandShake.checkProtocolAndVersion(clientProtocol, clientSubProtocol);
                } catch (CommandDialogHandShake.HandShakeException e) {
                    // On a mismatch the socket is closed without any further reply.
                    fPrinter.printError(new ProblemWithProtocolAndVersionMessage().getLocalizedMessage(), e);
                    closeSocket(socket);
                    continue; // while
                }
            } catch ( IOException e) {
                // An I/O failure during the handshake closes the connection without printing
                // anything.
                closeSocket(socket);
                continue; // while (shouldListen()) 
            }
            
            try {
                command = getCommand(socket);
            } catch (IOException e) {
                // I/O errors here, including a read that times out after a second, drop the
                // connection silently.
                closeSocket(socket);
                continue; // while (shouldListen())
            } catch (Throwable e) {
                // Other throwables, such as InvalidDistcompClassException or a ClassCastException
                // for a non-command object, are printed, unread input is drained, and the
                // throwable itself is sent as the reply.
                fPrinter.printError(e);
                flushInputstream(socket);
                sendObjectAndCloseSocket(socket, e);
                continue; // while (shouldListen())
            } 

            try {
                if (!command.checkVersion()) {

                    // The exception carries both the local and the command's version strings, so
                    // the client sees which side differs.
                    VersionException versionException = new VersionException(command);
                    //Sent to the client and printed here
                    fPrinter.printError(versionException);
                    sendObjectAndCloseSocket(socket, versionException);
                    continue; // while (shouldListen())
                }
            } catch (Throwable t) {
                // An exception thrown by checkVersion itself is reported and returned the same way
                // as a failed check.
                fPrinter.printError(t);
                sendObjectAndCloseSocket(socket, t);
                continue; // while (shouldListen())
            }
            
            //User is allowed to see what's going on
            if (fPrint) {
                System.out.println(command.getPreRunDescription());
            }
 
            try {
                // Any throwable from the command, including Errors, becomes the reply. If it
                // cannot be serialized, the send fails and the socket is simply closed.
                results = runCommand(command);
            } catch (Throwable e) {
                fPrinter.printError(e);
                sendObjectAndCloseSocket(socket, e);
                continue; // while (shouldListen())     
            }
            
            //User is allowed to see what's going on if we're displaying output
            if (fPrint) {
                // Only results that implement DisplayableResults print a post-run description.
                if (results instanceof DisplayableResults) {
                    System.out.println(((DisplayableResults)results).getPostRunDescription());
                }
            }
            sendObjectAndCloseSocket(socket, results);
        }
        
        // The server socket is released when the loop ends; setting it to null lets a later call
        // bind a fresh one.
        if (!fSsock.isClosed()) {
            try {
                fSsock.close();
            } catch (Exception e) {
                fPrinter.printError(e); 
            }
        }
        fSsock=null;
    }
    
    /**
     * Each call wraps the stream in a new ObjectOutputStream, which writes its own stream header,
     * so exactly one object is sent per connection before the close.
     */
    public void sendObjectAndCloseSocket(final Socket socket, final Object object) {
        try {
            final ObjectOutputStream objectOutstream =
                new ObjectOutputStream(socket.getOutputStream());
            objectOutstream.writeObject(object);
            objectOutstream.flush();
            socket.close();
        } catch (Exception e) {
            // On any failure the error is printed and the socket closed again, so the connection
            // is not left open.
            fPrinter.printError(new ErrorWhileSendingMessage().getLocalizedMessage(), e);
            closeSocket(socket);
        }
    }
    
    /**
     * Close failures are only reported; callers always move on.
     */
    private void closeSocket(final Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            fPrinter.printError(new ErrorWhileClosingSocketMessage().getLocalizedMessage(), e);
        }
    }
    
    /**
     * BindException is caught before IOException because it is a subclass. A busy port gives
     * DistcompBindException, and other I/O failures give PortIOException; both carry the port.
     */
    protected void createServerSocket() throws Exception
    {
        // Bind to the configured port.
        try {
            fSsock = new ServerSocket(fPort);
        } catch (BindException e) {
            throw new DistcompBindException(fPort);
        } catch (IOException e) {
            throw new PortIOException(e, fPort);
        }
    }

    /**
     * Returns null only when listening has been stopped; otherwise it keeps waiting for a
     * connection.
     */
    private Socket getSocket() throws IOException
    {
        // Wait for the connection.
        // Once a connection is made, return the connection socket.
        Socket socket = null;
        fSsock.setSoTimeout(fSocketTimeoutInMilliSeconds);
        
        //Need the shouldListen check in the accept loop as well to
        //allow blocking ctrl programs
        while (shouldListen() && socket==null) {
            try {
                // accept wakes every 1000 ms with SocketTimeoutException, so a stopListening call
                // takes effect within about a second even when no client connects.
                socket = fSsock.accept();
            } catch (SocketTimeoutException e) {
                // Check shouldListen again and keep waiting
            }
        }
        
        return socket;
    }
    
    public MDCSCommand getCommand(final Socket socket) throws java.io.IOException, InvalidDistcompClassException {
        MDCSCommand command;
        try {
            // The one-second timeout also bounds the wait for the command bytes; a stalled client
            // produces a SocketTimeoutException, which the caller treats as an IOException.
            socket.setSoTimeout(fSocketTimeoutInMilliSeconds);
            final ObjectInputStream input = new ObjectInputStream(socket.getInputStream());
            // The filter allows only classes matching the listed package patterns, and the
            // trailing "!*" rejects everything else. A rejected class raises InvalidClassException
            // during readObject.
            input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;com.mathworks.**;net.jini.**;!*"));
            // The cast is not guarded, so a filtered-in object of another type raises
            // ClassCastException to the caller.
            command = (MDCSCommand) input.readObject();
        } catch (InvalidClassException e) {
            fPrinter.printError(e);
            // Both class failures become the same exception carrying the local version string,
            // which the caller sends back to the client.
            throw new InvalidDistcompClassException(Version.VERSION_STRING);
        } catch (ClassNotFoundException e) {
            fPrinter.printError(e);
            throw new InvalidDistcompClassException(Version.VERSION_STRING);
        }
        
        return command;
    }
    
    /**
     * Exceptions from run propagate unchanged; the results object is returned as the command
     * produced it, possibly null.
     */
    public MDCSCommandResults runCommand(final MDCSCommand command) throws Exception {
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
    
    /**
     * Synchronized with shouldListen so the loop thread sees the cleared flag on its next poll.
     */
    public synchronized void stopListening() {
        fShouldListen = false;
    }
    
    public synchronized void startListening() {
        fShouldListen = true;
    }

    /**
     * Skip up to MAX_BYTES_TO_FLUSH bytes of remaining data on the input stream, restoring the
     * original socket timeout afterwards.
     */
    private void flushInputstream(final Socket socket) {
        // -1 marks "unknown", so the finally block restores the timeout only if it was actually
        // read.
        int originalSoTimeout = -1;

        try {
            originalSoTimeout = socket.getSoTimeout();
            socket.setSoTimeout(fSocketTimeoutInMilliSeconds);
            // skip may return after fewer bytes. With the one-second timeout, a client that stops
            // sending ends the skip with an exception, which is swallowed here.
            socket.getInputStream().skip(MAX_BYTES_TO_FLUSH);
        } catch (Throwable exception) {
            // Not much we can do other than give up
        } finally {
            if (originalSoTimeout >= 0) {
                try {
                    socket.setSoTimeout(originalSoTimeout);
                } catch (Throwable exception) {
                    // Not much we can do other than give up
                }
            }
        }
    }

    /**
     * Message keys for the formattable exceptions below. COULD_NOT_ATTACH_TO_PORT is the outer key
     * for both port failures, and PORT_BUSY is the detail for a bind conflict.
     */
    public enum ErrorKey {
        COULD_NOT_ATTACH_TO_PORT,
        INVALID_CLASS,
        INVALID_VERSION,
        INVALID_CLASS_DETAIL,
        INVALID_VERSION_DETAIL,
        PORT_BUSY
    }
    
    /**
     * Argument errors are IllegalArgumentExceptions (via the base class) whose text comes from a
     * message-catalog entry.
     */
    private static final class WrongNumberOfArgumentsException extends CommandListenerException {
        private final BaseMsgID fBaseMsgID;
        
        private WrongNumberOfArgumentsException(final String[] args) {
            super();
            
            fBaseMsgID = new mjs.WrongNumberOfArguments(Arrays.toString(args));
        }
        
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static final class CannotParsePortNumberException extends CommandListenerException {
        private final BaseMsgID fBaseMsgID;
        
        private CannotParsePortNumberException(final String portString, final NumberFormatException e) {
            super(e);
            
            fBaseMsgID = new mjs.CannotParsePortNumber(portString);
        }
        
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static final class CannotParseLogLevelException extends CommandListenerException {
        private final BaseMsgID fBaseMsgID;
        
        private CannotParseLogLevelException(final String logLevelString, final NumberFormatException e) {
            super(e);
            
            fBaseMsgID = new mjs.CannotParseLogLevel(logLevelString);
        }
        
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Common base for the localized console and error texts built from catalog entries.
     */
    private abstract static class CommandListenerMessage extends ControlMessage {
        CommandListenerMessage()
        {
            super();
        }
    }
    
    private static final class MDCEServiceVersionMessage extends CommandListenerMessage {
        private final BaseMsgID fBaseMsgID;
        
        MDCEServiceVersionMessage(final String version)
        {
            super();
            
            fBaseMsgID = new mjs.MDCEServiceVersion(version);
        }
        
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static final class ListeningOnPortMessage extends CommandListenerMessage {
        private final BaseMsgID fBaseMsgID;
        
        ListeningOnPortMessage(final int port)
        {
            super();
            
            // The port is passed as a string, because the catalog entry takes string arguments.
            fBaseMsgID = new mjs.ListeningOnPort(Integer.toString(port));
        }

        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static final class ErrorWhileSendingMessage extends CommandListenerMessage {
        private final BaseMsgID fBaseMsgID;

        ErrorWhileSendingMessage()
        {
            super();
            
            fBaseMsgID = new mjs.ErrorWhileSending();
        }

        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static final class ErrorWhileClosingSocketMessage extends CommandListenerMessage {
        private final BaseMsgID fBaseMsgID;
        
        ErrorWhileClosingSocketMessage()
        {
            super();

            fBaseMsgID = new mjs.ErrorWhileClosingSocket();
        }

        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static final class ErrorWhileReceivingCommandMessage extends CommandListenerMessage {
        private final BaseMsgID fBaseMsgID;

        ErrorWhileReceivingCommandMessage()
        {
            super();

            fBaseMsgID = new mjs.ErrorWhileReceivingCommand();
        }

        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    private static final class ProblemWithProtocolAndVersionMessage extends CommandListenerMessage {
        private final BaseMsgID fBaseMsgID;
        
        ProblemWithProtocolAndVersionMessage()
        {
            super();
            
            fBaseMsgID = new mjs.ProblemWithProtocolAndVersion();
        }
        
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    /**
     * Subclasses supply only the catalog message ids; the message creator turns them into plain or
     * localized text.
     */
    private abstract static class CommandListenerException extends IllegalArgumentException implements I18nMatlabIdentifiedException {
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        
        public CommandListenerException()
        {
            super();
        }
        
        public CommandListenerException(final Throwable cause)
        {
            super(cause);
        }

        protected abstract BaseMsgID getFilledMessage();
        
        protected abstract BaseMsgID getFilledLocalizedMessage();
        
        public String getMessage() {
            return fErrorMessageCreator.createMessage(getFilledMessage());
        }
        
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
        }
        
        public String getMessageID() {
            // The id joins the catalog id and message id with a colon, for example catalog "a" and
            // id "b" give "a:b".
            return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
        }
    }

    private static class PortIOException extends FormattableException {
        public PortIOException(final IOException cause, final int port) {
            // Keeps the original IOException as the cause and adds the port to the formatted
            // message.
            super(cause, ErrorKey.COULD_NOT_ATTACH_TO_PORT, port);
        }
    }

    private static class DistcompBindException extends DistcompDiagnosticException {
        public DistcompBindException(final int port) {
            // An empty anonymous FormattableException carries the PORT_BUSY detail, while the
            // outer key and the port describe the failed attach.
            super(
                    new FormattableException(null, ErrorKey.PORT_BUSY) {
                    },
                    ErrorKey.COULD_NOT_ATTACH_TO_PORT,
                    port
            );
        }
    }

    private static class VersionException extends DistcompDiagnosticException {
        /**
         * Create a new version exception for the given command.
         */
        public VersionException(final RemoteCommand command) {
            // The detail lists the local version string first, then the command's version string.
            super(
                    new FormattableException(null, ErrorKey.INVALID_VERSION_DETAIL, Version.VERSION_STRING,
                            command.getVersionString()) {
                    },
                    ErrorKey.INVALID_VERSION);

            // The command's numeric version is also stored on the exception alongside the
            // formatted text.
            setRemoteVersionNum(command.getVersionNumber());
        }
    }

    private static class InvalidDistcompClassException extends DistcompDiagnosticException {
        /**
         * Create a new invalid class exception for the given version string.
         */
        private InvalidDistcompClassException(final String versionString) {
            // Only the local version string is available here, because the command could not be
            // read.
            super(
                    new FormattableException(null, ErrorKey.INVALID_CLASS_DETAIL, versionString) {
                    },
                    ErrorKey.INVALID_CLASS);
        }
    }
}
