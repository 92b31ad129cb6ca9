/*
 * Runs one command against a list of hosts and folds the per-host outcomes into a single exit
 * code. execute drives a fixed sequence: dispatch to every host, attach output redirectors to
 * shell futures, wait for the redirected output to end, wait for each future, then close the
 * redirectors and clear state. The host-to-future map and the redirector list are instance state
 * that dispatch fills and cleanup empties, while the two counters are reset at the start of each
 * run. A failure at any step is reported for that host through processFailure, and that host is
 * then not counted as succeeded.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Host;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.NoMatchingProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.util.OutputRedirector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The <tt>CommandExecutor</tt> class executes the given <tt>Command</tt> on all of the hosts specified in the
 * hostnames list.
 */
public final class CommandExecutor {

    /**
     * Used to split a printed stack trace back into lines, so each line gets its own host-prefixed
     * log entry.
     */
    private final static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Holds only hosts whose dispatch did not throw; a repeated hostname overwrites the earlier
     * future, though the dispatch counter counts both.
     */
    private final Map<String, Future> fFutureByHost = new HashMap<String, Future>();
    private final List<OutputRedirector> fRedirectors = new LinkedList<OutputRedirector>();

    /**
     * Both counters are reset at the start of each execute call, so one executor can be reused
     * across runs.
     */
    private int fNumCommandsDispatched;
    private int fNumCommandsSucceeded;

    /**
     * Returns 0 when every host succeeded, 1 when no host could be dispatched, 2 when some were
     * dispatched but none succeeded, and 3 for partial success. For example, 3 hosts with 3
     * dispatched and 2 succeeded returns 3. An empty host list returns 0, because zero successes
     * equals zero hosts.
     */
    int execute(Command command, ParameterMap protocolMap, List<String> hostnames, Protocol protocol) {
        final int numHosts = hostnames.size();

        fNumCommandsDispatched = 0;
        fNumCommandsSucceeded = 0;

        // Dispatch the command to the appropriate remote hosts.
        dispatchCommandToAllHosts(command, protocolMap, hostnames, protocol);

        // Redirect any output from the Shell commands and wait for it
        // to be consumed.
        redirectShellOutput();
        // Redirected output is drained before any future is awaited, so each shell host's output
        // is consumed before its exit status is read.
        awaitEndOfOutput();

        // Wait for each future to finish.
        awaitEnd();

        // Cleanup (e.g. close any streams, etc...).
        cleanup();

        if (fNumCommandsSucceeded == numHosts) {
            return 0;
        }
        else if (fNumCommandsDispatched == 0) {
            return 1;
        }
        else if (fNumCommandsSucceeded == 0) {
            return 2;
        }
        return 3;
    }

    // 1. Call RemoteExecutor.execute() or the given protocol
    // 2. Store the Future in the map fFutureByHost
    private void dispatchCommandToAllHosts(Command command, ParameterMap protocolMap, List<String> hostnames,
            Protocol protocol) {
        for (String hostname : hostnames) {

            // If we are copying from multiple remote machines, we need
            // to create a new copy command that copies to a
            // different location for each host.
            Command cmd = command;
            // For host node1 the derived command is built with the suffix ".node1". Single-host
            // runs and copies to the remote side keep the original command.
            if (command instanceof CopyCommand && hostnames.size() > 1) {
                CopyCommand copyCommand = (CopyCommand) command;
                if (copyCommand.getDirection() == CopyCommand.Direction.COPY_FROM_REMOTE) {
                    cmd = CopyCommandFactory.createCommand(copyCommand, "." + hostname);
                }
            }

            // Create the Host object.
            Host host = new Host(hostname);

            Future future = null;
            try {
                // Without an explicit protocol, the call goes through RemoteExecutor with a Host
                // object; otherwise the given protocol receives the bare hostname.
                if (protocol == null) {
                    future = RemoteExecutor.execute(cmd, host, protocolMap);
                }
                else {
                    future = protocol.execute(cmd, host.getHostname(), protocolMap);
                }

                // Reached only when dispatch did not throw, so failed hosts never enter the map
                // and are never awaited.
                fFutureByHost.put(hostname, future);
                fNumCommandsDispatched++;

            } catch (DispatchException e) {
                processFailure(hostname, e);
            } catch (NoMatchingProtocolException e) {
                processFailure(hostname, e);
            }
        }
    }

    // 1. If the Future is a ShellFuture, redirect the output streams and
    // store the redirect object.
    private void redirectShellOutput() {
        for (String hostname : fFutureByHost.keySet()) {
            Future future = fFutureByHost.get(hostname);
            // Only shell futures have streams to redirect. Each redirector prefixes lines with
            // "<host> out: " or "<host> err: ".
            if (future instanceof ShellFuture) {
                ShellFuture shellFuture = (ShellFuture) future;
                try {
                    OutputRedirector tempRedirect = new OutputRedirector(shellFuture.getInputStream(), shellFuture
                            .getErrorStream(), System.out, System.err, hostname + " out: ", hostname + " err: ");

                    fRedirectors.add(tempRedirect);

                } catch (RemoteStreamException e) {
                    // The host stays in the map and is still awaited, even though its output is
                    // not redirected.
                    processFailure(hostname, e);
                }
            }
        }
    }

    private void awaitEndOfOutput() {
        for (OutputRedirector redirector : fRedirectors) {
            try {
                redirector.awaitEndOfRedirects();
            } catch (InterruptedException e) {
                // An interruption is logged and the loop moves on, so the remaining redirectors
                // are still awaited.
                Logger.LOGGER.log(Level.WARNING, "Interrupded while waiting for eofs. May have lost some data.", e);
            }
        }
    }

    private void awaitEnd() {
        for (String hostname : fFutureByHost.keySet()) {
            Future future = fFutureByHost.get(hostname);
            try {
                // A shell future counts as a success only with exit status 0; any other future
                // counts as a success once awaitEnd returns without throwing.
                future.awaitEnd();
                if (future instanceof ShellFuture) {
                    ShellFuture shellFuture = (ShellFuture) future;
                    if (shellFuture.getExitStatus() == 0) {
                        fNumCommandsSucceeded++;
                    }
                    // Records whether the logged status came from the remote command or from the
                    // local client.
                    String exitContext = (shellFuture.isExitStatusOfRemoteCommand()) ? "remote command"
                            : "local client";
                    Logger.LOGGER.info(String.format("%s exit code of %s: %d", hostname, exitContext, shellFuture
                            .getExitStatus()));
                }
                else {
                    fNumCommandsSucceeded++;
                }
            } catch (Exception e) {
                // Any exception while waiting is reported and leaves that host uncounted.
                processFailure(hostname, e);
            }
        }
    }

    /**
     * Clearing both collections lets the same executor run again without stale futures or
     * redirectors.
     */
    private void cleanup() {
        for (OutputRedirector redirector : fRedirectors) {
            redirector.close();
        }
        fRedirectors.clear();
        fFutureByHost.clear();
    }

    /**
     * Prints a host-prefixed summary of the message and of every nested cause to stderr, and sends
     * the full stack trace to the logger one warning per line. For example, host h1 with message
     * "x" and one cause "y" prints four lines.
     */
    private void processFailure(String hostname, Throwable e) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%s err: Execution failed for the following reason:\n", hostname));
        builder.append(String.format("%s err:   %s", hostname, e.getMessage()));
        Throwable cause = e.getCause();
        while (cause != null) {
            builder.append(String.format("\n%s err:   Caused by:\n", hostname));
            builder.append(String.format("%s err:     %s", hostname, cause.getMessage()));
            cause = cause.getCause();
        }
        System.err.println(builder.toString());

        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        for (String stackLine : stringWriter.toString().split(LINE_SEPARATOR)) {
            Logger.LOGGER.warning(String.format("%s err: %s", hostname, stackLine));
        }
    }
}
