package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.NoMatchingProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.util.OutputRedirector;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Class to handle executing a Command to multiple hosts.
 * <p>
 * Objects of this type are not safe for multithreaded use.
 */
public final class CommandExecutor {

    /**
     * printStackTrace writes through println, which ends lines with this same separator, so
     * splitting on it yields one entry per trace line.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** The set of futures associated with this executor. */
    private final Map<String,Future> fFutureByHost = new HashMap<String,Future>();

    /** The set of redirections to the standard streams. */
    private final List<OutputRedirector> fRedirectors = new LinkedList<OutputRedirector>();

    /** The number of commands that have been dispatched and were received. */
    private int fNumCommandsDispatched;

    /** The number of commands that have been dispatched and succeeded. */
    private int fNumCommandsSucceeded;

    /**
     * Executes the given command on all the hosts provided, using the specified
     * protocol to to dispatch the commands.
     * 
     * @param command The command to execute.
     * @param parameters The parameters to use when executing the command.
     * @param hosts The hosts on which to execute the command.
     * @param protocol The protocol to use to dispatch the commands.
     * @return An integer code representing the result of command execution.
     */
    int execute(Command command, ParameterMap parameters, List<String> hosts, Protocol protocol) {

        // The size is read before dispatch. With an empty host list nothing runs, and execute
        // returns 0.
        final int numHosts = hosts.size();

        // Initialize counters
        fNumCommandsDispatched = 0;
        // The counters are reset on each call, so the return code reflects only this call's hosts.
        fNumCommandsSucceeded = 0;

        // Run the command on all hosts.
        dispatchCommandToAllHosts(command, parameters, hosts, protocol);

        // Redirect the shell output streams to the console.
        redirectShellOutput();

        // Awaiting the end of the output. The invidivual commands have not been
        // signalled to end.
        awaitEndOfOutput();

        // Wait for all futures to finish execution.
        awaitEnd();

        // Release the resources associated with the command once the command ends.
        cleanup();

        // Generate a code based on whether there was a failure, and whether
        // all commands failed (e.g. consistent failures) or whether only a
        // subset of commands failed (e.g. inconsistent failure).
        if (fNumCommandsSucceeded == numHosts) {
            // Codes are 0 when every host succeeds, 1 when none were dispatched, 2 when some were
            // dispatched but none succeeded, and 3 otherwise.
            return 0;
        }
        else {
            // For example, with 3 hosts, 3 dispatched and 1 succeeded, neither branch applies and
            // the result is 3.
            if (fNumCommandsDispatched == 0) {
                // No commands were executed; likely this is a configuration
                // consistent failure.
                return 1;
            }
            else if (fNumCommandsSucceeded == 0) {
                // Only the dispatch succeeded; likely this is a consistent failure
                // in the target command (e.g. unknown, unavailability of functionality)
                // or a consistent failure in the configuration (eg uniform network
                // disruption).
                return 2;
            }
        }

        // We have some successful commands and some failed. Require user intervention
        // to resolve the problem.
        return 3;
    }

    /**
     * Runs the given command on all the hosts provided.
     * <p>
     * When the command is a {@link CopyFromRemoteCommand}, this method is
     * responsible for creating copies whose destination path is altered to
     * reflect the host from which files are copied.
     * 
     * @param command The command to dispatch.
     * @param hosts The hosts on which the command is executed
     * @param protocol The protocol to use to execute the command
     */
    private void dispatchCommandToAllHosts(Command command,
                                           ParameterMap parameters,
                                           List<String> hosts,
                                           Protocol protocol) {
        for (String host : hosts) {
            Command commandToExecute = command;
            // A single host keeps the original command. With several hosts, each copy gets a "." +
            // host suffix, so host "node1" gets ".node1" and the hosts' files do not overwrite one
            // another.
            if (command instanceof CopyFromRemoteCommand && hosts.size() > 1) {
                // When copying in a direction that realises a configuration with multiple
                // hosts, create a per-host copy command to delineate the files associated
                // with each host.
                commandToExecute
                    = CopyCommandFactory.createCommand((CopyCommand)command,
                                                       "." + host);
            }

            // Dispatch the command to the host using the protocol.
            Future future;
            // A failed dispatch is reported and the loop moves on. That host gets no future, so
            // later stages skip it, and it counts as neither dispatched nor succeeded. When no
            // protocol was given, the protocol reported for a NoMatchingProtocolException is null.
            try {
                // If we have an explicit protocol, do not try to substitute it.
                if (protocol != null) {
                    future = protocol.execute(commandToExecute,
                                              host,
                                              parameters);
                }
                else {
                    // Otherwise, resolve the appropriate protocol by leaving
                    // this to the remote executor.
                    future
                        = RemoteExecutor.executeUsingRecommendedProtocol(commandToExecute,
                                                                         host,
                                                                         parameters);
                }

                // Futures are keyed by host. A host listed twice replaces its earlier future,
                // while fNumCommandsDispatched still counts both dispatches.
                fFutureByHost.put(host, future);
                fNumCommandsDispatched++;                
            } catch (DispatchException e) {
                processFailure(new CommandExecutorI18nMessage(CommandExecutionErrorCode.DispatchCommand,
                                                              host,
                                                              formatRemoteFailureCause(e)).getLocalizedMessage(),
                               host,
                               e);
            } catch (NoMatchingProtocolException e) {
                // Signal an inconsistency of protocol.
                // Also reports the chosen protocol for further diagnosis and resolution.
                processFailure(new CommandExecutorI18nMessage(CommandExecutionErrorCode.InconsistentRemoteExecutorProtocol,
                                                              protocol,
                                                              host,
                                                              formatRemoteFailureCause(e)).getLocalizedMessage(),
                               host,
                               e);
            }
        }        
    }

    /**
     * Attempts to redirect the stdout and stderr of the shell that underlies
     * each future to the standard output and error streams.
     */
    private void redirectShellOutput() {
        // Only ShellFutures expose streams to redirect. The "host out: " and "host err: " prefixes
        // label lines from all hosts sharing System.out and System.err.
        for (String host : fFutureByHost.keySet()) {
            Future future = fFutureByHost.get(host);
            if (future instanceof ShellFuture) {
                ShellFuture shellFuture = (ShellFuture)future;
                try {
                    fRedirectors.add(new OutputRedirector(shellFuture.getInputStream(),
                                                          shellFuture.getErrorStream(),
                                                          System.out,
                                                          System.err,
                                                          host + " out: ",
                                                          host + " err: "));
                } catch (RemoteStreamException e) {
                    // A redirect failure leaves the future in place, so awaitEnd still waits on it
                    // and may count it as succeeded.
                    processFailure(new CommandExecutorI18nMessage(CommandExecutionErrorCode.RemoteStreamRedirectShellOutput,
                                                                  host,
                                                                  formatRemoteFailureCause(e)).getLocalizedMessage(),
                                   host,
                                   e);
                }
            }
        }
    }

    /**
     * Waits until the output of all redirectors is consumed. An interruption
     * is logged but not treated as an error.
     */
    private void awaitEndOfOutput() {
        // An interruption skips only the current redirector, and the remaining ones are still
        // awaited. The thread's interrupted status, cleared by the throw, is not set again.
        for (OutputRedirector redirector : fRedirectors) {
            try {
                redirector.awaitEndOfRedirects();
            } catch (InterruptedException e) {
                Logger.LOGGER.log(Level.WARNING,
                                  "Interrupted while waiting for eofs. May have lost some data.",
                                  e);
            }
        }
    }

    /**
     * Waits for all the commands to terminate, and where appropriate reports
     * the outcome of the invocation of the Command.
     * <p>
     * A {@link ShellFuture} counts as successful only if its exit status is
     * zero; its exit status is logged.
     */
    private void awaitEnd() {
        for (String host : fFutureByHost.keySet()) {
            Future future = fFutureByHost.get(host);
            // Any exception from waiting or from reading the exit status is reported, and that
            // host does not count as succeeded.
            try {
                // Wait for the execution of the future to end. This is not
                // a "fast" operation.
                future.awaitEnd();
                if (future instanceof ShellFuture) {
                    // Retain the captured exit code.
                    ShellFuture shellFuture = (ShellFuture)future;
                    int exitcode = shellFuture.getExitStatus();
                    // A nonzero exit status counts as a failure but is only logged, never sent
                    // through processFailure.
                    if (0 == exitcode) {
                        fNumCommandsSucceeded++;
                    }
                    String commandType = shellFuture.isExitStatusOfRemoteCommand()
                        ? "remote command"
                        : "local client";
                    Logger.LOGGER.info(String.format("%s exit code of %s: %d",
                                                     host,
                                                     commandType,
                                                     exitcode));
                }
                else {
                    // A future that is not a ShellFuture counts as succeeded once awaitEnd returns
                    // without throwing.
                    fNumCommandsSucceeded++;
                }
            } catch (Exception e) {
                // Report this failure.
                processFailure(new CommandExecutorI18nMessage(CommandExecutionErrorCode.AwaitCommandEnd,
                                                              host,
                                                              formatRemoteFailureCause(e)).getLocalizedMessage(),
                               host,
                               e);
            }
        }
    }

    /**
     * Clean up any resources in use by the executor.
     */
    private void cleanup() {
        // This runs after awaitEnd, so redirectors are closed only once every future has ended.
        for (OutputRedirector redirector : fRedirectors) {
            redirector.close();
        }
        fRedirectors.clear();
        fFutureByHost.clear();
    }

    /**
     * Reports a failure to the user and logs its stack trace.
     * 
     * @param errorMessage The message to print for the user.
     * @param host The hostname to associate with.
     * @param cause The cause of the error.
     */
    private void processFailure(String errorMessage, String host, Throwable cause) {
        // Print the natural language error message to the console for the
        // user.
        System.err.println(errorMessage);

        // Print the stack trace to the log.
        StringWriter stack = new StringWriter();
        // The trace is logged one line at a time, each prefixed with the host, so traces from
        // several hosts stay attributable.
        cause.printStackTrace(new PrintWriter(stack));
        for (String line : stack.toString().split(LINE_SEPARATOR)) {
            Logger.LOGGER.warning(String.format("%s err: %s", host, line));
        }
    }

    /**
     * Generates a string representing the cause of a failure in the remote
     * executor.
     * 
     * @param exception The exception documenting the failure in the remote
     *        executor that prevented it from being usable.
     * @return A human-readable string summarizing the pertinent issues
     *         associated with the failure.
     */
    private static String formatRemoteFailureCause(Exception exception) {
        // Prefer to expose the details of the cause, should they exist.
        if (null != exception.getCause()) {
            // The cause comes first, with no space after the period; for example, "Connection
            // refused" and "Dispatch failed" give "Connection refused.Dispatch failed".
            return exception.getCause().getLocalizedMessage()
            + "." + exception.getLocalizedMessage();
        }
        return exception.getLocalizedMessage();
    }

    /**
     * Message pairing a message creator with the arguments used to create it.
     */
    private static final class CommandExecutorI18nMessage
        implements HasI18nMatlabIdentifiedMessage {

        /** The creator. */
        private final I18nMatlabIdentifiedMessageCreator fMessageCreator;

        /** The arguments. */
        private final Object[] fArguments;

        /**
         * Constructs a message.
         * 
         * @param messageCreator The creator of the message.
         * @param arguments The arguments to use to generate the message.
         */
        CommandExecutorI18nMessage(I18nMatlabIdentifiedMessageCreator messageCreator,
                                   Object... arguments) {
            // The arguments array is kept as passed, and both messages are built from it on every
            // call.
            fMessageCreator = messageCreator;
            fArguments = arguments;
        }

        /**
         * Retrieve the non-localized message.
         * 
         * @return A non-localized message.
         */
        public String getMessage() {
            return fMessageCreator.createMessage(fArguments);
        }

        /**
         * Retrieve the localized message.
         * 
         * @return A localized message.
         */
        public String getLocalizedMessage() {
            return fMessageCreator.createLocalizedMessage(fArguments);
        }

        public String getMessageID() {
            return fMessageCreator.getMessageID();
        }
    }

}
