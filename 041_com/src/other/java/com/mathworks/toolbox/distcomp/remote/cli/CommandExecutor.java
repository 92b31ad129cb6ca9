package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileFromRemoteCommand;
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

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The CommandExecutor executes commands specified at the command line.
 * This class takes care of dispatching command to the hosts specified,
 * waiting for them to complete, and reporting success/failure.
 */
public final class CommandExecutor { 
    
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    /**
     * One entry per host. A repeated host name replaces the earlier future, while the dispatch
     * count still counts both.
     */
    private final Map<String, Future> fFutureByHost = new HashMap<String, Future>();
    private final List<OutputRedirector> fRedirectors = new LinkedList<OutputRedirector>();
    
    private int fNumCommandsDispatched;
    private int fNumCommandsSucceeded;
    
    /**
     * Executes the specified command on the list of hosts and returns an
     * appropriate exit status.  The possible exit status values are:
     * <ul>
     * <li>0 if the commands succeeded on all hosts</li>
     * <li>1 if no command was dispatched successfully</li>
     * <li>2 if commands were dispatched, but none of them succeeded</li>
     * <li>3 if some, but not all, of the commands succeeded</li>
     * </ul>
     */
    int execute(Command command, ParameterMap parameterMap,
            final List<String> hostnames, final Protocol protocol) {
        final int numHosts = hostnames.size();
        
        // Only the counters are reset here; the host map and redirector list keep whatever earlier
        // calls put in them.
        fNumCommandsDispatched = 0;
        fNumCommandsSucceeded  = 0;
        
        // Order matters: every command is started before any waiting, and all redirected output is
        // drained before exit statuses are read and logged. The redirectors are closed only after
        // every wait.
        dispatchCommandToAllHosts(command, parameterMap, hostnames, protocol);
        redirectShellOutput();
        awaitEndOfOutput();
        awaitEnd();
        cleanup();
        
        // This is checked first, so an empty host list returns 0, not 1.
        if (fNumCommandsSucceeded == numHosts) {
            return 0;
        } else if (fNumCommandsDispatched == 0) {
            return 1;
        } else if (fNumCommandsSucceeded == 0) {
            return 2;
        } else {
            return 3;
        }
    }
    
    /**
     * Dispatches the specified command to all the hosts specified.  If the SPI
     * provider failed to execute the command on any host, it reports the
     * failure.
     */
    private void dispatchCommandToAllHosts(Command command, ParameterMap parameterMap,
            final List<String> hostnames, final Protocol protocol) {
        for (String host : hostnames) {
            Command commandToDispatch = command;
            // A single host keeps the original target name. With several hosts, each copy gets the
            // suffix "." plus the host, e.g. ".node1".
            if ((commandToDispatch instanceof CopySingleFileFromRemoteCommand)
                    && (hostnames.size() > 1)) {
                // If the hosts list contains more than one host and the command
                // is a CopySingleFileFromRemoteCommand, qualify the copy with
                // the host name so that files copied from different hosts do
                // not overwrite each other.
                commandToDispatch = CopyCommandFactory.createCommand(
                        (CopySingleFileCommand) commandToDispatch,
                        "." + host);
            }

            try {
                Future future;
                // With no protocol given, a protocol is chosen for each host separately.
                if (protocol == null) {
                    future = RemoteExecutor.executeUsingRecommendedProtocol(
                            commandToDispatch, host, parameterMap); 
                } else {
                    future = protocol.execute(commandToDispatch, host,
                            parameterMap);
                }
                
                fFutureByHost.put(host, future);
                ++fNumCommandsDispatched;
            } catch (DispatchException e) {
                // A host whose dispatch fails gets no future, so the later steps skip it and it
                // never counts as dispatched or succeeded.
                processFailure(new DispatchCommandException(host, e).getLocalizedMessage(), host, e);
            } catch (NoMatchingProtocolException e) {
                // The message names the original command's class, not the host-qualified copy.
                processFailure(new InconsistentRemoteExecutorProtocolException(
                        command.getClass().getName(), host, e).getLocalizedMessage(), host, e);
            }
        }
    }
    
    private void redirectShellOutput() {
        for (String host : fFutureByHost.keySet()) {
            final Future future = fFutureByHost.get(host);

            // Capture all of the output from shell processes, which support
            // I/O redirection.
            if (future instanceof ShellFuture) {
                ShellFuture shellFuture = (ShellFuture) future;

                try {
                    fRedirectors.add(
                            new OutputRedirector(
                                    shellFuture.getInputStream(),
                                    shellFuture.getErrorStream(),
                                    System.out,
                                    System.err,
                                    host + " out: ", 
                                    host + " err: "));
                }
                catch (RemoteStreamException ex) {
                    // The host stays in the future map, so awaitEnd still waits on it and can
                    // count it as a success.
                    processFailure(new RemoteStreamRedirectShellOutputException(
                            host, ex).getLocalizedMessage(), host, ex);
                }
            }
        }
    }

    private void awaitEndOfOutput() {
        for (OutputRedirector redirector : fRedirectors) {
            try {           
                redirector.awaitEndOfRedirects();
            }
            catch (InterruptedException ex) {
                Logger.LOGGER.log(Level.WARNING, 
                                  "Interrupted while waiting for eofs. " +
                                  "May have lost some data.", ex);
                // Restores the interrupt flag and stops waiting on the remaining redirectors.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }


    private void awaitEnd() {
        for (String host : fFutureByHost.keySet()) {
            Future future = fFutureByHost.get(host);
            
            try {
                future.awaitEnd();
                
                // If the future is a shell process then get the exit status.
                if (future instanceof ShellFuture) {
                    ShellFuture shellFuture = (ShellFuture) future;
                    
                    // Only exit status 0 counts as success. A non-zero status is only logged, not
                    // reported on stderr.
                    if (shellFuture.getExitStatus() == 0) {
                        ++fNumCommandsSucceeded;
                    }
                    
                    // If the await end worked but we have a non-zero exit
                    // code, there are two possible causes, either an error
                    // in the local client or an in error in the command we
                    // executed remotely.
                    String exitStatusOf = shellFuture.isExitStatusOfRemoteCommand() ? "remote command" : "local client";
                    
                    Logger.LOGGER.info(String.format("%s exit code of %s: %d", host, exitStatusOf, shellFuture.getExitStatus()));

                } else {
                    // Non-shell futures succeed as soon as awaitEnd returns without throwing.
                    ++fNumCommandsSucceeded;
                }
            } catch (Exception e) {
                processFailure(new AwaitCommandEndException(host, e).getLocalizedMessage(), host, e);
            }
        }
    }
    
    private void cleanup() {
        for (OutputRedirector redirector : fRedirectors)  {
            redirector.close();
        }
        fRedirectors.clear();
        fFutureByHost.clear();
    }
    
    private void processFailure(final String message, final String host, final Throwable e) {
        System.err.println(message);
        
        // Get a stack trace to log
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        
        // Each stack trace line gets the same "<host> err: " prefix that redirected stderr uses,
        // e.g. "node1 err: at ...".
        for (String line : sw.toString().split(LINE_SEPARATOR)) {
            // Be sure to associate all these errors with the host they occurred on
            line = String.format("%s err: %s", host, line);
            Logger.LOGGER.warning(line);
        }
    }
}
