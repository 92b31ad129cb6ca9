package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.server;

import com.mathworks.toolbox.distcomp.PackageInfo;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.logging.DistcompConsoleHandler;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.SimpleShellCommand;
import com.mathworks.toolbox.distcomp.remote.SimpleShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.LocalShellSender;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.ProcessShellFuture;
import com.mathworks.util.PlatformInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * WindowsRemoteExecutionServiceMain starts a PeerSCExecutorService on a remote
 * Windows machine. Makes hard-coded some assumptions about what clients will
 * connect and what names they'll send to the Peer so that connections are
 * quickly made. When the service ends, the service is uninstalled.
 * <p>
 * Arguments:
 * 
 * <pre>
 * com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.server.WindowsRemoteExecutionServiceMain &lt;port&gt; [timeoutMillis=5000] [logLevel=INFO]
 * </pre>
 * <ul>
 * <li>port: TCP listen for peer connections</li>
 * <li>timeoutMillis: Time to wait for a client to connect. Default is
 * 5000 ms.</li>
 * <li>logLevel: One of the Log Levels specified in java.util.logging.Level. One
 * of SEVERE, WARNING, INFO, CONFIG, FINE, FINER, or FINEST. Default is INFO. See
 * {@link Level#parse(String)} for details.</li>
 * </ul>
 */
public class WindowsRemoteExecutionServiceMain {

    public static void main(final String[] args) {

        assert PlatformInfo.isWindows() : "WindowsRemoteExecutionServiceMain can only be start "
                + "on Windows";

        final int port = Integer.parseInt(args[0]);

        long initialTimeout = 5000L;
        if (args.length > 1) {
            initialTimeout = Long.parseLong(args[1]);
        }

        Level logLevel = Level.INFO;
        if (args.length > 2) {
            logLevel = Level.parse(args[2]);
        }
        setupLogging(logLevel);

        try {

            Log.LOGGER.fine("Starting PeerSCExecutorService on port " + port);
            final PeerSCExecutorService peerSCExecutorService = new PeerSCExecutorService(
                    "remote", "client", port, initialTimeout);
            peerSCExecutorService.awaitEnd();
            Log.LOGGER.fine("Starting PeerSCExecutorService has finished.");

        } catch (PeerSCExecutorService.FailedToStartException ftse) {
            Log.LOGGER.log(Level.SEVERE, "PeerSCExecutorService failed to start.", ftse);
        } catch (InterruptedException ie) {
            Log.LOGGER.log(Level.SEVERE, "PeerSCExecutorService interrupted.", ie);
        } catch (RuntimeException re) {
            Log.LOGGER.log(Level.SEVERE, "PeerSCExecutorService errored.", re);
        } finally {
            uninstallService();
        }

    }

    /**
     * Add a console handler at the given level to the package logger.
     * 
     * @param logLevel
     */
    private static void setupLogging(final Level logLevel) {
        final DistcompConsoleHandler consoleHandler = new DistcompConsoleHandler(
                DistcompLevel.getValueFromLevel(logLevel));

        final Logger packageInfoLogger = PackageInfo.LOGGER;
        packageInfoLogger.addHandler(consoleHandler);
        packageInfoLogger.setLevel(logLevel);
    }

    private static void uninstallService() {
        final ShellCommand shellCommand = createUninstallCommand();
        final LocalShellSender localShellSender = new LocalShellSender();

        try {

            final ParameterMap parameterMap = new ParameterMap();
            parameterMap.put(LocalShellSender.LocalParameter.COMMAND,
                    LocalShellSender.LocalParameter.COMMAND
                            .getSuggestedValue());
            parameterMap.put(LocalShellSender.LocalParameter.FLAG,
                    LocalShellSender.LocalParameter.FLAG
                            .getSuggestedValue());

            Log.LOGGER.info("Running uninstall command " + shellCommand);
            final ProcessShellFuture processFuture = localShellSender.sendAndRun(
                    shellCommand, "localhost", parameterMap);

            new SimpleShellFuture(processFuture);

        } catch (DispatchException de) {
            Log.LOGGER.log(Level.SEVERE, de.getMessage(), de);
        } catch (RemoteStreamException rse) {
            Log.LOGGER.log(Level.SEVERE, rse.getMessage(), rse);
        }

    }

    private static ShellCommand createUninstallCommand() {
        final String mdced = System
                .getProperty("com.mathworks.toolbox.distcomp.mdced");
        final String configFile = System
                .getProperty("com.mathworks.toolbox.distcomp.configfile");
        final String serviceName = System
                .getProperty("com.mathworks.toolbox.distcomp.servicename");

        if (mdced == null
                || configFile == null
                || serviceName == null) {
            throw new IllegalStateException(
                    "Required system properties have not been set.");
        }

        return new SimpleShellCommand(mdced, "-r", configFile,
                "set.SERVICENAME=" + serviceName, "2>&1", ">NUL");
    }

}
