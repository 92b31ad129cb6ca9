/*
 * Runs a control service that reads command-line settings (port, log level and an optional log
 * file), sets up logging and can install a shared-secret client certificate. It then opens a
 * passive acceptor on the port. Every accepted connection joins one PeerSession, whose single
 * dispatcher runs work on a one-thread daemon scheduled executor. One monitor object serializes
 * acceptor setup, adding connections and stopListening. Setup failures are thrown as unchecked
 * IllegalArgumentException subclasses that carry localized message IDs.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecretException;
import com.mathworks.toolbox.distcomp.pmode.CommandListenerErrorLogger;
import com.mathworks.toolbox.distcomp.pmode.NonFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.IoConstants;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionListener;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompConsoleHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompFileHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
import com.sun.jini.start.LifeCycle;

import java.io.IOException;
import java.net.InetAddress;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;

/**
 * Both constructors end by calling listenForCommands, so a successfully constructed instance is
 * already accepting connections on fPort.
 */
public final class CommandListener {

	// Controls whether logStdOut prints anything
	private static final boolean SHOULD_PRINT = true;
	
	/**
	 * This is the only executor, and it is handed to the MDCSCommandDispatcher built in
	 * listenForCommands. Its thread is a daemon, so it does not on its own keep the JVM running.
	 */
	private final ScheduledExecutorService fScheduledExecutorService;
	
	/**
	 * listenForCommands holds this lock from creating the acceptor until startAccepting returns. A
	 * connection callback that fires early therefore blocks until fPassiveAcceptor is assigned
	 * before it reads the field.
	 */
	private final Object fMonitor = new Object(); 

	/**
	 * This is static, so it is shared by all instances and overwritten by each listenForCommands
	 * call. It stays 0 until the first call, so getStartTime returns the epoch until then.
	 */
	private static long sStartTime = 0L;
	
	private final int fPort;
	/** This will be an instance of ErrorPrinterImpl when started from the command line. */
	private final ErrorPrinter fErrorPrinter;

	/**
	 * Assigned only inside listenForCommands. stopListening dereferences it, so stopListening must
	 * come after a successful listenForCommands.
	 */
	private PeerPassiveAcceptor fPassiveAcceptor = null;

	public enum ErrorKey {
		COULD_NOT_ATTACH_TO_PORT,
		INVALID_CLASS,
		INVALID_VERSION,
		INVALID_CLASS_DETAIL,
		INVALID_VERSION_DETAIL,
		PORT_BUSY
	}
	
	/**
	 * The arguments are port, log level and an optional log file. For example, {"27350","4"} logs
	 * to the console, and {"27350","4","cl.log"} adds a file handler instead. Any other count
	 * throws before anything is printed.
	 */
	public CommandListener(final String[] args, final LifeCycle lifeCycle) {
		if (args.length != 3 && args.length != 2) {
			throw new WrongNumberOfArgumentsException(args);
		}

		// This must be assigned before any logStdOut call that passes an exception, because that
		// path goes through fErrorPrinter.
		fErrorPrinter = new ErrorPrinterImpl();
		logStdOut(new MJSServiceVersionMessage(Version.VERSION_STRING).getLocalizedMessage());
		fScheduledExecutorService = Executors.
				newSingleThreadScheduledExecutor(NamedThreadFactory.createDaemonThreadFactory("CommandListener.fScheduledExecutorService-", Log.LOGGER));
		logStdOut("Started Command Listener daemon thread");
		
		// First one must be port number
		try {
			// A non-numeric port such as "abc" is reported through the error printer and then
			// rethrown wrapped, with the raw text kept in the message.
			fPort = Integer.parseInt(args[0]);
		} catch (NumberFormatException e) {
			logStdOut("Failed to parse port number.", e);
			throw new CannotParsePortNumberException(args[0], e);
		}
		logStdOut("Set command listener port to: " + fPort);
		
		// Second one must be log level
		final int logLevel;
		try {
			logLevel = Integer.parseInt(args[1]);
		} catch (NumberFormatException e) {
			throw new CannotParseLogLevelException(args[1], e);
		}
		logStdOut("Setting log level to: " + logLevel);
		// The root level is set before any handler is added, so the new handler's level and the
		// logger level both come from the same integer.
		RootLog.setLevel(logLevel);
		logStdOut("Log level set");

		// If third one exists, it must be a log file
		if (args.length == 3) {
			try {
				final String fileName = args[2];
				logStdOut("About to enable command listener logging to: " + fileName);
				// DistcompLevel.getLevelFromValue turns the numeric log level into the handler's
				// level, so the file handler filters at the same level as the root logger.
				final DistcompFileHandler handler = new DistcompFileHandler(fileName, true, DistcompLevel.getLevelFromValue(logLevel));
				RootLog.LOG.addHandler(handler);
				logStdOut("Logging to file enabled");
			} catch (final IOException e) {
				logStdOut("Failed to start logging for command listener due to an IOException: ", e);
				throw new LogFileIOException(args[2], e);
			}
		}
		else{
			// Output to console
			RootLog.LOG.addHandler(new DistcompConsoleHandler(logLevel));
		}
		
		// Add shared secret certificate to client cert store, if required
        try {
            // Boolean.getBoolean reads a system property and returns true only when it equals
            // "true", ignoring case. A missing property counts as false, so both properties must
            // be set for the certificate to be installed.
            boolean isSecureCommunication = Boolean.getBoolean("com.mathworks.toolbox.distcomp.rmi.useSecureCommunication");
            boolean isRequireCertificate = Boolean.getBoolean("com.mathworks.toolbox.distcomp.rmi.requireClientCertificate");
            if (isSecureCommunication && isRequireCertificate) {
            	RootLog.LOG.log(DistcompLevel.FOUR, "Attempting to install certificate from shared secret.");
            	Certificate certificate = SharedSecret.getInstance().getSharedSecretCertificate();
            	// The alias is always the simple class name, so each install writes to the same
            	// store entry.
            	String alias = CommandListener.class.getSimpleName();
            	ClientCertificateStore.getInstance().setCertificateEntry(alias, certificate);
            }
        }
        catch (SharedSecretException e) {
        	// A failure to install the certificate is only reported; construction carries on and
        	// still starts listening.
        	logStdOut("Failed to install certificate for shared secret", e);
        }
		
		logStdOut(new ListeningOnPortMessage(fPort).getLocalizedMessage());
		try {
			listenForCommands();
		} catch (AbstractPeerAcceptor.InitializeServerSocketChannelException e) {
			logStdOut("Failed to open server socket for CommandListener", e);
			// The acceptor failure is wrapped with the port number so the message names the port
			// that could not be opened.
			throw new UnableToOpenServerSocketException(fPort, e);
		}
	}
	
	/**
	 * Used when embedding the listener. It skips argument parsing, logging setup and the
	 * certificate step, and reports through the caller's ErrorPrinter.
	 */
	public CommandListener(final int port, final ErrorPrinter errorPrinter) {
		fPort = port;
		fErrorPrinter = errorPrinter;
		fScheduledExecutorService = Executors.
				newSingleThreadScheduledExecutor(NamedThreadFactory.createDaemonThreadFactory("CommandListener.fScheduledExecutorService-", Log.LOGGER));
		try {
			listenForCommands();
		} catch (AbstractPeerAcceptor.InitializeServerSocketChannelException e) {
			throw new UnableToOpenServerSocketException(fPort, e);
		}
	}

	/**
	 * Print to standard out.
	 * @param message - the message to print
	 */
	private void logStdOut(final String message) { 
		logStdOut(message, null);
	}

	/**
	 * Print to standard out, or report through the error printer if there is an exception.
	 * @param message - the message to print
	 * @param e - the exception, if any, associated with the message
	 */
	private void logStdOut(final String message, final Exception e) { 
		// SHOULD_PRINT is a compile-time constant, so this branch is always taken.
		if (SHOULD_PRINT) {
			if (e == null) {
				//Don't use Log.* here, because logging might not be on high enough.
				System.out.println(message);
			} 
			else {
				fErrorPrinter.printError(message, e);
			}
		}
	}

	public static Date getStartTime() {
		// A new Date is built on each call from the stored millis, so callers cannot change the
		// recorded start time.
		return new Date(sStartTime);
	}
	
	/**
	 * This should NOT be called once the CommandListener has been started.
	 * All it does is set listening for newly incoming CommandCaller connections - it is
	 * already listening for commands from supported callers. 
	 */
	public void listenForCommands() throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
		
		// The start time is recorded before the host-name lookup, so it is updated even when that
		// lookup fails and the method exits early.
		sStartTime = System.currentTimeMillis();
		
		Log.LOGGER.log(Level.FINE, "CommandListener.listenForCommands()");
		/*
		 * This is effectively a session-less acceptor. However, instead of a
		 * session per UUID, all the connections for this acceptor, no matter the
		 * UUID that the remote host announces, get put into a single session.
		 */
		
		final UUID sessionUUID = UUID.randomUUID();
		// The group UUID is fixed, but the session UUID is random, so each call creates a distinct
		// local session identity.
		final PeerInstance localInstance = new PeerInstance(ProtocolId.MDCE_CONTROL, IoConstants.MDCS_COMMAND_GROUP_UUID, sessionUUID);
		final String localHostname;
		try {
			localHostname = InetAddress.getLocalHost().getHostName();
		} catch (final Exception e) {
			Logger.LOGGER.log(Level.SEVERE, "Unable to get host name. Exiting.", e);
			// Throws, so the constructor fails rather than completing without an acceptor.
			throw new IllegalStateException("Unable to get host name.", e);
		}

		final UUID peerGroupUUID = IoConstants.MDCS_COMMAND_GROUP_UUID;
		// The accept info binds fPort for DirectCommunicationGroup with a plain, non-secure
		// acceptor description; the same object is later passed to the acceptor.
		final ServerSocketAcceptInfo socketAcceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(
				DirectCommunicationGroup.class, peerGroupUUID, fPort, 
				10, new AcceptorPlainSecurityDescription(), false);

		// Set up a dispatcher using a thread pool
		final Set dispatchers = new HashSet<>();
		// A single dispatcher backed by the shared single-thread executor handles commands for
		// every connection in the session.
		dispatchers.add(new MDCSCommandDispatcher(fScheduledExecutorService));
		
		// Add a listener so when the connection dies, so does the session.
		final List<PeerInstance> remoteInstances = new ArrayList<PeerInstance>();
		// The list holds only the local instance and is passed to the error handler for both of
		// its list parameters.
		remoteInstances.add(localInstance);		
		final NonFatalErrorHandler handler = new NonFatalErrorHandler(false, null, remoteInstances, remoteInstances, new CommandListenerErrorLogger());
		final PeerSession serverSession = new PeerSession(socketAcceptInfo, localInstance, handler, dispatchers);
		// Whether the session closes normally or with an error, the same normalShutdown cleanup
		// runs.
		serverSession.addSessionListener(new PeerSessionListener() {

			@Override
			public void sessionClosed(final PeerSessionEndedEvent event) {
				serverSession.normalShutdown();
			}


			@Override
			public void sessionErrored(final PeerSessionEndedEvent event) {
				serverSession.normalShutdown();
			}
		});
		
		// Holding the monitor across creation and startAccepting makes the acceptor assignment
		// visible to connection callbacks and to stopListening before they can use it.
		synchronized (fMonitor) {

			try {
				fPassiveAcceptor = new PeerPassiveAcceptor(localHostname, localInstance, socketAcceptInfo);
			} catch (final AbstractPeerAcceptor.InitializeServerSocketChannelException e) {
				Logger.LOGGER.log(Level.SEVERE, "Unable to create peerAcceptor. Exiting.", e);
				// The failure is logged here as well as rethrown; the constructors then wrap it in
				// UnableToOpenServerSocketException.
				throw e; // Re-throw so the caller can report the failure
			}

			//Add the connection to the server session
			Log.LOGGER.log(Level.FINE, "Starting to accept connections...");
			// New connection added - just put it in the server session.
			fPassiveAcceptor.startAccepting((final Connection connection) -> {
				// Every accepted connection goes into the same serverSession, whatever UUID the
				// remote side announces.
				Log.LOGGER.log(Level.FINE, "Adding new connection to session...");
				try {
					// The lock is taken again for each connection, so adding a connection never
					// overlaps with stopListening or with the outer setup block.
					synchronized (fMonitor) {
						serverSession.addConnection(connection, fPassiveAcceptor);
					}
					Log.LOGGER.log(Level.FINE, "New connection added");
				} catch (final Exception e) {
					// A failure to add one connection is logged with the remote instance and kept
					// inside the callback; it does not reach the acceptor.
					Logger.LOGGER.log(Level.SEVERE, "Unable to add connection from " + connection.getRemoteInstance() + " to session.", e);
				}
			});
		}

	}

	/**
	 * This closes only the acceptor under the monitor. The server session is shut down through its
	 * listener, not here.
	 */
	public void stopListening(){
		synchronized(fMonitor){
			fPassiveAcceptor.close();
		}
	}
	
	/**
	 * This is an IllegalArgumentException, so it is unchecked. Each subclass supplies a BaseMsgID,
	 * and the text is built anew on every getMessage call by the XMLMessageCreator.
	 */
	private static abstract class CommandListenerException extends IllegalArgumentException implements I18nMatlabIdentifiedException {

		private static final long serialVersionUID = 2575574968952747934L;
		
		private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
		
		CommandListenerException() {
			super();
		}
		
		CommandListenerException(final Throwable cause) {
			super(cause);
		}
		
		protected abstract BaseMsgID getFilledMessage();
		
		protected abstract BaseMsgID getFilledLocalizedMessage();

		@Override
		public String getMessage() {
			// The message ID in getMessageID comes from the same unlocalized BaseMsgID that this
			// method uses.
			return fErrorMessageCreator.createMessage(getFilledMessage());
		}

		@Override
		public String getLocalizedMessage() {
			return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
		}

		@Override
		public String getMessageID() {
			return fErrorMessageCreator.createMessageID(getFilledMessage());
		}
	}
	
	/**
	 * Wraps the IOException from creating the file handler, together with the log file name that
	 * was given.
	 */
	private static final class LogFileIOException extends CommandListenerException {

		private static final long serialVersionUID = 3685087071624381859L;
		
		private final BaseMsgID fBaseMsgID;
		
		private LogFileIOException(final String logFile, final IOException cause) {
			super(cause);
			fBaseMsgID = new mjs.LogFileIO(logFile);
		}
		
		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}
		
		@Override 
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
		
	}
	
	public static final class WrongNumberOfArgumentsException extends CommandListenerException {

		private static final long serialVersionUID = -3498199622598279356L;
		
		private final BaseMsgID fBaseMsgID;
		
		private WrongNumberOfArgumentsException(final String[] args) {
			super();
			// The arguments are shown through Arrays.toString; for example, {"1"} becomes "[1]"
			// and an empty array becomes "[]".
			fBaseMsgID = new mjs.WrongNumberOfArguments(Arrays.toString(args));
		}
		
		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}
		
		@Override 
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
		
	}
	
	public static final class CannotParsePortNumberException extends CommandListenerException {

		private static final long serialVersionUID = 3685087071624381859L;
		
		private final BaseMsgID fBaseMsgID;
		
		private CannotParsePortNumberException(final String value, final NumberFormatException cause) {
			super(cause);
			fBaseMsgID = new mjs.CannotParsePortNumber(value);
		}
		
		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}
		
		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
		
	}
	
	public static final class CannotParseLogLevelException extends CommandListenerException {

		private static final long serialVersionUID = -4944757467733397456L;
		
		private final BaseMsgID fBaseMsgID;
		
		private CannotParseLogLevelException(final String value, final NumberFormatException cause) {
			super(cause);
			fBaseMsgID = new mjs.CannotParseLogLevel(value);
		}
		
		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}
		
		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
		
	}
	
	
	public static final class UnableToOpenServerSocketException extends CommandListenerException {

		private static final long serialVersionUID = 7365594516132171406L;
		
		private final BaseMsgID fBaseMsgID;

		private UnableToOpenServerSocketException(final int port, final AbstractPeerAcceptor.InitializeServerSocketChannelException cause) {
			super(cause);
			// The port is turned into a string because the message ID takes only string
			// parameters.
			fBaseMsgID = new mjs.UnableToOpenServerSocket(Integer.toString(port));
		}
		
		@Override 
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override 
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
	}
	
	/**
	 * Both message classes are built in the command-line constructor only to get localized text
	 * for standard output.
	 */
	private static final class MJSServiceVersionMessage extends ControlMessage {
		MJSServiceVersionMessage(final String version) {
			super(new mjs.MJSServiceVersion(version));
		}
	}
	
	private static final class ListeningOnPortMessage extends ControlMessage {
		ListeningOnPortMessage(final int port) {
			super(new mjs.ListeningOnPort(Integer.toString(port)));
		}
	}
}
