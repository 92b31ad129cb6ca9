package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.server;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.SimpleShellCommand;
import com.mathworks.toolbox.distcomp.remote.SimpleShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.LocalShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.ProcessShellFuture;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompConsoleHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.util.Arrays;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service to accept network connections and create Processes that are
 * piped across the network.
 * <p/>
 * Runs a PeerSCExecutorService until it ends and then uninstalls
 * the service through mjsd.
 */
public class WindowsRemoteExecutionServiceMain
{
    /**
     * Only static members are used; the class is never instantiated.
     */
    private WindowsRemoteExecutionServiceMain()
    {
    }

    /**
     * Main entry point for WinSC server. Expects at least two parameters, <ol>
     * <li> a port number on which to listen,
     * <li> a group uuid.
     * </ol>
     * Optionally followed by a connection timeout in milliseconds and a log level.
     * This is strictly a single-threaded server; it will only serve one
     * connection and will end when that connection is closed.
     * 
     * @param args  See above.
     */
    public static void main(String args[])
    {
        // Checked only when assertions are enabled.
        assert PlatformInfo.isWindows() :
            "WindowsRemoteExecutionServiceMain can only be start on Windows";
        Log.LOGGER.fine(
            "Starting " + WindowsRemoteExecutionServiceMain.class.getSimpleName()
            + " with " + Arrays.toString(args));

        // Missing or malformed required arguments throw here, before the try, so uninstallService
        // does not run in that case.
        int serverPort = Integer.parseInt(args[0]);
        UUID serverGroup = UUID.fromString(args[1]);
        // Default connection timeout is 60 seconds
        long serverConnectTimeoutInMillis = 60* 1000;

        if(args.length > 2) {
            // The optional third argument replaces the 60000 ms default connection timeout.
            serverConnectTimeoutInMillis = Long.parseLong(args[2]);
        }

        Level serverLogLevel = Level.INFO;
        if (args.length > 3) {
            // Level.parse accepts a level name such as FINE or a number; an invalid value throws
            // before the try.
            serverLogLevel = Level.parse(args[3]);
        }
        
        // Logging is set up only after parsing, so the earlier fine-level start message goes out
        // before this handler is added.
        setupLogging(serverLogLevel);

        try {
            Log.LOGGER.fine("Starting PeerSCExecutorService on port " +
                            serverPort + " with group " + serverGroup);
            PeerSCExecutorService service =
                new PeerSCExecutorService(serverPort, serverGroup, serverConnectTimeoutInMillis);
            // Blocks until the single session ends; main returns only after that.
            service.awaitEnd();
            Log.LOGGER.fine("Starting PeerSCExecutorService has finished.");
        } catch (FailedToStartException ex) {
            Log.LOGGER.log(Level.SEVERE, "PeerSCExecutorService failed to start.", ex);
        } catch (InterruptedException ex) {
            Log.LOGGER.log(Level.SEVERE, "PeerSCExecutorService interrupted.", ex);
        } catch (RuntimeException ex) {
            Log.LOGGER.log(Level.SEVERE, "PeerSCExecutorService errored.", ex);
        } finally {
            // The uninstall runs after success, a failed start, an interruption or a runtime
            // error, so the service always removes itself once it gets this far.
            uninstallService();
        }
    }

    private static void setupLogging(Level level)
    {
        Handler handler = new DistcompConsoleHandler(
            DistcompLevel.getValueFromLevel(level));
        Logger masterLogger = RootLog.LOG;
        masterLogger.addHandler(handler);
        // The root logger gets the same level as its new handler, so messages below it are dropped
        // before reaching any handler.
        masterLogger.setLevel(level);
    }

    /**
     * Uninstalls the service by invoking mjsd.
     */
    private static void uninstallService()
    {
        final ShellCommand uninstallCommand = createUninstallCommand();

        LocalShellSender shellSender = new LocalShellSender();
        ParameterMap shellParameters = new ParameterMap();
        // The command and flag use the values suggested for the local shell.
        shellParameters.put(
            LocalShellSender.LocalParameter.COMMAND,
            LocalShellSender.LocalParameter.COMMAND.getSuggestedValue());
        shellParameters.put(
            LocalShellSender.LocalParameter.FLAG,
            LocalShellSender.LocalParameter.FLAG.getSuggestedValue());

        try {
            Log.LOGGER.info("Running uninstall command " + uninstallCommand);
            ProcessShellFuture processShellFuture =
                shellSender.sendAndRun(uninstallCommand, "localhost", shellParameters);
            new SimpleShellFuture(processShellFuture);

        } catch (DispatchException ex) {
            // there is nothing more we can do to uninstall the service.
            Log.LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        } catch (RemoteStreamException ex) {
            // there is nothing more we can do to uninstall the service.
            Log.LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Builds the command required to uninstall the WinSC server.
     * 
     * @return  the uninstall command, ready to be sent.
     */
    private static ShellCommand createUninstallCommand()
    {
        // All three properties must be set before the uninstall; otherwise IllegalStateException
        // is thrown, which is not caught in uninstallService.
        final String mjsd = System.getProperty("com.mathworks.toolbox.distcomp.mjsd");
        final String configFile = System.getProperty("com.mathworks.toolbox.distcomp.configfile");
        final String serviceName = System.getProperty("com.mathworks.toolbox.distcomp.servicename");
        if (mjsd == null || configFile == null || serviceName == null) {
            throw new IllegalStateException("Required system properties have not been set.");
        }
        // mjsd is run with -r, the config file and the service name; the last two arguments are
        // shell redirections to NUL.
        return new SimpleShellCommand(
            mjsd, "-r", configFile, "set.SERVICENAME="+serviceName, "2>&1", ">NUL");
    }
}
