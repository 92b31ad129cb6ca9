/*
 * Stops or destroys MDCE services on the selected hosts by running remote shell commands directly,
 * instead of returning service requests for later submission. The nested request creator first
 * checks that every target is on the same platform. It then builds a parameter map for each host
 * and issues a stop or destroy command to every host. After waiting for all of them, a Windows
 * destroy also runs an uninstall pass. Failures are gathered per hostname and shown together in
 * one details dialog. Every path returns an ActionRequest with an empty request list; the flag is
 * true on an early exit and false once commands have run.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequest;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ActionRequestCreator;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ResponseHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.ServiceAction;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.TargetSource;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.SubmissionProgressListener;
import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client.PeerSCShellSender;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.MdceShellCommand;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.NoCommonProtocolSetException;
import com.mathworks.toolbox.distcomp.remote.NoMatchingProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.SimpleShellFuture;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.distcomp.ui.DetailsDialog;
import com.mathworks.toolbox.distcomp.ui.remote.ParameterPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;

/**
 * Service action whose menu label and command behaviour both come from a StopActionEnum; all the
 * work happens in the request creator passed to the superclass.
 */
public class StopMDCEAction extends ServiceAction {


    /**
     * The same enum value picks the label through getLabel and configures the request creator, so
     * the label and the commands it runs always match.
     */
    public StopMDCEAction(StopActionEnum stopActionEnum,
                          TargetSource targetSource,
                          String title,
                          ResponseHandler responseHandler,
                          ClientMonitor monitor,
                          SubmissionProgressListener progressListener,
                          SystemErrorHandler errorHandler) {

        super(getLabel(stopActionEnum), targetSource, title,
              new StopMDCEActionRequestCreator(stopActionEnum),
              responseHandler, monitor, progressListener, errorHandler);
    }

    /**
     * Maps DESTROY and STOP to their resource labels. RESTART trips an assertion; with assertions
     * disabled it breaks out of the switch and the label is null.
     */
    private static String getLabel(StopActionEnum stopActionEnum) {
        switch (stopActionEnum) {
            case DESTROY:
                return ResourceStatics.sRes.getString("module.hosts.action.destroymdce");
            case STOP:
                return ResourceStatics.sRes.getString("module.hosts.action.stopmdce");
            case RESTART:
                assert false : "Unsupported stop action Enum";
                break;
        }
        return null;
    }

    // /////////////////////////////////////////////
    // //*** Strategy Pattern Implementations ***///
    // /////////////////////////////////////////////

    private static class StopMDCEActionRequestCreator implements ActionRequestCreator {
        /**
         * Chooses between the stop and destroy commands, and also decides whether the Windows
         * uninstall pass runs afterwards.
         */
        private StopActionEnum iStopActionEnum;

        private StopMDCEActionRequestCreator(StopActionEnum stopActionEnum) {
            this.iStopActionEnum = stopActionEnum;
        }

        /**
         * Runs the whole operation synchronously while building the request. It needs at least one
         * target, because infos[0] sets the reference platform; an empty target list would fail on
         * that index.
         */
        @Override
        public ActionRequest createActionServiceRequest(ActionEvent actionEvent,
                                                        ClientMonitor monitor,
                                                        TargetSource targetSource,
                                                        SystemErrorHandler errorHandler) {

            // Verify that every target is from the same architecture.
            MDCSServiceInfo[] infos = targetSource.getTargets().toArray(
                    new MDCSServiceInfo[targetSource.getTargets().size()]);
            // Only a Windows/non-Windows split is made, so all non-Windows architectures count as
            // UNIX and may be mixed freely.
            final PathUtils.PlatformType currentPlatformType =
                    infos[0].getSystemArchitecture().isWindows() ?
                    PathUtils.PlatformType.WINDOWS : PathUtils.PlatformType.UNIX;
            for (MDCSServiceInfo info : infos) {
                PathUtils.PlatformType infoPlatformType = (info.getSystemArchitecture().isWindows()) ?
                                                PathUtils.PlatformType.WINDOWS : PathUtils.PlatformType.UNIX;
                // One mismatch aborts the whole action before any command is sent, so no host is
                // touched. Example: targets on Windows, Linux, Windows stop at the second target.
                if (currentPlatformType != infoPlatformType) {
                    MJOptionPane.showMessageDialog(MJAbstractAction.getFrame(actionEvent),
                                                   ResourceStatics.sRes.getString("services.dialog.stopmdceservices.platformerrormsg"),
                                                   ResourceStatics.sRes.getString("services.dialog.stopmdceservices.platformerrortitle"),
                                                   MJOptionPane.ERROR_MESSAGE);
                    ArrayList serviceRequests = new ArrayList();
                    return new ActionRequest(monitor, true, serviceRequests, errorHandler);
                }
            }
            
            // Set the platform.
            final PathUtils.Platform platform =
                  (infos[0].getSystemArchitecture().isWindows()) ?
                  new PathUtils.Platform(PathUtils.PlatformType.WINDOWS, PathUtils.Separator.BACKSLASH) :
                  new PathUtils.Platform(PathUtils.PlatformType.UNIX, PathUtils.Separator.SLASH);

            // query remote executor for the required parameters.
            Set commands = new HashSet();
            // The parameter set is requested for MdceShellCommand alone, because that is the only
            // command type this action sends.
            commands.add(MdceShellCommand.class);
            ParameterSet parameterSet = null;
            try {
                // The executor reports which parameters the chosen platform's protocol needs,
                // including whether credentials must be supplied.
                parameterSet = RemoteExecutor.getParameterSet(platform.getPlatformType(), commands);
            } catch (NoCommonProtocolSetException e) {
                assert false : "For MDCEShellCommand there should be a common protocol set.";
            }
            // Keyed by hostname, like the command maps built later, so two targets with the same
            // host name collapse into one entry and that host gets only one command.
            Map<String, ParameterMap> hostnameToParameterMap = new HashMap<String, ParameterMap>();

            // If credentials are needed, ask for them once and use them for
            // every host; otherwise pass the MATLAB root and port per host.
            if (parameterSet.hasCredentialParameter()) {
                // The dialog is shown once, and the same ParameterMap instance is shared by every
                // host. A null result is treated as cancellation.
                ParameterMap credentialParameter =
                    ParameterPanel.showDialog(ResourceStatics.sRes.getString("services.dialog.stopmdceservices.credentialtitle"), parameterSet);
                if (credentialParameter != null) {
                    for (MDCSServiceInfo info : infos) {
                        hostnameToParameterMap.put(info.getHostName(), credentialParameter);
                    }
                } else {
                    // Operation was cancelled, all done return an empty list of ServiceRequests
                    ArrayList emptyList = new ArrayList();
                    // Nothing has been executed at this point, so returning here leaves every host
                    // unchanged.
                    return new ActionRequest(monitor, true, emptyList, errorHandler);
                }
            } else {
                for (MDCSServiceInfo info : infos) {
                    ParameterMap params = new ParameterMap();
                    params.put(PathUtils.MatlabRootParameter.MATLAB_ROOT, info.getMatlabRoot());
                    // The port comes only from the monitor's base port, so every host gets the
                    // same value; only MATLAB root differs per host.
                    Integer remoteMdceShellPort = PortConfig.getRemoteExecutionPort(monitor.getBaseport());
                    params.put(PeerSCShellSender.PeerSCParameter.PORT, remoteMdceShellPort);
                    hostnameToParameterMap.put(info.getHostName(), params);
                }
            }
            
            // Issue our non-uninstall shell requests and get the results.
            Map<String, MdceShellCommand> hostnameToStopCommandMap =
                    createHostnameToStopOrDestroyCommandMap(infos, platform);
            // Runs the stop or destroy command on all hosts and returns a hostname-to-message map
            // holding only the hosts that failed.
            Map<String, String> errorMessageMap = runMdcsShellCommandAndWait(hostnameToStopCommandMap,
                                                                             platform,
                                                                             hostnameToParameterMap);

            // If this is a Windows platform and the user wants to destroy mdce, we
            // need to issue an uninstall command. If not, skip.
            if (platform.getPlatformType().isWindows() &&
                    iStopActionEnum.equals(StopActionEnum.DESTROY)) {
                Map<String, MdceShellCommand> hostnameToUninstallCommandMap =
                        createHostnameToUninstallCommandMap(infos, platform);
                // putAll lets an uninstall error replace a stop error for the same host. Example:
                // if the destroy fails on hostA with "X" and the uninstall then fails with "Y",
                // only "Y" is shown. The uninstall runs even on hosts whose destroy failed.
                errorMessageMap.putAll(runMdcsShellCommandAndWait(
                        hostnameToUninstallCommandMap, platform, hostnameToParameterMap));
            }

            // Show our dialog iff we got an error.
            if (!errorMessageMap.isEmpty()) {
                // The dialog is shown before returning, so the caller only receives the request
                // after the user has seen the failures.
                showErrorDialog(MJAbstractAction.getFrame(actionEvent), errorMessageMap);
            }

            // Return Empty
            ArrayList serviceRequests = new ArrayList();
            // The false flag separates this completed path from the two early returns, which pass
            // true.
            return new ActionRequest(monitor, false, serviceRequests, errorHandler);
        }

        /**
         * Builds one block per failed host for the details area. The headline message receives the
         * number of failed hosts as argument 0; for example, two failures format it with 2.
         */
        private static void showErrorDialog(final Frame owner,
                                            Map<String, String> errorMessageMap) {
            StringBuilder detailsString = new StringBuilder();
            for (String hostname : errorMessageMap.keySet()) {
                detailsString.append("Error on machine " + hostname + ":\n");
                detailsString.append(errorMessageMap.get(hostname) + "\n");
            }
            String messageString = MessageFormat.format(
                    ResourceStatics.sRes.getString("services.dialog.stopmdceservices.stoperrormsg"),
                             errorMessageMap.size());
            JDialog errorDialog = new DetailsDialog(owner,
                              ResourceStatics.sRes.getString("services.dialog.stopmdceservices.stoperrortitle"),
                              messageString,
                              MJOptionPane.ERROR_MESSAGE,
                              detailsString.toString());
            errorDialog.setLocationRelativeTo(owner);
            errorDialog.setVisible(true);
        }

        /**
         * Works in two phases: every host's command is issued before any is awaited, so the waits
         * do not delay dispatch to the next host. A host whose dispatch throws gets a message
         * right away and is never awaited.
         */
        private static Map<String, String> runMdcsShellCommandAndWait(
                Map<String, MdceShellCommand> commandMap,
                PathUtils.Platform platform,
                Map<String, ParameterMap> parameterMap) {
            Map<String, SimpleShellFuture> hostnameToSimpleShellFuture =
                    new HashMap<String, SimpleShellFuture>();
            Map<String, String> errorMessageMap = new HashMap<String, String>();

            // Issue the shell future for all hosts.
            for (String host : commandMap.keySet()) {
                MdceShellCommand cmd = commandMap.get(host);
                // The lookup relies on commandMap and parameterMap being built from the same infos
                // array, so every command host has a parameter entry.
                ParameterMap parameterMapForHost = parameterMap.get(host);
                try {
                    ShellFuture shellFuture = (ShellFuture) RemoteExecutor.execute(cmd, host,
                            parameterMapForHost, platform.getPlatformType());
                    // The raw ShellFuture is wrapped so that the second phase can block on it and
                    // read its exit status and captured streams.
                    hostnameToSimpleShellFuture.put(host, new SimpleShellFuture(shellFuture));
                } catch (DispatchException e) {
                    errorMessageMap.put(host, e.getMessage());
                    // Dispatch failures are treated as expected runtime problems and are logged.
                    // The protocol and stream exceptions below are treated as programming errors
                    // and only asserted, but all of them record the exception message for the
                    // host.
                    PackageInfo.LOGGER.log(DistcompLevel.WARNING, "Unable to execute mdcs shell command", e);
                } catch (NoMatchingProtocolException e) {
                    errorMessageMap.put(host, e.getMessage());
                    assert false : e.getMessage();
                } catch (NoCommonProtocolSetException e) {
                    errorMessageMap.put(host, e.getMessage());
                    assert false : e.getMessage();
                } catch (RemoteStreamException e) {
                    errorMessageMap.put(host, e.getMessage());
                    assert false : "Something has caused a problem with the remote stream.";
                }
            }

            // Wait and combine error messages for all hosts
            for (String host : hostnameToSimpleShellFuture.keySet()) {
                try {
                    SimpleShellFuture simpleShellFuture = hostnameToSimpleShellFuture.get(host);
                    // awaitEnd blocks until that host's command finishes, so this method returns
                    // only when every dispatched command has ended or failed.
                    simpleShellFuture.awaitEnd();
                    final int stopExitStatus = simpleShellFuture.getExitStatus(); 
                    // A non-zero exit status means the command failed on this host.
                    if (stopExitStatus != 0) {
                        if (!simpleShellFuture.getErrorString().isEmpty()) {
                            errorMessageMap.put(host, simpleShellFuture.getErrorString());
                        } else if (!simpleShellFuture.getOutputString().isEmpty()) {
                            errorMessageMap.put(host, simpleShellFuture.getOutputString());
                        }
                    }
                } catch (FulfillmentException e) {
                    // If the result cannot be obtained, this counts as a failure for that host,
                    // with the exception message as its text.
                    errorMessageMap.put(host, e.getMessage());
                    PackageInfo.LOGGER.log(DistcompLevel.WARNING,
                               "Unable to wait for shell future to be done", e);
                } catch (InterruptedException e) {
                    // An interrupted wait records no message for that host, and the loop goes on
                    // to the remaining hosts.
                    assert false : "Something has interrupted the mdce stop shell " +
                    "future unexpectedly.";
                }
            }
            return errorMessageMap;
        }

        /**
         * This is an instance method, unlike its neighbours, because it reads iStopActionEnum.
         * RESTART leaves the command null, and that null is still stored for the host.
         */
        private Map<String, MdceShellCommand> createHostnameToStopOrDestroyCommandMap(
                                                  MDCSServiceInfo[] infos,
                                                  PathUtils.Platform platform) {
            Map<String, MdceShellCommand> hostnameToCommand = new HashMap<String, MdceShellCommand>();
            for (MDCSServiceInfo info : infos) {
                String host = info.getHostName();
                String matlabRoot = info.getMatlabRoot();
                String mdceDefFile = info.getMdceDefFile();
                MdceShellCommand command = null;
                switch (iStopActionEnum) {
                    case STOP:
                        command = MdceShellCommand.createStopMdceShellCommand(matlabRoot, mdceDefFile, platform);
                        break;
                    case DESTROY:
                        command = MdceShellCommand.createDestroyMdceShellCommand(matlabRoot, mdceDefFile, platform);
                        break;
                    case RESTART:
                        assert false : "Restart is not supported";
                        break;
                }
                // A later target with the same host name overwrites the earlier entry here.
                hostnameToCommand.put(host, command);
            }
            return hostnameToCommand;
        }

        /**
         * Builds one uninstall command per host, whatever the enum value. It is called only for a
         * Windows destroy, after the destroy commands have finished.
         */
        private static Map<String, MdceShellCommand> createHostnameToUninstallCommandMap(
                                                  MDCSServiceInfo[] infos,
                                                  PathUtils.Platform platform) {
            Map<String, MdceShellCommand> hostnameToCommand = new HashMap<String, MdceShellCommand>();
            for (MDCSServiceInfo info : infos) {
                String host = info.getHostName();
                String matlabRoot = info.getMatlabRoot();
                String mdceDefFile = info.getMdceDefFile();
                MdceShellCommand command = null;
                command = MdceShellCommand.createUninstallMdceShellCommand(matlabRoot, mdceDefFile, platform);
                hostnameToCommand.put(host, command);
            }
            return hostnameToCommand;
        }
    }
}
