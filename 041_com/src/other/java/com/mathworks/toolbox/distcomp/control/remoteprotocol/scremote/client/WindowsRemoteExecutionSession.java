/*
 * Installs, starts, stops and uninstalls one named Windows service on a remote host through
 * WindowsServiceControl. The constructor builds the service command line once from the MATLAB
 * root, port and group UUID. start() installs and then starts the service, and stop() stops and
 * then uninstalls it. When install reports the service already installed or marked for deletion,
 * start() queries its state and reinstalls, reports it as already running, or waits for it to
 * disappear. Control failures are wrapped in exceptions that carry the remote host name.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.util.PlatformInfo;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

final class WindowsRemoteExecutionSession {
    /**
     * Fixed name used for every service-control call and also passed into the service through
     * set.SERVICENAME.
     */
    private static final String SERVICE_NAME = "MDCS Remote Execution Service";
    private final WindowsServiceControl fServiceControl;
    private final String fServiceCmdLine;
    private final long fStoppedTimeoutMillis;
    private final String fLogId;
    private final String fRemoteHostName;
    private final String fRemoteMATLABRoot;

    WindowsRemoteExecutionSession(String remoteHostName, int port, UUID group,
            String remoteMATLABRoot, long stoppedTimeoutMillis) {
        // The check runs only when assertions are enabled; otherwise construction proceeds on any
        // platform.
        assert PlatformInfo.isWindows() : "WindowsRemoteExecutionSession can only be used on Windows";
        
        fRemoteHostName = remoteHostName;
        fRemoteMATLABRoot = remoteMATLABRoot;
        fServiceControl = new WindowsServiceControl(remoteHostName);
        // Built once here and reused by every install, including reinstalls after a forced
        // uninstall.
        fServiceCmdLine = createServiceCmdLine(remoteMATLABRoot, port, group);
        fStoppedTimeoutMillis = stoppedTimeoutMillis;
        // Prefix put on every log line so messages from different hosts can be told apart.
        fLogId = "WindowsRemoteExecutionSession (RemoteHost:" + fRemoteHostName + "): ";
    }
    
    void start() throws WindowsRemoteExecutionException {
        try {
            installService();
        } catch (WindowsServiceControlException e) {
            final WindowsServiceControlError error = e.getError();
            
            // MARKED_FOR_DELETION takes the same path as already installed, so both go through the
            // state query and its cases.
            if (error == WindowsServiceControlError.SERVICE_ALREADY_INSTALLED) {
                Log.LOGGER.fine(fLogId + "Installation failed - Remote Execution Service is already installed.");
                handleServiceAlreadyInstalled();
            } else if (error == WindowsServiceControlError.MARKED_FOR_DELETION) {
                Log.LOGGER.fine(fLogId + "Installation failed - Remote Execution Service is marked for deletion.");
                handleServiceAlreadyInstalled();
            } else {
                // Any other install error ends start() before startService is tried.
                throw new RemoteMDCEInstallationFailedException(fRemoteHostName, e);
            }
        }
        
        try {
            startService();
        } catch (WindowsServiceControlException e) {
            // A failed start removes the service just installed; an uninstall failure is only
            // logged, so the start failure is the one thrown.
            try {
                uninstallService();
            } catch (WindowsServiceControlException e1) {
                Log.LOGGER.log(Level.SEVERE, fLogId + "Uninstall failed", e1);
            }
            throw new RemoteMDCEStartFailedException(fRemoteHostName, e);
        }
    }

    void stop() throws WindowsRemoteExecutionException {
        // Stop comes before uninstall; if stopping throws, uninstall is not attempted and the
        // service stays installed.
        try {
            stopService();
        } catch (WindowsServiceControlException e) {
            throw new RemoteMDCEStopFailedException(fRemoteHostName, e);
        }
        
        try {
            uninstallService();
        } catch (WindowsServiceControlException e) {
            throw new RemoteMDCEUninstallationFailedException(fRemoteHostName, e);
        }
    }
    
    private void handleServiceAlreadyInstalled() throws WindowsRemoteExecutionException {
        try {
            final WindowsServiceState state = queryServiceState();
            
            // Cases are checked in order: absent leads to a fresh install, starting or running is
            // an error, and stopping or stopped leads to a timed wait.
            if (state == WindowsServiceState.NOT_INSTALLED) {
                Log.LOGGER.fine(fLogId + "Remote Execution Service does not appear to be installed.");
                installService();
            } else if (state.isStartingOrRunning()) {
                Log.LOGGER.fine(fLogId + "Remote Execution Service is " + state);
                throw new RemoteMDCEServiceAlreadyRunningException(fRemoteHostName,
                    WindowsServiceControlError.SERVICE_ALREADY_RUNNING);
            } else if (state.isStoppingOrStopped()) {
                Log.LOGGER.fine(fLogId + "Service is stopped (or stopping). Waiting to see if it goes away.");
                handleAlreadyInstalledButStoppedService();
            } else {
                Log.LOGGER.log(Level.SEVERE, fLogId + "Remote Execution Service is in unexpected state: " + state);
                // With assertions off, nothing is thrown here, so start() goes on to startService
                // with whatever is installed.
                assert false : "Unexpected service state " + state;
            }
        } catch (WindowsServiceControlException e) {
            // Control failures during the query, the wait or any reinstall surface as an
            // installation failure.
            throw new RemoteMDCEInstallationFailedException(fRemoteHostName, e);
        }
    }

    private void handleAlreadyInstalledButStoppedService()
            throws WindowsServiceControlException, WindowsRemoteExecutionException {
        WindowsServiceState state;
        
        // The Remote Execution Service is already installed, and is stopped (or
        // stopping). Wait a little while to see whether it goes away.
        try {
            // The returned state is tested again below, since the wait may end without the service
            // reaching NOT_INSTALLED.
            state = waitForServiceState(WindowsServiceState.NOT_INSTALLED, fStoppedTimeoutMillis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls back to one direct query, so the same
            // branching below still decides the outcome.
            Thread.currentThread().interrupt();
            state = queryServiceState();
        }

        if (state == WindowsServiceState.NOT_INSTALLED) {
            Log.LOGGER.fine(fLogId + "Remote Execution Service is no longer installed.");
            // The service has gone away while waiting. Now finish installing the service.
            installService();
        } else if (state.isStoppingOrStopped()) {
            Log.LOGGER.fine(fLogId + "After waiting, Remote Execution Service is still stopped (or stopping). Forcing uninstallation.");
            // The service is *still* stopped (or stopping). Uninstall the
            // service and then re-install it ourselves. If there's still some
            // problem, these calls should produce a telling error message.
            uninstallService();
            // Reinstalls with this object's command line, so the port and group it carries are
            // this session's values.
            installService();
        } else if (state.isStartingOrRunning()) {
            // Someone started the service that we thought was stopped.
            Log.LOGGER.fine(fLogId + "After waiting, Remote Execution Service is now is state: " + state);
            
            // Technically this is a start failure, since we're trying to start
            // the service.
            throw new RemoteMDCEServiceAlreadyRunningException(fRemoteHostName,
                WindowsServiceControlError.SERVICE_ALREADY_RUNNING);
        } else {
            // Some other strange state.
            Log.LOGGER.log(Level.SEVERE, fLogId + "Remote Execution Service is in unexpected state: " + state);
            // With assertions off, this returns normally and start() goes on to try starting the
            // service.
            assert false : "Unexpected service state " + state;
        }
    }
   
    private static String createServiceCmdLine(String remoteMATLABRoot, int port, UUID group) {

        final String parallelDir = remoteMATLABRoot + "\\toolbox\\parallel\\";
        final String mjsdlauncher = parallelDir + "bin\\util\\mjsdlauncher.bat";
        final String wrapperConfigPath = parallelDir + "config\\wrapper-remoteexec.config";
        
        // All of these quotes are escaped with backslashes.
        final String BQ = "\\\"";
        
        // Each entry except -s is wrapped in backslash-quote pairs; the wrapper settings take the
        // form set.NAME=value, covering config file, service name, port and group.
        final List<String> binPathCmds = Arrays.asList(
            BQ + mjsdlauncher + BQ,
            "-s",
            BQ + wrapperConfigPath + BQ,

            // Wrapper settings as "set.<name>=value" expressions.
            BQ + "set.CONFIGFILE=" + wrapperConfigPath + BQ,
            BQ + "set.SERVICENAME=" + SERVICE_NAME + BQ,
            BQ + "set.PORT=" + port + BQ,
            BQ + "set.GROUP=" + group + BQ
            );
        
        // joinList appends the separator after every item, so the result ends in a space: for
        // example [a, b] gives "a b ".
        return joinList(binPathCmds, ' ');
    }

    private static String joinList(List<String> list, char separator) {
        StringBuilder builder = new StringBuilder();
        
        for (String str : list) {
            builder.append(str);
            builder.append(separator);
        }
        
        return builder.toString();
    }

    private void installService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Installing service '" + SERVICE_NAME + "'");
        Log.LOGGER.finest(fLogId + "binPath=" + fServiceCmdLine);
        
        // The command line is logged only at finest level just above and passed unchanged as the
        // service's binary path.
        fServiceControl.install(SERVICE_NAME, fServiceCmdLine);
    }
    
    private void startService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Starting service '" + SERVICE_NAME + "'");
        fServiceControl.start(SERVICE_NAME);
    }

    private WindowsServiceState queryServiceState() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Querying state of service '" + SERVICE_NAME + "'");
        
        final WindowsServiceState state = fServiceControl.query(SERVICE_NAME);
        
        Log.LOGGER.info(fLogId + "Service '" + SERVICE_NAME + "' is " + state);
        
        return state;
    }
    
    private void stopService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Stopping service '" + SERVICE_NAME + "'");
        fServiceControl.stop(SERVICE_NAME);
    }
    
    private void uninstallService() throws WindowsServiceControlException {
        Log.LOGGER.info(fLogId + "Uninstalling service '" + SERVICE_NAME + "'");
        fServiceControl.uninstall(SERVICE_NAME);
    }
    
    /**
     * Unlike the other helpers it is package-private and also throws InterruptedException, which
     * the caller above handles.
     */
    WindowsServiceState waitForServiceState(
            WindowsServiceState state, long timeoutMillis) throws WindowsServiceControlException,
            InterruptedException {
        Log.LOGGER.info(fLogId + "Waiting for service '" + SERVICE_NAME + "' to be " + state);
        return fServiceControl.waitForState(SERVICE_NAME, state, timeoutMillis);
    }
    
    @Override
    public String toString() {
        // The host name and MATLAB root fields are not listed, though the host name shows up
        // inside fLogId.
        return "WindowsRemoteExecutionSession{" +
                "fServiceControl=" + fServiceControl +
                ", fServiceCmdLine='" + fServiceCmdLine + '\'' +
                ", fStoppedTimeoutMillis=" + fStoppedTimeoutMillis +
                ", fLogId='" + fLogId + '\'' +
                '}';
    }
}
