/*
 * Sends a serializable command object to a remote command server over one TCP socket and returns
 * the server's result object. sendAndRunCommand drives the sequence: the command's beforeRun hook,
 * a connect loop that retries until the command's own time budget runs out, an integer handshake
 * in each direction, one serialized command out, one serialized reply in, then the afterRun hook.
 * Failures in connecting, sending, receiving, running and afterRun each go to their own handler,
 * which picks an ErrorKey and builds the exception through the shared ERROR_FACTORY. The socket is
 * closed before afterRun is called, whether the exchange succeeded or failed.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.VersionMismatchException;
import com.mathworks.toolbox.distcomp.util.AdminUserRegistrar;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility for sending MDCS commands to remote hosts.
 */
public final class CommandSender
{
    //No default socket timeout.
    private static final int DEFAULT_SOCKET_TIMEOUT_SECS = 0;
    /**
     * One stateless factory instance serves all handler methods, and its type parameter ties the
     * resource keys they pass to this class's ErrorKey enum.
     */
    private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<ErrorKey>();

    // Default Constructor
    private CommandSender() { }

    /**
     * Send an MDCS command to the command server at the specified host/port.
     *
     * @param runCommand
     *      The command to be sent to and run on the remote machine.
     * @param hostname
     *      The host to which to send the command.
     * @param port
     *      The port on which the command server is listening on the remote machine.
     * @return
     *      The result of running the command on the remote machine.
     * @throws Exception
     *      If an error occurs during connection, sending, receiving, command run
     *      or post run setup/teardown.
     */
    public static MDCSCommandResults sendAndRunCommand(final MDCSCommand runCommand,
                                                      final String hostname,
                                                      final int port) throws Exception
    {
        // Delegates with a timeout of zero, which setSoTimeout treats as no limit, so reads on the
        // socket block until data arrives.
        return sendAndRunCommand(runCommand, hostname, port, DEFAULT_SOCKET_TIMEOUT_SECS);
    }

    /**
     * socketTimeoutSecs is in seconds and is converted to milliseconds for the read timeout, so 30
     * becomes 30000. The connect phase uses a separate retry budget and interval taken from the
     * command itself.
     */
    public static MDCSCommandResults sendAndRunCommand(final MDCSCommand runCommand,
                                                       final String hostname,
                                                       final int port,
                                                       final int socketTimeoutSecs) throws Exception
    {
        // beforeRun is called before any connection attempt and outside every try block, so its
        // exceptions reach the caller unwrapped and afterRun is not called.
        runCommand.beforeRun();

        final Socket socket;
        try {
            // A final connect failure after the retry budget and a failing setSoTimeout are both
            // converted here into a connection diagnostic.
            socket = getSocketTryManyTimes(
                    hostname,
                    port,
                    runCommand.maxTimeForRemoteTries(),
                    runCommand.timeBetweenTriesInMilliSeconds());
            socket.setSoTimeout(socketTimeoutSecs * 1000);
        }
        catch (final Exception e) {
            // The handlers return the exception rather than throwing it, so the throw stays at the
            // call site and the compiler can see that socket is definitely assigned after this
            // block.
            throw handleConnectionException(e, hostname, port);
        }

        final MDCSCommandResults results;
        try {
            final DataOutputStream outputStream =
                new DataOutputStream(socket.getOutputStream());
            // Handshake: protocol magic number followed by protocol version.
            outputStream.writeInt(2999);
            outputStream.writeInt(17);
            // Flushed before reading so the server has the whole handshake before this side waits
            // for its answer.
            outputStream.flush();

            try {
                final DataInputStream inputStream =
                    new DataInputStream(socket.getInputStream());
                final int magicNumber = inputStream.readInt();
                final int version = inputStream.readInt();
                // The server answers with its own magic number and version. A mismatch raises
                // HandShakeException, which is reported as a connection failure rather than a
                // receive failure.
                CommandDialogHandShake.checkProtocolAndVersion(magicNumber, version);
            }
            catch (final SocketException e) {
                // A socket error while reading the handshake is treated like any receive failure,
                // and handleSendReceiveException attributes it to incompatible versions.
                throw handleReceiveException(e, hostname, port);
            }
            catch (final CommandDialogHandShake.HandShakeException e) {
                throw handleConnectionException(e, hostname, port);
            }

            try {
                // A new ObjectOutputStream is layered on the same socket stream after the raw
                // handshake, so its serialization header follows the two integers already sent.
                final ObjectOutputStream objectOutputStream =
                    new ObjectOutputStream(socket.getOutputStream());
                objectOutputStream.writeObject(runCommand);
                objectOutputStream.flush();
            }
            catch (final Exception e) {
                throw handleSendException(e, hostname, port);
            }

            final Object runResultObject;
            try {
                // The ObjectInputStream constructor reads the server's serialization header, so
                // this blocks until the server begins its reply.
                final ObjectInputStream objectInputStream =
                    new ObjectInputStream(socket.getInputStream());
                runResultObject = objectInputStream.readObject();
            }
            catch (final Exception e) {
                throw handleReceiveException(e, hostname, port);
            }

            // The server replies with either a results object or a Throwable describing a remote
            // failure. The Throwable is converted into a local diagnostic rather than rethrown as
            // it is.
            if (runResultObject instanceof Throwable) {
                throw handleRunResultThrowable((Throwable) runResultObject, hostname, port);
            }

            results = (MDCSCommandResults) runResultObject;
        }
        finally {
            // Closing in finally releases the socket on every path out of the exchange, including
            // each throw above.
            socket.close();
        }

        try {
            // afterRun is reached only after a successful exchange and after the socket is closed.
            // Any failure it raises is classified by handleAfterRunThrowable.
            runCommand.afterRun();
        }
        catch (final Exception e) {
            throw handleAfterRunThrowable(e, hostname, port);
        }

        return results;
    }

    /**
     * Two causes get a specific detail. An unknown host yields UNKNOWN_HOST with the hostname, and
     * a refused connection yields FAILED_TO_CONNECT with the base port derived from the command
     * port, the host and the port. That detail becomes the cause of an MDCS_COULD_NOT_CONNECT
     * diagnostic, which is returned directly. For any other exception, including a handshake
     * mismatch or an interrupted wait, the diagnostic is built with a null cause and only its
     * localized message is kept, in a plain Exception whose cause is the original e.
     */
    static Exception handleConnectionException(final Exception e,
                                               final String hostname,
                                               final int port)
    {
        FormattableException formattableException = null;
        if (e instanceof UnknownHostException) {
            formattableException = ERROR_FACTORY.createFormattableException(
                    null, ErrorKey.UNKNOWN_HOST, hostname);
        }
        else if (e instanceof ConnectException) {
            formattableException = ERROR_FACTORY.createFormattableException(
                    null,
                    ErrorKey.FAILED_TO_CONNECT,
                    PortConfig.getBasePortFromRemoteCommandPort(port),
                    hostname,
                    port);
        }

        final DistcompDiagnosticException diagnosticException =
            ERROR_FACTORY.diagnoseWithHostAndPort(
                formattableException,
                ErrorKey.MDCS_COULD_NOT_CONNECT,
                hostname,
                port);

        if (formattableException != null) {
            return diagnosticException;
        }
        else {
            return new Exception(diagnosticException.getLocalizedMessage(), e);
        }
    }

    static Exception handleSendException(final Exception e,
                                         final String hostname,
                                         final int port)
    {
        return handleSendReceiveException(e, hostname, port, true);
    }

    static Exception handleReceiveException(final Exception e,
                                            final String hostname,
                                            final int port)
    {
        return handleSendReceiveException(e, hostname, port, false);
    }

    /**
     * A SocketException is taken as a sign of incompatible versions. The send variant reports the
     * local version string and the base port, and the receive variant reports only the local
     * version. That detail is wrapped in a host-and-error diagnostic under the send or receive
     * key, with e recorded as the remote error. Any other exception becomes a formattable
     * exception with e as its cause and e's localized message as the second parameter after the
     * host.
     */
    private static Exception handleSendReceiveException(final Exception e,
                                                        final String hostname,
                                                        final int port,
                                                        final boolean sending)
    {
        FormattableException formattableException = null;
        if (e instanceof SocketException)
        {
            formattableException = sending
                ? ERROR_FACTORY.createFormattableException(
                        null,
                        ErrorKey.SEND_FAILED_INCOMPATIBLE_VERSIONS,
                        Version.VERSION_STRING,
                        PortConfig.getBasePortFromRemoteCommandPort(port))
                : ERROR_FACTORY.createFormattableException(
                        null,
                        ErrorKey.RECEIVE_FAILED_INCOMPATIBLE_VERSIONS,
                        Version.VERSION_STRING);
        }

        final ErrorKey errorKey = sending
                                   ? ErrorKey.MDCS_REQUEST_SEND_ERROR
                                   : ErrorKey.MDCS_REQUEST_RECEIVE_ERROR;

        if (formattableException != null) {
            return ERROR_FACTORY.diagnoseWithHostAndError(
                    formattableException,
                    errorKey,
                    hostname,
                    e);
        }
        else {
            return ERROR_FACTORY.createFormattableException(
                    e,
                    errorKey,
                    hostname,
                    e.getLocalizedMessage());
        }
    }

    /**
     * Only DistcompDiagnosticException replies get special handling, checked in order. A version
     * mismatch becomes a VersionMismatchException holding both versions. A diagnostic with a cause
     * is reported as MDCS_FOLLOWING_ERROR_ON_HOST, with the cause as detail and the whole reply as
     * the remote error. A diagnostic without a cause is wrapped with host and port. Any other
     * Throwable becomes a formattable exception under MDCS_ERROR_ON_HOST with host and port.
     */
    static Exception handleRunResultThrowable(final Throwable throwable,
                                              final String hostname,
                                              final int port)
    {
        Throwable errorToDiagnose = null;
        if (throwable instanceof DistcompDiagnosticException) {
            final DistcompDiagnosticException distcompDiagnosticException =
                (DistcompDiagnosticException) throwable;

            if (isVersionMismatch(distcompDiagnosticException)) {
                final Throwable mismatchCause = distcompDiagnosticException.getCause();

                // The remote version is read from the first parameter of a formattable cause, so
                // it stays null when the cause is missing or of another type.
                final String remoteVersion = mismatchCause instanceof FormattableException
                    ? (String) ((FormattableException) mismatchCause).getParams()[0]
                    : null;

                final VersionMismatchException versionMismatchException =
                    new VersionMismatchException(Version.VERSION_STRING, remoteVersion);

                return ERROR_FACTORY.diagnoseWithHostAndPort(
                        versionMismatchException, ErrorKey.MDCS_ERROR_ON_HOST, hostname, port);
            }

            if (throwable.getCause() != null) {
                final Throwable cause = throwable.getCause();
                return ERROR_FACTORY.diagnoseWithHostAndError(
                        cause, ErrorKey.MDCS_FOLLOWING_ERROR_ON_HOST, hostname, throwable);
            }

            errorToDiagnose = throwable;
        }

        return errorToDiagnose != null
            ? ERROR_FACTORY.diagnoseWithHostAndPort(
                    errorToDiagnose, ErrorKey.MDCS_ERROR_ON_HOST, hostname, port)
            : ERROR_FACTORY.createFormattableException(
                    throwable, ErrorKey.MDCS_ERROR_ON_HOST, hostname, port);
    }

    /**
     * A registration failure is reported under ADMIN_REGISTRATION_PROBLEM, with its cause used
     * both as the exception cause and as the parameter after host and port. Any other afterRun
     * failure becomes an AFTER_RUN_FAILED formattable exception that wraps e.
     */
    static Exception handleAfterRunThrowable(final Exception e,
                                             final String hostname,
                                             final int port)
    {
        if (e instanceof AdminUserRegistrar.RegistrationException) {
            return ERROR_FACTORY.diagnose(
                    e.getCause(), ErrorKey.ADMIN_REGISTRATION_PROBLEM, hostname, port, e.getCause());
        }
        else {
            return ERROR_FACTORY.createFormattableException(
                    e, ErrorKey.AFTER_RUN_FAILED, hostname, port);
        }
    }

    /**
     * Attempts to make a connection to the specified host/port combination.
     * Failing connection attempts are retried until the specified
     * timeOutInMilliSeconds has elapsed, after which the most recent exception
     * generated by java.net.Socket.Socket is simply rethrown.
     *
     * @param host
     *      The host with which to attempt a connection.
     * @param port
     *      The port on which to attempt a connection.
     * @param timeOutInMilliSeconds
     *      The maximum time to spend retrying.
     * @param timeBetweenTriesInMilliSeconds
     *     The time to wait before re-attempting.
     * @return
     *      The Socket connected to the specified host/port combination.
     * @throws Exception
     *      Most recent exception encountered if unsuccessful.
     */
    private static Socket getSocketTryManyTimes(final String host,
                                                final int port,
                                                final int timeOutInMilliSeconds,
                                                final int timeBetweenTriesInMilliSeconds) throws Exception
    {
        final long maxTime = timeOutInMilliSeconds;
        final long timeBetweenTries = timeBetweenTriesInMilliSeconds;
        final long startTime = System.currentTimeMillis();

        while (true) {
            try {
                // Each attempt builds a fresh address and an unconnected Socket, and the whole
                // retry budget is also passed as that attempt's connect timeout.
                InetSocketAddress socketAddress = new InetSocketAddress(host, port);
                Socket socket = new Socket();
                socket.connect( socketAddress, timeOutInMilliSeconds);
                return socket;
            } catch (final Exception e) {
                final long timeElapsed = System.currentTimeMillis() - startTime;
                // A retry happens only while the elapsed time plus one wait still fits the budget.
                // For example, with a budget of 10000 ms and 1000 ms between tries, a failure at
                // 9500 ms gives 10500 > 10000 and the last exception is rethrown, while a failure
                // at 8000 ms gives 9000, so the loop sleeps and tries again.
                if (timeElapsed + timeBetweenTries > maxTime) {
                    throw e;
                } else {
                    try {
                        Thread.sleep(timeBetweenTries);
                    } catch (final InterruptedException e1) {
                        // Restores the interrupt flag before throwing so code further up can still
                        // see the interruption. The InterruptedException then reaches
                        // handleConnectionException like any connect failure.
                        Thread.currentThread().interrupt();
                        throw e1;
                    }
                }
            }
        }
    }

    /**
     * Recognizes a mismatch in three ways, checked in order. Either the diagnostic's own key is
     * one of the six listed keys from CommandListener and this class, or its cause is a
     * FormattableException with one of those keys. Failing both, it must be an
     * MDCS_FOLLOWING_ERROR_ON_HOST wrapper whose first Throwable parameter reports being
     * marshalled from an older version. A diagnostic with no cause is never checked for the
     * wrapper case.
     */
    private static boolean isVersionMismatch(final DistcompDiagnosticException distcompDiagnosticException)
    {
        final Object[] versionMismatchErrorKeys =
            {
                CommandListener.ErrorKey.INVALID_CLASS_DETAIL,
                CommandListener.ErrorKey.INVALID_VERSION_DETAIL,
                CommandListener.ErrorKey.INVALID_CLASS,
                CommandListener.ErrorKey.INVALID_VERSION,
                ErrorKey.RECEIVE_FAILED_INCOMPATIBLE_VERSIONS,
                ErrorKey.SEND_FAILED_INCOMPATIBLE_VERSIONS
            };
        // Keys from two different enums share one set of Object. Membership relies on enum
        // identity, so a key from another enum with the same name does not match.
        final Set<Object> versionMismatchErrorKeyList = new HashSet<Object>(Arrays.asList(versionMismatchErrorKeys));

        if (versionMismatchErrorKeyList.contains(distcompDiagnosticException.getResourceKey())) {
            return true;
        }

        final Throwable cause = distcompDiagnosticException.getCause();
        if (cause == null) {
            return false;
        }

        if (cause instanceof FormattableException) {
            return versionMismatchErrorKeyList.contains(
                ((FormattableException) cause).getResourceKey());
        }

        final boolean isWrappedException =
            ErrorKey.MDCS_FOLLOWING_ERROR_ON_HOST == distcompDiagnosticException.getResourceKey();

        if (isWrappedException) {
            //Check to see if this is an exception marshalled from a version-older machine.
            final Object[] params = distcompDiagnosticException.getParams();
            DistcompDiagnosticException marshalledException = null;
            // Only the first Throwable among the parameters is examined, and the loop stops there.
            for (final Object param : params) {
                if (param instanceof Throwable) {
                    marshalledException = (DistcompDiagnosticException) param;
                    break;
                }
            }

            return marshalledException != null && marshalledException.isMarshalledFromOldVersion();
        }

        return false;
    }

    /**
     * Resource keys for this class's messages. The two incompatible-version keys also serve as
     * version-mismatch markers in isVersionMismatch.
     */
    enum ErrorKey {
        MDCS_COULD_NOT_CONNECT,
        MDCS_REQUEST_SEND_ERROR,
        MDCS_REQUEST_RECEIVE_ERROR,
        MDCS_FOLLOWING_ERROR_ON_HOST,
        MDCS_ERROR_ON_HOST,
        UNKNOWN_HOST,
        FAILED_TO_CONNECT,
        SEND_FAILED_INCOMPATIBLE_VERSIONS,
        RECEIVE_FAILED_INCOMPATIBLE_VERSIONS,
        AFTER_RUN_FAILED,
        ADMIN_REGISTRATION_PROBLEM;
    }
}
