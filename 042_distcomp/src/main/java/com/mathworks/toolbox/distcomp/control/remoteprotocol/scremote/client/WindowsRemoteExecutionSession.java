package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.util.PlatformInfo;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Installs, starts, stops and uninstalls the Remote Execution Service on a Windows remote host.
 */
final class WindowsRemoteExecutionSession {

    // Friendly-Name of the Remote execution service
    private static final String SERVICE_NAME = "MDCS Remote Execution Service";

    // Sends commands to the SCM
    private final WindowsServiceControl fServiceControl;
    // Command line we use to launch the service. We store this here so we can debug it.
    private final String fServiceCmdLine;
    // Max. time to wait for an already installed but stopped service to become uninstalled.
    private final long fStoppedTimeoutMillis;
    // Log prefix associated with this object.
    private final String fLogId;

    // Name of the remote host.
    private final String fRemoteHostName;

    // Root of the MATLAB installation on the remote host.
    private final String fRemoteMATLABRoot;
    
    /**
     * Create a session for a particular remote host.
     *
     * @param remoteHostname The name of the remote host that we're going to start a session on.
     * @param port The port on which the remote Execution Service is going to listen on.
     * @param serviceID The ID for this particular instance of the Remote Execution Service.
     * @param remoteMATLABRoot Root location of the MATLAB installation on the remote host.
     * @param stoppedTimeoutMillis The maximum time to wait for an already installed but stopped service to become uninstalled.
     */
    WindowsRemoteExecutionSession(final String remoteHostname,
                                  final int port,
                                  final UUID serviceID,
                                  final String remoteMATLABRoot,
                                  final long stoppedTimeoutMillis) {
        // This is checked only when assertions are enabled; otherwise construction proceeds on any
        // platform.
        assert PlatformInfo.isWindows() : "WindowsRemoteExecutionSession can only be used on Windows";

        fRemoteHostName = remoteHostname;
        fRemoteMATLABRoot = remoteMATLABRoot;

        fServiceControl = new WindowsServiceControl(remoteHostname);

        // The command line is built once, and every install in this session uses it, including
        // reinstalls during recovery.
        fServiceCmdLine = createServiceCmdLine(remoteMATLABRoot, port, serviceID);

        fStoppedTimeoutMillis = stoppedTimeoutMillis;

        // The host name appears in every log line this session writes.
        fLogId = "WindowsRemoteExecutionSession (RemoteHost:" + remoteHostname + "): ";
    }

    /**
     * Starts the Remote Execution Service on the Windows remote host.
     *
     * @throws WindowsRemoteExecutionException If we fail to install and run the Remote Execution Service.
     */
    void start() throws WindowsRemoteExecutionException {
        // 1st Installs the service
        try {
            installService();
        } catch (final WindowsServiceControlException e) {
            final WindowsServiceControlError installError = e.getError();
            // A service that is already installed, or marked for deletion, is recovered rather
            // than reported. On normal return, start() continues to startService.
            if (installError == WindowsServiceControlError.SERVICE_ALREADY_INSTALLED) {
                Log.LOGGER.fine(fLogId + "Installation failed - Remote Execution Service is already installed.");
                handleServiceAlreadyInstalled();
            } else if (installError == WindowsServiceControlError.MARKED_FOR_DELETION) {
                // A service marked for deletion is handled the same way as an already installed one.
                Log.LOGGER.fine(fLogId + "Installation failed - Remote Execution Service is marked for deletion.");
                handleServiceAlreadyInstalled();
            } else {
                // Any other install error ends start() without attempting startService.
                throw new WindowsRemoteExecutionException(WindowsServiceControlOperation.INSTALL, e, fRemoteHostName, fRemoteMATLABRoot);
            }
        }

        // 2nd Starts the service
        try {
            startService();
        } catch (final WindowsServiceControlException e) {
             // This rolls the install back so a failed start leaves no installed service. A failed
             // uninstall is only logged, so the caller always sees the START error, not the
             // uninstall one.
             try {
                uninstallService();
            } catch (final WindowsServiceControlException ee) {
                Log.LOGGER.log(Level.SEVERE, fLogId + "Uninstall failed", ee);
            }
            throw new WindowsRemoteExecutionException(WindowsServiceControlOperation.START, e, fRemoteHostName, fRemoteMATLABRoot);
        }
    }

    /**
     * Stops the Remote Execution Service on the Windows remote host.
     *
     * @throws WindowsRemoteExecutionException If we fail to stop or uninstall the Remote Execution Service.
     */
    void stop() throws WindowsRemoteExecutionException {
        // Stop the service
        try {
            // If stopping fails, uninstall is not attempted and the service stays installed.
            stopService();
        } catch (final WindowsServiceControlException e) {
            throw new WindowsRemoteExecutionException(WindowsServiceControlOperation.STOP, e, fRemoteHostName, fRemoteMATLABRoot);
        }
        // Uninstalls the service
        try {
            uninstallService();
        } catch (final WindowsServiceControlException e) {
            // A failed uninstall is reported as a failed STOP operation.
            throw new WindowsRemoteExecutionException(WindowsServiceControlOperation.STOP, e, fRemoteHostName, fRemoteMATLABRoot);
        }
    }

    /**
     * Attempts to recover from a service already present scenario.
     * Steps.
     * <ol>
     * <li>Query status of service.</li>
     * <li>If it's not installed, install it again. If it's "stopping or stopped", wait for it to go away and reinstall the service. If it's "starting or running", an exception is raised.</li>
     * </ol>
     *
     * @throws WindowsRemoteExecutionException If the SC error means we failed to install and run the service.
     */
    private void handleServiceAlreadyInstalled() throws WindowsRemoteExecutionException {
        // Failures from the query, or from any reinstall below, are reported as an INSTALL
        // failure.
        try {
            // Determine what state the service is in
            final WindowsServiceState serviceState = queryServiceState();
            if (serviceState == WindowsServiceState.NOT_INSTALLED) {
                // Now it's not installed, so it must have just been uninstalled. So, try installing again
                Log.LOGGER.fine(fLogId + "Remote Execution Service does not appear to be installed.");
                // The install is not retried; if it fails again, the failure becomes an INSTALL
                // exception.
                installService();
            } else if (serviceState.isStartingOrRunning()) {
                Log.LOGGER.fine(fLogId + "Remote Execution Service is " + serviceState);
                // This is reported with SERVICE_ALREADY_RUNNING and no cause, so the message uses
                // the "sc.noOutput" text.
                throw new WindowsRemoteExecutionException(WindowsServiceControlOperation.INSTALL,
                                                     WindowsServiceControlError.SERVICE_ALREADY_RUNNING,
                                                     fRemoteHostName,
                                                     fRemoteMATLABRoot);
            } else if (serviceState.isStoppingOrStopped()) {
                Log.LOGGER.fine(fLogId + "Service is stopped (or stopping). Waiting to see if it goes away.");
                handleAlreadyInstalledButStoppedService();
            } else {
                Log.LOGGER.log(Level.SEVERE, fLogId + "Remote Execution Service is in unexpected state: " + serviceState);
                // With assertions disabled, this branch returns normally and start() goes on to
                // startService.
                assert(false) : "Unexpected service state " + serviceState;
            }
        } catch (final WindowsServiceControlException e) {
            throw new WindowsRemoteExecutionException(WindowsServiceControlOperation.INSTALL, e, fRemoteHostName, fRemoteMATLABRoot);
        }
    }

    /**
     * Handles a service that is either in the process of stopping or is already stopped.
     * <p>
     * Lets it finish going away and then puts a new instance of the service on the host.
     *
     * Steps
     * <ol>
     * <li>Wait for the service to be in the state {@link WindowsServiceState#NOT_INSTALLED}</li>
     * <li>If the state is now {@link WindowsServiceState#NOT_INSTALLED}, try installing the service again.</li>
     * <li>If it's still stopping or stopped, uninstall the service and install a new one.</li>
     * <li>If it's now starting or running, an exception is raised.</li>
     * </ol>
     *
     * @throws WindowsServiceControlException If a service control command fails.
     * @throws WindowsRemoteExecutionException If the service is now starting or running.
     */
    private void handleAlreadyInstalledButStoppedService() throws WindowsServiceControlException, WindowsRemoteExecutionException {
        WindowsServiceState serviceState;
        try {
            // Give the service a chance to be uninstalled
            serviceState = waitForServiceState(WindowsServiceState.NOT_INSTALLED, fStoppedTimeoutMillis);
        } catch (final InterruptedException e) {
            // Interrupted while waiting; use the current state instead.
            Thread.currentThread().interrupt();
            serviceState = queryServiceState();
        }

        if (serviceState == WindowsServiceState.NOT_INSTALLED) {
            Log.LOGGER.fine(fLogId + "Remote Execution Service is no longer installed.");
            installService();
        } else if (serviceState.isStoppingOrStopped()) {
            Log.LOGGER.fine(fLogId + "After waiting, Remote Execution Service is still stopped (or stopping). Forcing uninstallation.");
            // A forced removal is followed by a fresh install under the same name and command
            // line.
            uninstallService();
            installService();
        } else if (serviceState.isStartingOrRunning()) {
            Log.LOGGER.fine(fLogId + "After waiting, Remote Execution Service is now is state: " + serviceState);
            throw new WindowsRemoteExecutionException(WindowsServiceControlOperation.INSTALL,
                                                 WindowsServiceControlError.SERVICE_ALREADY_RUNNING,
                                                 fRemoteHostName,
                                                 fRemoteMATLABRoot);
        } else {
            Log.LOGGER.log(Level.SEVERE, fLogId + "Remote Execution Service is in unexpected state: " + serviceState);
            // As in handleServiceAlreadyInstalled, with assertions disabled this returns normally
            // and the start goes ahead.
            assert(false) : "Unexpected service state " + serviceState;
        }
    }

    /**
     * Used to get the command line to be used to start the service.
     *
     * @param matlabRoot The Root location of the MATLAB installation on the remote host.
     * @param port The port on which the remote Execution Service is going to listen on.
     * @param serviceID The ID for this particular instance of the Remote Execution Service.
     * @return The command line for starting the service.
     */
    private static String createServiceCmdLine(final String matlabRoot, final int port, final UUID serviceID) {
        final String toolboxDistcompPath = matlabRoot + "\\" + "toolbox" + "\\" + "distcomp" + "\\";
        final String wrapperExecPath = toolboxDistcompPath + "bin" + "\\" + "util" + "\\" + "mdcedlauncher.bat";
        final String configFile = toolboxDistcompPath + "config" + "\\" + "wrapper-remoteexec.config";

        // This is two characters, a backslash then a double quote. Each argument is wrapped as
        // \"...\", so the quotes stay escaped inside the single command-line string handed to
        // install.
        final String dquote = "\\\"";

        // The launcher comes first, then -s and the config file, then the set.* overrides. For
        // port 1234 the PORT entry reads \"set.PORT=1234\". The UUID is inserted in its standard
        // string form.
        final List<String> serviceCmdLineArgs = Arrays.asList(dquote + wrapperExecPath + dquote,
                                                              "-s",
                                                              dquote + configFile + dquote,
                                                              // Override any options using the same syntax as a .conf file
                                                              dquote + "set.CONFIGFILE" + "=" + configFile + dquote,
                                                              dquote + "set.SERVICENAME" + "=" + SERVICE_NAME + dquote,
                                                              dquote + "set.PORT" + "=" + port + dquote,
                                                              dquote + "set.GROUP" + "=" + serviceID + dquote);
        // Every argument, including the last, is followed by a space.
        return joinList(serviceCmdLineArgs, ' ');
    }

    /**
     * Used to join any list of Strings with a character, which also follows the last element.
     *
     * @param sList The String List to convert into one long palatable string.
     * @param sl The character with which we want to join the list with.
     * @return The joined string.
     */
    private static String joinList(final List<String> sList, final char sl) {
        final StringBuilder sb = new StringBuilder();
        // An empty list gives an empty string. Otherwise the separator follows every element, so
        // ["a", "b"] with ' ' gives "a b ".
        for (final String s : sList) {
            sb.append(s);
            sb.append(sl);
        }
        return sb.toString();
    }

    // Install the service
    private void installService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Installing service '" + SERVICE_NAME + "'");
        // The full command line is logged only at FINEST.
        Log.LOGGER.finest(fLogId + "binPath=" + fServiceCmdLine);
        fServiceControl.install(SERVICE_NAME, fServiceCmdLine);
    }

    // Start the service
    private void startService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Starting service '" + SERVICE_NAME + "'");
        fServiceControl.start(SERVICE_NAME);
    }

    // Query the state of the service. Used when handling a SERVICE_ALREADY_INSTALLED error.
    private WindowsServiceState queryServiceState() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Querying state of service '" + SERVICE_NAME + "'");
        final WindowsServiceState serviceState = fServiceControl.query(SERVICE_NAME);
        Log.LOGGER.info(fLogId + "Service '" + SERVICE_NAME + "' is " + serviceState);
        return serviceState;
    }

    // Stop the service
    private void stopService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Stopping service '" + SERVICE_NAME + "'");
        fServiceControl.stop(SERVICE_NAME);
    }

    // Uninstall the service
    private void uninstallService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Uninstalling service '" + SERVICE_NAME + "'");
        fServiceControl.uninstall(SERVICE_NAME);
    }

    // Wait for the service to reach a particular state.
    WindowsServiceState waitForServiceState(final WindowsServiceState state, final long millisTimeout)
            throws WindowsServiceControlException, InterruptedException {

        Log.LOGGER.info(fLogId + "Waiting for service '" + SERVICE_NAME + "' to be " + state);
        // Callers check the returned state, which need not equal the requested one. An interrupt
        // surfaces as InterruptedException.
        return fServiceControl.waitForState(SERVICE_NAME, state, millisTimeout);
    }

    // Does not include fRemoteHostName and fRemoteMATLABRoot.
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WindowsRemoteExecutionSession{");
        sb.append("fServiceControl=").append(fServiceControl);
        sb.append(", fServiceCmdLine='").append(fServiceCmdLine).append('\'');
        sb.append(", fStoppedTimeoutMillis=").append(fStoppedTimeoutMillis);
        sb.append(", fLogId='").append(fLogId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
