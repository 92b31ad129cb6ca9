package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.ScRemoteErrorCode;
import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;
import com.mathworks.util.PlatformInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Controls a Windows service. The methods encode the knowledge of which commands to issue and what
 * the output means, including the ability to remotely administer the service.
 *
 */
public final class WindowsServiceControl {
    /**
     * The time to sleep between successive state queries while waiting for a service state.
     */
    private static final int WAIT_FOR_STATE_SLEEP_TIME_MILLIS = 500;

    /**
     * The filename of the service control command.
     */
    private static final String SC_EXE = "sc.exe";

    /**
     * Useful subset of the strings output by sc.exe.
     */
    private enum ScStrings {
        FAILED,
        FAILED_2_CANNOT_FIND_FILE,
        FAILED_3_INVALID_BINPATH,
        FAILED_5_ACCESS_DENIED,
        FAILED_1053_DID_NOT_RESPOND_IN_TIMELY_FASHION,
        FAILED_1060_SERVICE_NOT_INSTALLED,
        FAILED_1072_MARKED_FOR_DELETION,
        FAILED_1326_UNKNOWN_USER,
        FAILED_1073_SERVICE_ALREADY_INSTALLED,
        FAILED_1722_CANNOT_CONTACT_SERVER,
        FAILED_1727_RPC_CALL_FAILED;

        /** The string. */
        private final String fString;

        /**
         * Constructs the enum, looking up the string by the constant's name.
         */
        private ScStrings() {
            // The key is "scString." plus the constant's name, so FAILED_5_ACCESS_DENIED reads
            // "scString.FAILED_5_ACCESS_DENIED". Renaming a constant means renaming its bundle
            // key. A missing key makes ResourceBundle throw MissingResourceException, which fails
            // initialisation of the whole enum.
            fString = RESOURCE_BUNDLE.getString("scString." + name());
        }

        /**
         * Returns whether the specified Windows service control command output string contains this
         * distinctive error.
         * @param commandOutput the "sc.exe query" command output.
         * @return whether the specified Windows service control command output string contains this
         * distinctive error.
         */
        boolean containedBy(final String commandOutput) {
            // This is a plain, case-sensitive substring test over the whole output, not tied to
            // any line. The bundle text must therefore match, character for character, what sc.exe
            // prints. runAndCaptureOutput never returns null, so commandOutput is never null here.
            return commandOutput.contains(fString);
        }
    }

    // Bundle used for accessing error identifier messages.
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle("com.mathworks.toolbox.distcomp." +
                    "control.remoteprotocol.scremote.client.resources.RES_errors");

    /**
     * The server on which to look for the service: either "\\{@code SERVER_NAME}", where
     * {@code SERVER_NAME} is the server on which the service is running, or the empty string,
     * if the service being controlled is on this machine.
     */
    private final String fServer;

    /**
     * Creates a Windows Service Control object for controlling services on the specified other
     * server. This constructors allows you to control machines on the local area network.
     * @param serverName the name of the server being controlled. If this name is "localhost",
     * services on the local machine are controlled.
     */
    public WindowsServiceControl(String serverName) {
        // The assertion only runs when assertions are enabled (-ea). Otherwise the object is built
        // on any platform.
        assert PlatformInfo.isWindows()
                : "WindowsServiceControl can only be used on Windows";

        if (serverName.equals("localhost")) {
            fServer = "";
        } else {
            // The Java literal is two backslashes, so "node1" becomes \\node1. That is the form
            // passed to sc.exe ahead of the operation.
            fServer = "\\\\" + serverName;
        }
    }

    /**
     * Creates a Windows Service Control object for controlling services on the local machine.
     */
    public WindowsServiceControl() {
        assert PlatformInfo.isWindows()
                : "WindowsServiceControl can only be used on Windows";
        fServer = "";
    }


    /**
     * Queries the state of the given service.
     * @param serviceName the service to be queried.
     * @return the state of the given service.
     * @throws WindowsServiceControlException if
     * {@link ScRemoteErrorCode#CouldNotQueryServiceState} occurs
     * because the query command couldn't be run; or if a
     * {@link WindowsServiceControlProblemDiagnosedException} occurs because the query command ran,
     * but failed for some other reason (known diagnostics included).
     */
    public WindowsServiceState query(final String serviceName)
            throws WindowsServiceControlException {
        final String commandOutput;
        try {
            commandOutput =
                    runServiceControlCommand(WindowsServiceControlOperation.QUERY, serviceName);
        } catch (final IOException ioe) {
            // An IOException means sc.exe could not be run, so there is no output to diagnose.
            throw new CouldNotQueryServiceStateException(serviceName, ioe);
        }

        // For query, UNKNOWN is the only failure signal. Unlike the other operations, the FAILED
        // text is not tested; output that cannot be parsed as a state is treated as a failure.
        final WindowsServiceState state = WindowsServiceState.fromScQueryOutput(commandOutput);
        if (state == WindowsServiceState.UNKNOWN) {
            // Create a diagnosed exception, having first sent the output to the log file.
            Log.LOGGER.severe("'sc.exe query' command output: " + commandOutput);
            // The diagnose methods always return an exception, never null, so this always throws.
            throw diagnoseFailedServiceQuery(commandOutput);
        }
        return state;
    }

    /** Exception thrown when the {@code sc query} command is unable to be run. */
    private static final class CouldNotQueryServiceStateException
            extends WindowsServiceControlException {
        /** The name of the service being queried. */
        private final String fServiceName;

        /**
         * Creates the exception.
         * @param serviceName the name of the service being queried.
         * @param ioe the exception that occurred when running {@code sc query}.
         */
        CouldNotQueryServiceStateException(final String serviceName, final IOException ioe) {
            super(ScRemoteErrorCode.CouldNotQueryServiceState, ioe);
            fServiceName = serviceName;
        }

        protected Object[] getMessageArguments() {
            // The arguments are positional and must stay in the order the
            // CouldNotQueryServiceState message expects.
            return new Object[]{fServiceName};
        }
    };


    /**
     * Installs a service with the given name and exe path.
     * @param serviceName the name of the service to install.
     * @param binPath the path to the service executable.
     * @throws WindowsServiceControlException if
     * {@link ScRemoteErrorCode#CouldNotCreateWindowsService} occurs
     * because the installation command couldn't run; or if a
     * {@link WindowsServiceControlProblemDiagnosedException} occurs because the installation
     * command ran, but failed for some other reason (known diagnostics included).
     */
    public void install(final String serviceName, final String binPath)
            throws WindowsServiceControlException {
        // Both checks run before any process is started, so a bad binPath never reaches sc.exe.
        // serviceName is not checked.
        if (binPath == null) {
            throw new NullPointerException("binPath must not be null.");
        }
        if (binPath.isEmpty()) {
            throw new IllegalArgumentException("binPath must not be empty.");
        }

        final String commandOutput;
        try {
            // "binPath=" and the path are separate list elements, so sc.exe receives them as two
            // arguments.
            commandOutput = runServiceControlCommand(
                    WindowsServiceControlOperation.INSTALL, serviceName, "binPath=", binPath);
        } catch (final IOException ioe) {
            throw new CouldNotCreateWindowsServiceException(serviceName, binPath, ioe);
        }

        // Success is judged only by the absence of the FAILED text. The process exit code is never
        // consulted.
        if (ScStrings.FAILED.containedBy(commandOutput)) {
            // Sent the output to the log file.
            Log.LOGGER.severe("'sc.exe create' command output: " + commandOutput);
            throw disgnoseFailedServiceCreation(commandOutput);
        }
    }

    /** Thrown when the {@code sc create} command is unable to be run. */
    private static final class CouldNotCreateWindowsServiceException
            extends WindowsServiceControlException {
        /** The name of the service being created. */
        private final String fServiceName;
        /** The path to the script to be installed as a service. */
        private final String fBinPath;

        /**
         * Creates the exception.
         * @param serviceName the name of the service being created.
         * @param binPath the path to the script to be installed as a service.
         * @param ioe the exception that occurred when running {@code sc create}.
         */
        CouldNotCreateWindowsServiceException(final String serviceName, final String binPath,
                                              final IOException ioe) {
            super(ScRemoteErrorCode.CouldNotCreateWindowsService, ioe);
            fServiceName = serviceName;
            fBinPath = binPath;
        }

        protected Object[] getMessageArguments() {
            // The order (service name, then binPath) must match the CouldNotCreateWindowsService
            // message.
            return new Object[]{fServiceName, fBinPath};
        }
    }


    /**
     * Starts a service with the given name.
     * @param serviceName the name of the service to start.
     * @throws WindowsServiceControlException if command runs but returns unexpectedly;
     * if command completes successfully, but service doesn't start after waiting; or if
     * waiting was interrupted after successfully issuing a start command.
     */
    public void start(final String serviceName) throws WindowsServiceControlException {
        final String commandOutput;
        try {
            commandOutput = runServiceControlCommand(WindowsServiceControlOperation.START,
                    serviceName);
        } catch (final IOException ioe) {
            throw new FailedToStartServiceIOException(serviceName, ioe);
        }

        // As in install, only the FAILED text decides failure. The wait below runs only if sc.exe
        // accepted the start request.
        if (ScStrings.FAILED.containedBy(commandOutput)) {
            Log.LOGGER.severe("'sc.exe start' command output: " + commandOutput);
            throw diagnoseFailedServiceStart(commandOutput);
        }

        // Wait for service to no longer be waiting to start.
        final WindowsServiceState laterState;
        try {
            // This wait has no time limit. It returns only once a query reports something other
            // than START_PENDING, so a service stuck pending blocks this call. Each poll runs sc
            // query again, and that query can itself throw.
            laterState = waitForNotState(serviceName, WindowsServiceState.START_PENDING);
        } catch (final InterruptedException ie) {
            throw new InterruptedStartOfServiceException(serviceName, ie);
        }

        // Any state other than RUNNING counts as failure, including STOPPED when the service exits
        // right after starting.
        if (laterState != WindowsServiceState.RUNNING) {
            throw new ServiceNotRunningException(serviceName);
        }
    }

    /** Thrown when the {@code sc start} command is unable to be run. */
    private static final class FailedToStartServiceIOException
            extends WindowsServiceControlException {
        /** The name of the service to be started. */
        private final String fServiceName;

        /**
         * Creates the exception.
         * @param serviceName the name of the service to be started.
         * @param ioe the exception that occurred when running {@code sc start}.
         */
        FailedToStartServiceIOException(final String serviceName, final IOException ioe) {
            super(ScRemoteErrorCode.FailedToStartServiceIO, ioe);
            fServiceName = serviceName;
        }

        protected Object[] getMessageArguments() {
            return new Object[]{fServiceName};
        }
    };

    /**
     * Thrown when the service is not up after waiting for it to start up.
     */
    private static final class ServiceNotRunningException
            extends WindowsServiceControlException {
        /**
         * The name of the service that is not running.
         */
        private final String fServiceName;

        /**
         * Creates the exception.
         * @param serviceName the name of the service that is not running.
         */
        ServiceNotRunningException(final String serviceName) {
            super(ScRemoteErrorCode.ServiceNotRunning);
            fServiceName = serviceName;
        }

        protected Object[] getMessageArguments() {
            return new Object[]{fServiceName};
        }
    }

    /**
     * Thrown when waiting for a service to start up was interrupted.
     */
    private static final class InterruptedStartOfServiceException
            extends WindowsServiceControlException {
        /**
         * The name of the service being started.
         */
        private final String fServiceName;

        /**
         * Creates the exception.
         * @param serviceName the name of the service being started.
         * @param ie the interrupted exception that occurred when waiting for the service to start.
         */
        InterruptedStartOfServiceException(final String serviceName,
                                           final InterruptedException ie) {
            super(ScRemoteErrorCode.InterruptedStartOfService, ie);
            fServiceName = serviceName;
        }

        protected Object[] getMessageArguments() {
            return new Object[]{fServiceName};
        }
    }

    /**
     * Stops a service with the given name.
     * @param serviceName the name of the service to stop.
     * @throws WindowsServiceControlException if command runs but returns unexpectedly;
     * if command completes successfully, but service doesn't stop after waiting; or if
     * waiting was interrupted after successfully issuing a stop command.
     */
    public void stop(final String serviceName) throws WindowsServiceControlException {
        final String commandOutput;
        try {
            commandOutput = runServiceControlCommand(WindowsServiceControlOperation.STOP,
                    serviceName);
        } catch (final IOException ioe) {
            throw new FailedToStopServiceIOException(serviceName, ioe);
        }

        // As with start, only the FAILED text decides failure before the wait.
        if (ScStrings.FAILED.containedBy(commandOutput)) {
            Log.LOGGER.severe("'sc.exe stop' command output: " + commandOutput);
            throw diagnoseFailedServiceStop(commandOutput);        }

        // Wait for service to no longer be terminating.
        final WindowsServiceState laterState;
        try {
            // This wait has no time limit either. It returns only when the state is no longer
            // STOP_PENDING.
            laterState = waitForNotState(serviceName, WindowsServiceState.STOP_PENDING);
        } catch (final InterruptedException ie) {
            throw new InterruptedStopOfServiceException(serviceName, ie);
        }

        // Any state other than STOPPED, including RUNNING, counts as a failed stop.
        if (laterState != WindowsServiceState.STOPPED ) {
            throw new FailedToStopServiceException(serviceName);
        }
    }

    /**
     * Thrown when the {@code sc stop} command is unable to be run.
     */
    private static final class FailedToStopServiceIOException
            extends WindowsServiceControlException {
        /**
         * The name of the service to be stopped.
         */
        private final String fServiceName;

        /**
         * Creates the exception.
         * @param serviceName the name of the service to be stopped.
         * @param ioe the exception that occurred when running {@code sc stop}.
         */
        FailedToStopServiceIOException(final String serviceName, final IOException ioe) {
            super(ScRemoteErrorCode.FailedToStopServiceIO, ioe);
            fServiceName = serviceName;
        }

        protected Object[] getMessageArguments() {
            return new Object[]{fServiceName};
        }
    }

    /**
     * Thrown when waiting for a service to stop was interrupted.
     */
    private static final class InterruptedStopOfServiceException
            extends WindowsServiceControlException {
        /**
         * The name of the service being stopped.
         */
        private final String fServiceName;

        /**
         * Creates the exception.
         * @param serviceName the name of the service being stopped.
         * @param ie the interrupted exception that occurred when waiting for the service to stop.
         */
        InterruptedStopOfServiceException(final String serviceName,
                                          final InterruptedException ie) {
            super(ScRemoteErrorCode.InterruptedStopOfService, ie);
            fServiceName = serviceName;
        }

        protected Object[] getMessageArguments() {
            return new Object[]{fServiceName};
        }
    }

    /**
     * Thrown when a service failed to stop after waiting.
     */
    private static final class FailedToStopServiceException
            extends WindowsServiceControlException {
        /**
         * The name of the service which failed to stop.
         */
        private final String fServiceName;

        /**
         * Creates the exception.
         * @param serviceName the name of the service that failed to stop.
         */
        FailedToStopServiceException(final String serviceName) {
            super(ScRemoteErrorCode.FailedToStopService);
            fServiceName = serviceName;
        }

        protected Object[] getMessageArguments() {
            return new Object[]{fServiceName};
        }
    }

    /**
     * Uninstalls a service with the given name.
     * @param serviceName the name of the service to uninstall.
     * @throws WindowsServiceControlException if
     * {@link ScRemoteErrorCode#WindowsServiceUninstallFailedIO} occurs
     * because the uninstall command couldn't be run; or if a
     * {@link WindowsServiceControlProblemDiagnosedException} because the uninstall command ran,
     * but failed for some other reason (known diagnostics included).
     */
    public void uninstall(final String serviceName) throws WindowsServiceControlException {
        final String commandOutput;
        try {
            commandOutput = runServiceControlCommand(
                    WindowsServiceControlOperation.UNINSTALL, serviceName);
        } catch (final IOException ie) {
            throw new WindowsServiceUninstallFailedIOException(serviceName, ie);
        }
        // As elsewhere, only the FAILED text decides failure.
        if (ScStrings.FAILED.containedBy(commandOutput)) {
            // Sent the output to the log file.
            Log.LOGGER.severe("'sc.exe delete' command output: " + commandOutput);
            throw diagnoseFailedServiceDeletion(commandOutput);
        }
    }

    /**
     * Thrown when the {@code sc delete} command is unable to be run.
     */
    private static final class WindowsServiceUninstallFailedIOException
            extends WindowsServiceControlException {
        /**
         * The name of the service being deleted.
         */
        private final String fServiceName;

        /**
         * Creates the exception.
         * @param serviceName the name of the service to be deleted.
         * @param ie the exception that occurred when running {@code sc delete}.
         */
        WindowsServiceUninstallFailedIOException(final String serviceName,
                                                 final IOException ie) {
            super(ScRemoteErrorCode.WindowsServiceUninstallFailedIO, ie);
            fServiceName = serviceName;
        }

        protected Object[] getMessageArguments() {
            return new Object[]{fServiceName};
        }
    }

    /**
     * Runs a Windows Service Control command and returns the output string.
     * @param operation the operation to perform.
     * @param arguments arguments for the command.
     * @return the command output string.
     */
    private String runServiceControlCommand(final WindowsServiceControlOperation operation,
                                            final String... arguments)
            throws IOException {
        final List<String> args = createServiceControlCommand(operation, arguments);
        Log.LOGGER.finest("About to start " + args);

        // Launch the process with stderr merged into stdout.
        ProcessBuilder pb = new ProcessBuilder(args);
        // stderr is merged into stdout, so failure text printed on either stream lands in the one
        // string the FAILED checks search.
        pb.redirectErrorStream(true);
        return runAndCaptureOutput(pb);
    }

    /**
     * Starts the specified process, while capturing the stdout and stderr streams.
     * @param pb the process configuration object
     * @return the concatenated stdout and stderr streams.
     * @throws IOException if the process cannot be started.
     */
    private static String runAndCaptureOutput(final ProcessBuilder pb) throws IOException {
        final Process process = pb.start();

        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final StreamRedirector redirector = StreamRedirector.getInstance();
        // The process output is copied into an in-memory buffer. The whole output is held in
        // memory until the method returns.
        final StreamRedirector.RedirectionPair redirect =
                redirector.addRedirect(process.getInputStream(), output);

        // Keep waiting for the process to finish, deferring interrupts.
        boolean interrupted = false;
        for (;;) {
            // Interrupts are caught and recorded, so this method returns only after the process has
            // exited. Catching InterruptedException clears the thread's interrupted status, which
            // is set again once the process has exited.
            try {
                process.waitFor();
                break;
            } catch (final InterruptedException ie) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // The redirect is removed only after the process exits, so it stays registered for the
        // whole run.
        redirector.removeRedirect(redirect);
        process.getOutputStream().close();
        process.getInputStream().close();
        process.getErrorStream().close();

        // toString() decodes the bytes with the platform default charset. The ScStrings bundle
        // text is compared against this decoded form.
        return output.toString();
    }

    /**
     * Creates the command to run and its arguments, as a list of strings.
     * @param operation the operation to perform.
     * @param arguments arguments for the command.
     * @return list of the command and its arguments.
     */
    private List<String> createServiceControlCommand(final WindowsServiceControlOperation
                                                             operation,
                                                     final String... arguments) {
        final List<String> args = new ArrayList<String>();
        // The server element is always at index 1, even when it is empty for the local machine, so
        // the operation string is always third. Stopping "svc" on node1 gives [sc.exe, \\node1,
        // <stop string>, svc].
        args.addAll(Arrays.asList(SC_EXE, fServer));
        args.add(operation.getScCommandString());
        // Extra arguments follow in the caller's order; install depends on "binPath=" coming just
        // before the path.
        args.addAll(Arrays.asList(arguments));
        return args;
    }

    /**
     * Waits for a specified service to enter a specified state, subject to a timeout.
     * The state is queried every {@link #WAIT_FOR_STATE_SLEEP_TIME_MILLIS} milliseconds.
     * @param serviceName the name of the service to query and wait for.
     * @param state the desired service state.
     * @param timeoutMillis the time in milliseconds to wait for the specified state.
     * @return the service state at the end of the specified waiting period.
     * @throws WindowsServiceControlException if thrown by the query operation.
     * @throws InterruptedException if waiting was interrupted.
     */
    public WindowsServiceState waitForState(final String serviceName,
                                            final WindowsServiceState state,
                                            final long timeoutMillis)
            throws WindowsServiceControlException, InterruptedException {
        // Wait for the given timeout period for the service to reach the desired state.
        final long when = System.currentTimeMillis() + timeoutMillis;
        // The first query happens before the clock is checked, so a timeout of zero or less still
        // queries once.
        WindowsServiceState currentState = query(serviceName);
        // The deadline uses the wall clock (currentTimeMillis), so changing the system clock
        // lengthens or shortens the wait. With timeoutMillis 1200, queries run at about 0, 500,
        // 1000 and 1500 ms. The wait can overrun by up to one sleep plus one query.
        while (currentState != state && System.currentTimeMillis() < when) {
            Thread.sleep(WAIT_FOR_STATE_SLEEP_TIME_MILLIS);
            currentState = query(serviceName);
        }
        // After a timeout this can differ from the requested state, so callers must compare it
        // themselves.
        return currentState;
    }

    /**
     * Waits for a specified service to enter a state which is not the specified state.
     * @param serviceName the name of the service to query and wait for.
     * @param doesntWantState the state to wait to leave.
     * @return the first queried state that differs from {@code doesntWantState}.
     * @throws WindowsServiceControlException if thrown by the query operation.
     * @throws InterruptedException if waiting was interrupted.
     */
    private WindowsServiceState waitForNotState(final String serviceName,
                                                final WindowsServiceState doesntWantState)
            throws WindowsServiceControlException, InterruptedException {
        // Wait for the service to leave the unwanted state (if it was in it before).
        WindowsServiceState currentState = query(serviceName);
        // If the service is not in the unwanted state at the first query, this returns at once
        // without sleeping.
        while (currentState == doesntWantState) {
            Thread.sleep(WAIT_FOR_STATE_SLEEP_TIME_MILLIS);
            currentState = query(serviceName);
        }
        return currentState;
    }

    /**
     * Analyses the output from the {@code sc query} failed command, and returns an new
     * exception with suitable text.
     * @param commandOutput the {@code sc query} command output.
     * @return the exception.
     */
    private static WindowsServiceControlException diagnoseFailedServiceQuery(
            final String commandOutput) {
        // Common failures are tested first and take precedence over any operation-specific code.
        WindowsServiceControlProblemDiagnosedException e = diagnoseCommonFailures(commandOutput);

        // Query has no operation-specific codes, so anything that is not a common failure becomes
        // UNKNOWN.
        if (e == null) {
            // Generic problem. Have to resort to the wordy SC.EXE error output.
            e = new WindowsServiceControlProblemDiagnosedException(
                    WindowsServiceControlError.UNKNOWN, commandOutput);
        }

        return e;
    }

    /**
     * Analyses the output from the {@code sc create} failed command, and returns an new
     * exception with suitable text.
     * @param commandOutput the {@code sc create} command output.
     * @return the exception.
     */
    private static WindowsServiceControlException disgnoseFailedServiceCreation(
            final String commandOutput) {
        // Common failures take precedence; 1073 is tested only if none of them matched.
        WindowsServiceControlProblemDiagnosedException e = diagnoseCommonFailures(commandOutput);

        if (e == null) {
            // Test for service specific problems.
            if (ScStrings.FAILED_1073_SERVICE_ALREADY_INSTALLED.containedBy(commandOutput)) {
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.SERVICE_ALREADY_INSTALLED, commandOutput);
            } else {
                // Generic problem. Have to resort to the wordy SC.EXE error output.
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.UNKNOWN, commandOutput);
            }
        }

        return e;
    }

    /**
     * Analyses the output from the {@code sc start} failed command, and returns an new
     * exception with suitable text.
     * @param commandOutput the {@code sc start} command output.
     * @return the exception.
     */
    private static WindowsServiceControlException diagnoseFailedServiceStart(
            final String commandOutput) {
        // Common failures take precedence over the start-specific codes below.
        WindowsServiceControlProblemDiagnosedException e = diagnoseCommonFailures(commandOutput);

        if (e == null) {
            // Test for service specific problems.
            if (ScStrings.FAILED_3_INVALID_BINPATH.containedBy(commandOutput)) {
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.INVALID_BINPATH, commandOutput);
            } else if (ScStrings.FAILED_1060_SERVICE_NOT_INSTALLED.containedBy(commandOutput)) {
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.SERVICE_NOT_INSTALLED, commandOutput);
            } else if (ScStrings.FAILED_2_CANNOT_FIND_FILE.containedBy(commandOutput)) {
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.CANNOT_FIND_FILE, commandOutput);
            } else if (ScStrings.FAILED_1326_UNKNOWN_USER.containedBy(commandOutput)) {
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.UNKNOWN_USER_OR_BAD_PASSWORD, commandOutput);
            } else if (ScStrings.FAILED_1053_DID_NOT_RESPOND_IN_TIMELY_FASHION.containedBy(
                    commandOutput)) {
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.DID_NOT_RESPOND_IN_TIMELY_FASHION, commandOutput);
            } else {
                // Generic problem. Have to resort to the wordy SC.EXE error output.
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.UNKNOWN, commandOutput);
            }
        }

        return e;
    }
    /**
     * Analyses the output from the {@code sc stop} failed command, and returns an new
     * exception with suitable text.
     * @param commandOutput the {@code sc stop} command output.
     * @return the exception.
     */
    private static WindowsServiceControlException diagnoseFailedServiceStop(
            final String commandOutput) {
        // Common failures take precedence; only 1060 is tested specifically for stop.
        WindowsServiceControlProblemDiagnosedException e = diagnoseCommonFailures(commandOutput);

        if (e == null) {
            // Test for service specific problems.
            if (ScStrings.FAILED_1060_SERVICE_NOT_INSTALLED.containedBy(commandOutput)) {
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.SERVICE_NOT_INSTALLED, commandOutput);
            } else {
                // Generic problem. Have to resort to the wordy SC.EXE error output.
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.UNKNOWN, commandOutput);
            }
        }

        return e;
    }

    /**
     * Analyses the output from the {@code sc delete} failed command, and returns an new
     * exception with suitable text.
     * @param commandOutput the {@code sc delete} command output.
     * @return the exception.
     */
    private static WindowsServiceControlException diagnoseFailedServiceDeletion(
            final String commandOutput) {
        // Common failures take precedence; only 1060 is tested specifically for delete.
        WindowsServiceControlProblemDiagnosedException e = diagnoseCommonFailures(commandOutput);

        if (e == null) {
            // Test for service specific problems.
            if (ScStrings.FAILED_1060_SERVICE_NOT_INSTALLED.containedBy(commandOutput)) {
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.SERVICE_NOT_INSTALLED, commandOutput);
            } else {
                // Generic problem. Have to resort to the wordy SC.EXE error output.
                e = new WindowsServiceControlProblemDiagnosedException(
                        WindowsServiceControlError.UNKNOWN, commandOutput);
            }
        }

        return e;
    }

    /**
     * Tests and analyses any failure that is common to all service control operations.
     * @param commandOutput the sc.exe command output.
     * @return the exception if the diagnosed problem related to a common failure, otherwise null.
     */
    private static WindowsServiceControlProblemDiagnosedException diagnoseCommonFailures(
            final String commandOutput) {
        WindowsServiceControlProblemDiagnosedException e = null;
        // The first match wins in the order 1722, 5, 1727, 1072. If nothing matches, this returns
        // null, and every caller replaces null with an operation-specific error or UNKNOWN.
        if (ScStrings.FAILED_1722_CANNOT_CONTACT_SERVER.containedBy(commandOutput)) {
            e = new WindowsServiceControlProblemDiagnosedException(
                    WindowsServiceControlError.FAILED_TO_CONTACT_SERVER, commandOutput);
        } else if (ScStrings.FAILED_5_ACCESS_DENIED.containedBy(commandOutput)) {
            e = new WindowsServiceControlProblemDiagnosedException(
                    WindowsServiceControlError.PERMISSION_DENIED, commandOutput);
        } else if (ScStrings.FAILED_1727_RPC_CALL_FAILED.containedBy(commandOutput)) {
            e = new WindowsServiceControlProblemDiagnosedException(
                    WindowsServiceControlError.RPC_CALL_FAILED, commandOutput);
        } else if (ScStrings.FAILED_1072_MARKED_FOR_DELETION.containedBy(commandOutput)) {
            e = new WindowsServiceControlProblemDiagnosedException(
                    WindowsServiceControlError.MARKED_FOR_DELETION, commandOutput);

        }
        return e;
    }
}
