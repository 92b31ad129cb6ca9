/*
 * Sends one command to a control service at a host and port and returns the command's results,
 * running the command's beforeRun and afterRun hooks around the remote exchange. The class is
 * static-only: a PeerSession is opened with a results dispatcher registered as a listener, and the
 * versioned command message is sent through the session. The caller then blocks on the dispatcher,
 * once for the handshake reply and once for the final results. Every failure path is turned into a
 * FormattableException through ERROR_FACTORY and the private ErrorKey enum, and the results path
 * and each shown remote-error path shut the session down before returning or throwing.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.VersionMismatchException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.AdminUserRegistrar;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.IoConstants;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;
import com.mathworks.toolbox.distcomp.util.Version;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

/**
 * Sends an MDCSCommand and waits for and then returns its MDCSCommandResults.
 * One PeerSession is used for the whole exchange. For a protected command a
 * handshake command is sent first; its results tell whether the command has
 * to be signed before it is sent:
 *  client -> server -> handshake command
 *  client <- server <- handshake results
 *  client -> server -> command (signed if required)
 *  client <- server <- MDCSCommandResultsMessage
 *
 * For other commands only the last two steps are performed.
 */
public final class CommandSender {
  /**
   * Single shared factory typed on this class's own ErrorKey, so every exception raised here
   * carries one of those keys.
   */
  private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<ErrorKey>();

  /**
   * Private constructor: the class only offers static methods.
   */
  private CommandSender() {
    // do nothing
  }

  /**
   * Send an MDCSCommand and wait for the results and return them.
   * 
   * @param command
   * @param host
   * @param port
   * @return results of running the command.
   * @throws Exception 
   */
  public static MDCSCommandResults sendAndRunCommand(final MDCSCommand command, final String host, final int port) throws Exception {
    // Public entry point that supplies a SystemSharedSecretProvider, which is used only if the
    // remote side asks for signing.
    return sendAndRunCommand(command, host, port, new SystemSharedSecretProvider());
  }

  /**
   * Package-visible overload that lets the secret provider be injected. The command parameter is
   * not final because it may be replaced by a signed wrapper before sending.
   */
  static MDCSCommandResults sendAndRunCommand(MDCSCommand command, final String host, final int port,
                                              SharedSecretProvider secretProvider) throws Exception {
    Log.LOGGER.log(Level.FINE, "CommandSender.sendAndRunCommand(cmd: " + command + ", host: " + host + ", port: " + port);
    // beforeRun runs before any connection attempt, so it still happens when connecting then
    // fails, and afterRun is reached only after results arrive.
    command.beforeRun();

    // Each call gets a fresh random peer UUID, while the group UUID is a fixed shared constant, so
    // every command connection joins the same group under a new identity.
    final UUID peerUuid = UUID.randomUUID();
    final UUID groupUuid = IoConstants.MDCS_COMMAND_GROUP_UUID;

    final InetSocketAddress socketAddress = new InetSocketAddress(host, port);
    // The time allowed for remote connection attempts comes from the command itself through
    // maxTimeForRemoteTries.
    final ServerSocketConnectInfo connectInfo = ServerSocketConnectInfo.createServerSocketConnectInfo(DirectCommunicationGroup.class, socketAddress,
                                                                                                      groupUuid,
                                                                                                      new ConnectorPlainSecurityDescription(),
                                                                                                      command.maxTimeForRemoteTries(), Long.MAX_VALUE, 5);
    final PeerInstance peerMe = new PeerInstance(ProtocolId.MDCE_CONTROL, groupUuid, peerUuid);

    PeerConnector peerConnector = new PeerConnector();
    final Connection connection;
    try {
      Log.LOGGER.log(Level.FINE, "CommandSender connecting for cmd: " + command + "...");
      // Only CouldNotConnectException and HandShakeException are mapped below; any other exception
      // from the connect call propagates unchanged.
      connection = peerConnector.activelyConnectTo(connectInfo, peerMe);
      Log.LOGGER.log(Level.FINE, "CommandSender connected for cmd: " + command);
    } catch (PeerConnector.CouldNotConnectException e) {
      throw handleConnectionException(e, host, port);
    } catch (HandShake.HandShakeException e) {
      throw handleConnectionException(e, host, port);
    }

    // The dispatcher is handed to the session at construction, so it is already listening before
    // any message goes out and no reply can arrive unobserved.
    Set stateChangeListeners = new HashSet();

    final MDCSCommandResultsDispatcher resultsDispatcher = new MDCSCommandResultsDispatcher();
    stateChangeListeners.add(resultsDispatcher);

    final PeerSession session = new PeerSession(connection.getJoinInfo(), peerMe, new PeerSessionFatalErrorHandler(), stateChangeListeners);
    try {
      // A failure to attach the connection is mapped the same way as a failure to connect.
      session.addConnection(connection, peerConnector);
    } catch (PeerSession.RemoteConnectionInitException e) {
      throw handleConnectionException(e, host, port);
    }

    // Only protected operations pay for the extra handshake round trip; for all others the command
    // is sent directly.
    if (command.protectedOperation()) {
      Log.LOGGER.log(Level.FINE, "CommandSender sending handshake command...");

      // send MDCSHandshakeCommand first.
      final MDCSVersionedCommandMessage messageToSend = new MDCSVersionedCommandMessage(new MDCSHandshakeCommand(), Version.VERSION_NUM);

      session.getOutputGroup().sendTo(connection.getRemoteInstance(), messageToSend);

      Log.LOGGER.log(Level.FINE, "CommandSender sent handshake command...");
      Log.LOGGER.log(Level.FINE, "CommandSender waiting for handshake command...");

      // Blocks until the dispatcher delivers a message; the same dispatcher is waited on again
      // later for the command's own results.
      MDCSCommandResultsMessage handshakeResultsMessage = resultsDispatcher.waitForResultsMessage();

      Log.LOGGER.log(Level.FINE, "CommandSender results received handshake results message: " + handshakeResultsMessage);

      if (handshakeResultsMessage.hasResults()) {
        // The handshake reply is cast to the handshake result type, so a reply of any other result
        // type fails here with ClassCastException.
        final MDCSHandshakeCommand.MDCSHandshakeCommandResult handshakeResults = (MDCSHandshakeCommand.MDCSHandshakeCommandResult)handshakeResultsMessage.getResults();
        final boolean performSigning = handshakeResults.isRequireScriptSigning();
        if (performSigning) {
          Log.LOGGER.log(Level.FINE, "CommandSender signing command");
          // replace the command with a signed one.
          try {
            // Any throwable from signing, including Errors, is wrapped under
            // FAILED_TO_SIGN_COMMAND_ERROR.
            command = SignedMDCSCommand.create(command, secretProvider);
          } catch (Throwable e) {
            throw ERROR_FACTORY.diagnose(e, ErrorKey.FAILED_TO_SIGN_COMMAND_ERROR);
          }
        }
      } else {
        // The session is closed before the remote failure is converted and thrown.
        session.normalShutdown();
        throw handleRunResultThrowable(handshakeResultsMessage.getThrowable(), host);
      }
    }

    // The local version number travels with the command so the receiver can compare it with its
    // own.
    final MDCSVersionedCommandMessage messageToSend = new MDCSVersionedCommandMessage(command, Version.VERSION_NUM);
    Log.LOGGER.log(Level.FINE, "CommandSender sending message cmd: " + command + "...");
    session.getOutputGroup().sendTo(connection.getRemoteInstance(), messageToSend);
    Log.LOGGER.log(Level.FINE, "CommandSender message sent cmd: " + command);
    Log.LOGGER.log(Level.FINE, "CommandSender waiting for results cmd: " + command + "...");
    MDCSCommandResultsMessage resultsMessage = resultsDispatcher.waitForResultsMessage();
    Log.LOGGER.log(Level.FINE, "CommandSender results received cmd: " + command + " resultsMessage: " + resultsMessage);

    if (resultsMessage.hasResults()) {
      final MDCSCommandResults results = resultsMessage.getResults();
      // The session is closed before afterRun, so afterRun runs without the connection; a failure
      // there replaces the results with a mapped exception.
      session.normalShutdown();
      try {
        Log.LOGGER.log(Level.FINE, "CommandSender running afterRun cmd: " + command + " results: " + results + "...");
        command.afterRun();
        Log.LOGGER.log(Level.FINE, "CommandSender finished afterRun cmd: " + command);
      } catch (Exception e) {
        throw handleAfterRunThrowable(e, host, port);
      }
      return resultsMessage.getResults();
    } else {
      session.normalShutdown();
      throw handleRunResultThrowable(resultsMessage.getThrowable(), host);
    }
  }

  /**
   * For the given exception/error, create an appropriate exception/error.
   * 
   * @param e
   * @param host
   * @param port
   * @return non-null exception or error.
   */
  private static FormattableException handleConnectionException(Exception e, String host, int port) {
    // The unknown-host case is checked first so it gets its own key even if it would also match
    // the general could-not-connect case. Other inputs, such as RemoteConnectionInitException, are
    // wrapped as they are. Every result is finally wrapped under MDCS_COULD_NOT_CONNECT with the
    // host, readable through HostGetter.
    Exception toDiagnose = e;
    if (e instanceof PeerConnector.CouldNotConnectUnknownHostException) {
      toDiagnose = ERROR_FACTORY.createFormattableException(null, ErrorKey.UNKNOWN_HOST, host);
    } else if (e instanceof PeerConnector.CouldNotConnectException) {
      // Message parameters are the base port derived from the remote command port, the host, then
      // the port.
      toDiagnose = ERROR_FACTORY.createFormattableException(null, ErrorKey.FAILED_TO_CONNECT, PortConfig.getBasePortFromRemoteCommandPort(port), host, port);
    } else if (e instanceof HandShake.HandShakeException) {
      toDiagnose = ERROR_FACTORY.createFormattableException(null, ErrorKey.HANDSHAKE_FAILED, Version.getReleaseStringFromNumber(Version.VERSION_NUM),
                                                       PortConfig.getBasePortFromRemoteCommandPort(port));
    }
    return ERROR_FACTORY.diagnoseWithHost(toDiagnose, ErrorKey.MDCS_COULD_NOT_CONNECT, host);
  }

  /**
   * Turns the throwable reported for a failed remote run into a local exception keyed to the host.
   */
  private static FormattableException handleRunResultThrowable(Throwable cause, String host) {
    FormattableException newException;

    // An ExecutionException is unwrapped one level, but only when it has a cause; otherwise it is
    // mapped itself.
    if (cause instanceof ExecutionException) {
      if (cause.getCause() != null) {
        cause = cause.getCause();
      }
    }

    // the remote run failed; map the throwable to a local exception
    if (cause instanceof DistcompDiagnosticException) {
      final DistcompDiagnosticException genericError = (DistcompDiagnosticException)cause;
      // For a version mismatch, the remote version is read as params[0] of the cause when that
      // cause is a FormattableException, and is null otherwise.
      if (isVersionMismatch(genericError)) {
        // Version mismatch - extract remote version and generate a VersionMismatchException
        final Throwable mismatchCause = genericError.getCause();
        final String remoteVersion = mismatchCause instanceof FormattableException
          ? (String)((FormattableException)mismatchCause).getParams()[0]
          : null;
        final VersionMismatchException mme = new VersionMismatchException(host, Version.VERSION_STRING, remoteVersion);
        newException = ERROR_FACTORY.diagnoseWithHost(mme, ErrorKey.MDCS_ERROR_ON_HOST, host);
      } else if (cause.getCause() != null) {
        cause = cause.getCause();
        // report the underlying cause together with the remote error
        newException = ERROR_FACTORY.diagnoseWithHostAndError(cause, ErrorKey.MDCS_FOLLOWING_ERROR_ON_HOST, host, genericError);
      } else {
        newException = ERROR_FACTORY.createFormattableException(genericError, ErrorKey.MDCS_ERROR_ON_HOST, host);
      }
    } else if (cause instanceof FailedToVerifyMDCSCommandException) {
      // this exception has a good error message, so it can just be used directly.
      newException = ERROR_FACTORY.diagnoseWithHost(cause, ErrorKey.MDCS_ERROR_ON_HOST, host);
    } else {
      // Any other throwable becomes the cause of a plain MDCS_ERROR_ON_HOST exception.
      newException = ERROR_FACTORY.createFormattableException(cause, ErrorKey.MDCS_ERROR_ON_HOST, host);
    }
    return newException;
  }

  private static FormattableException handleAfterRunThrowable(final Exception afterRunException, final String host, final int port) {
    FormattableException newException;
    Exception exception = afterRunException;

    // A registration failure is unwrapped, and its cause serves both as the new cause and as the
    // third message parameter after host and port.
    if (exception instanceof AdminUserRegistrar.RegistrationException) {
      newException = ERROR_FACTORY.diagnose(exception.getCause(), ErrorKey.ADMIN_REGISTRATION_PROBLEM, host, port, exception.getCause());
    } else {
      newException = ERROR_FACTORY.createFormattableException(exception, ErrorKey.AFTER_RUN_FAILED, host, port);
    }
    return newException;
  }

  /**
   * Returns <tt>true</tt> if the DistcompDiagnosticException could be related
   * to a version mismatch.
   *
   * @param exception the exception to check
   * @return <tt>true</tt> if classified as a version mismatch
   */
  private static boolean isVersionMismatch(final DistcompDiagnosticException exception) {
    // The set is rebuilt on each call; it joins the remote listener's class and version keys with
    // this class's HANDSHAKE_FAILED.
    final Set<Object> mismatchCodes = new HashSet<Object>(Arrays.asList(CommandListener.ErrorKey.INVALID_CLASS_DETAIL,
                                                                        CommandListener.ErrorKey.INVALID_VERSION_DETAIL,
                                                                        CommandListener.ErrorKey.INVALID_CLASS,
                                                                        CommandListener.ErrorKey.INVALID_VERSION,
                                                                        ErrorKey.HANDSHAKE_FAILED));
    // First test: the exception's own key is one of the mismatch keys.
    if (mismatchCodes.contains(exception.getResourceKey())) {
      // Classic version mismatch generated by class or object serialization
      return true;
    } else {
      // Second test: a FormattableException cause whose key is a mismatch key. Third test: for
      // MDCS_FOLLOWING_ERROR_ON_HOST, the first throwable parameter is checked for having been
      // marshalled from an old version.
      final Throwable cause = exception.getCause();
      if (cause == null) {
        // No tests available
        return false;
      } else if (cause instanceof FormattableException) {
        // Look for layered exception having an class id mismatch as a resource key
        return mismatchCodes.contains(((ResourceBundleUtilities.ResourceBundleMessenger)cause).getResourceKey());
      } else if (ErrorKey.MDCS_FOLLOWING_ERROR_ON_HOST == exception.getResourceKey()) {
        // Look for a layered mapped DistcompDiagnosticException that was marshalled from an old version
        final Object[] params = exception.getParams();
        DistcompDiagnosticException cause2 = null;
        for (Object param : params) {
          // The first Throwable parameter found is cast to DistcompDiagnosticException, so a
          // throwable of another type here raises ClassCastException.
          if (param instanceof Throwable) {
            cause2 = (DistcompDiagnosticException)param;
            break;
          }
        }
        return (cause2 != null && cause2.isMarshalledFromOldVersion());
      } else {
        return false;
      }
    }
  }

  /**
   * Resource keys for every message this class builds; HANDSHAKE_FAILED and
   * MDCS_FOLLOWING_ERROR_ON_HOST are also tested by identity in isVersionMismatch.
   */
  private enum ErrorKey {
    MDCS_COULD_NOT_CONNECT, MDCS_REQUEST_SEND_ERROR, MDCS_REQUEST_RECEIVE_ERROR, MDCS_FOLLOWING_ERROR_ON_HOST, MDCS_ERROR_ON_HOST, UNKNOWN_HOST, FAILED_TO_CONNECT, HANDSHAKE_FAILED, AFTER_RUN_FAILED, ADMIN_REGISTRATION_PROBLEM, FAILED_TO_SIGN_COMMAND_ERROR
  }
}
