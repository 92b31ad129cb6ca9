package com.mathworks.toolbox.distcomp.admincenter.services.view.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpBrowser;
import com.mathworks.toolbox.distcomp.admincenter.services.model.StartMDCEWizardModel;
import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client.PeerOrLocalShellSender;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client.PeerSCShellSender;
import com.mathworks.toolbox.distcomp.control.servicerequest.MdceShellCommand;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.FutureMonitor;
import com.mathworks.toolbox.distcomp.remote.NoCommonProtocolSetException;
import com.mathworks.toolbox.distcomp.remote.NoMatchingProtocolOptionsException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.SimpleShellFuture;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * The wizard for view to start MDCE on other hosts.
 */
public class StartMDCEWizardDialog extends WizardDialog {

    /**
     * The model supplies the host names, platform, MATLAB root, def file, base port and parameter
     * map for every command built here.
     */
    private StartMDCEWizardModel fStartMdceWizardModel;

    private SummaryPage fSummaryPage;

    public static final String START_BUTTON_NAME = "start";

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.admincenter.services.view.resources.RES_view");
    
    private static final int WIZARD_WIDTH = 610;
    private static final int WIZARD_HEIGHT = 410;
    
    // Possible dialog results.
    public static final int FINISH = 0;
    /**
     * Set when cancel is pressed before any command monitor exists, that is before start was
     * pressed.
     */
    public static final int CANCELLED = -1;
    
    // Possible states to be in when cancelled.
    public static final int CANCELLED_WHILE_STARTING = 1;
    
    // Protect the futures.
    private final Lock fLock = new ReentrantLock();
    // Used to get notification if the command(s) succeed or fail.
    private FutureMonitor fInstallMdceFutureMonitor;
    /**
     * Each monitor is assigned only under fLock and only while fUserClickedCancel is false, so the
     * cancel action sees every monitor created before it ran.
     */
    private FutureMonitor fVersionMdceFutureMonitor;
    private FutureMonitor fStartMdceFutureMonitor;
    // Set once the user cancels so that no further commands are started.
    private boolean fUserClickedCancel = false;

    /**
     * Constructor
     * @param startMdceWizardModel StartMDCEWizardModel
     */
    public StartMDCEWizardDialog(StartMDCEWizardModel startMdceWizardModel) {
        this.fStartMdceWizardModel = startMdceWizardModel;
        WizardStyle.setStyle(2);
        this.setTitle(sRes.getString("services.dialog.startmdce"));

        PlatformPage platformPage = new PlatformPage(startMdceWizardModel);
        CommunicationPage communicationPage = new CommunicationPage(startMdceWizardModel);
        LocationPage locationPage = new LocationPage(startMdceWizardModel);
        ConfirmPage confirmPage = new ConfirmPage(startMdceWizardModel);
        fSummaryPage = new SummaryPage();

        // The append order is the step order. The summary page comes last and is reached through
        // the start button rather than through next.
        PageList list = new PageList();
        list.append(platformPage);
        list.append(communicationPage);
        list.append(locationPage);
        list.append(confirmPage);
        list.append(fSummaryPage);

        setPageList(list);
        
        // Don't let the user change pages by clicking the step labels.
        this.setStepsPaneNavigable(false);
        this.setSize(WIZARD_WIDTH, WIZARD_HEIGHT);
        this.setResizable(true);
        
        this.setName("StartMDCEWizardDialog");
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = super.createButtonPanel();

        setCancelAction(new MJAbstractAction(sRes.getString("services.dialog.startmdce.cancel.button")) {
            public void actionPerformed(ActionEvent e) {
                
                // Setting the flag and reading the monitors under one lock means a step either
                // sees the flag and creates nothing, or has already stored its monitor and is
                // cancelled here.
                fLock.lock();
                try {
                    fUserClickedCancel = true;
                    if (fVersionMdceFutureMonitor != null) {
                        fVersionMdceFutureMonitor.cancel();
                    }
                    if (fInstallMdceFutureMonitor != null) {
                        fInstallMdceFutureMonitor.cancel();
                    }
                    if (fStartMdceFutureMonitor != null) {
                        fStartMdceFutureMonitor.cancel();
                    }
                        
                    // If we have executed any future monitors, this indicates
                    // that cancel was clicked after "Start" was clicked.
                    if (fVersionMdceFutureMonitor != null ||
                        fInstallMdceFutureMonitor != null ||
                        fStartMdceFutureMonitor != null) {
                        
                        // Any non-null monitor means commands were launched, so the caller can
                        // tell this cancel apart from one made during setup.
                        setDialogResult(CANCELLED_WHILE_STARTING);
                    } else {
                        setDialogResult(CANCELLED);
                    }
                } finally {
                    fLock.unlock();
                }
                
                setVisible(false);
                dispose();
            }
        });

        // Go back to the last visited page and refresh the help if it is open.
        setBackAction(new MJAbstractAction(sRes.getString("services.dialog.startmdce.back.button")) {
            public void actionPerformed(ActionEvent e) {
                // Takes the last entry of the visited-pages list, so at least one page must have
                // been visited; an empty list gives index -1.
                int currentIdx = getVisitedPages().size() - 1;
                setCurrentPage(getVisitedPages().get(currentIdx), true);
                if (ACHelpBrowser.isBrowserOpen()) {
                    showCurrentHelp();
                }
            }
        });

        // Go to the next page and refresh the help if it is open.
        setNextAction(new MJAbstractAction(sRes.getString("services.dialog.startmdce.next.button")) {
            public void actionPerformed(ActionEvent e) {
                setCurrentPage((AbstractDialogPage) null, false);
                if (ACHelpBrowser.isBrowserOpen()) {
                    showCurrentHelp();
                }
            }
        });

        final JButton startButton = new MJButton(new MJAbstractAction(sRes.getString("services.dialog.startmdce.start.button")) {
            public void actionPerformed(ActionEvent e) {
                // The summary UI and button states are reset on the EDT before any command is
                // launched.
                fSummaryPage.updateUIForStart();
                setCurrentPage(SummaryPage.PAGE_NAME);
                
                // We need to kick off the process in another thread so that
                // this function is non blocking.
                Thread startThread = new Thread( new Runnable() {
                    public void run() {
                        checkMdceVersion();
                    }
                }); startThread.start();
                
                if (ACHelpBrowser.isBrowserOpen()) {
                    showCurrentHelp();
                }
            }
        });

        startButton.setName(START_BUTTON_NAME);
        // The "ALTERNATIVE" constraint puts start in the button panel's alternative group, apart
        // from the standard wizard buttons.
        buttonPanel.addButton(startButton, "ALTERNATIVE");

        final JButton helpButton = new MJButton(new MJAbstractAction(sRes.getString("services.dialog.startmdce.help.button")) {
            public void actionPerformed(ActionEvent e) {
                showCurrentHelp();
            }
        });


        helpButton.setName("HELP");
        buttonPanel.addButton(helpButton, "HELP");

        return buttonPanel;
    }

    private void showCurrentHelp() {
        // The current page must implement HelpSupport; any other page makes this cast throw
        // ClassCastException.
        ACHelpBrowser.browseToShortcut(this, ((HelpSupport) getCurrentPage()).getHelpPageShortCut());
    }

    /**
     * The first step...
     * This method checks the mdce version on all the remote hosts. When it succeeds, MDCE is
     * installed if this is a Windows platform, otherwise it is started.
     */
    private void checkMdceVersion() {
        // The command is built before taking the lock. Only the cancel check and the monitor
        // creation and store are guarded.
        PathUtils.Platform platform = getPlatform();
        MdceShellCommand mdceShellCommand = MdceShellCommand.createVersionMdceShellCommand(
                fStartMdceWizardModel.getMatlabRoot(), platform);
        
        fLock.lock();
        try {
            // Once cancel is pressed, no further step is launched. The version, install and start
            // chain stops at the first step that finds the flag set.
            if (fUserClickedCancel == false) {
                // This stores null if creating the monitor threw, which is why the cancel action
                // checks each field for null.
                fVersionMdceFutureMonitor = createFutureMonitorForMdcsCommand(mdceShellCommand,
                                                             new VersionMdceFutureMonitorCallback());
            }
        } finally { fLock.unlock(); }
    }

    // Get a platform for mdce invocation using the information on the wizard page.
    private PathUtils.Platform getPlatform() {
        PathUtils.Platform platform;
        // Windows hosts get backslash separators and all others get slash, so the mdce paths match
        // the remote platform.
        if (fStartMdceWizardModel.getPlatformType().isWindows()) {
            platform = new PathUtils.Platform(
                                fStartMdceWizardModel.getPlatformType(),
                                PathUtils.Separator.BACKSLASH);
        } else {
            platform = new PathUtils.Platform(
                    fStartMdceWizardModel.getPlatformType(),
                    PathUtils.Separator.SLASH);
        }
        return platform;
    }

    /**
     * Registers the MDCE service on the Windows platform, then starts it.
     */
    private void installStartMdceServices() {
        PathUtils.Platform platform = getPlatform();
        MdceShellCommand mdceShellCommand = MdceShellCommand.createInstallMdceShellCommand(
                fStartMdceWizardModel.getMatlabRoot(), fStartMdceWizardModel.getMdceDefFile(), platform);
        
        fLock.lock();
        try {
            // Reached only from the version callback, after every host passed the version check.
            if (fUserClickedCancel == false) {
                fInstallMdceFutureMonitor = createFutureMonitorForMdcsCommand(mdceShellCommand,
                                                            new InstallMdceFutureMonitorCallback());
            }
        } finally { fLock.unlock(); }
    }

    /**
     * Starts the MDCE service on the remote hosts.
     */
    private void startMdceServices() {
        PathUtils.Platform platform = getPlatform();
        MdceShellCommand mdceShellCommand = MdceShellCommand.createStartMdceShellCommand(
                fStartMdceWizardModel.getMatlabRoot(), fStartMdceWizardModel.getMdceDefFile(), platform);
        
        fLock.lock();
        try {
            // Reached from the version callback on non-Windows hosts, or from the install callback
            // on Windows.
            if (fUserClickedCancel == false) {
                fStartMdceFutureMonitor = createFutureMonitorForMdcsCommand(mdceShellCommand,
                                                           new StartMdceFutureMonitorCallback());
            }
        } finally { fLock.unlock(); }
    }

    private FutureMonitor createFutureMonitorForMdcsCommand(MdceShellCommand mdceShellCommand,
                                           FutureMonitor.FutureMonitorCallback callback) {
        // The remote hosts on which to run the mdce shell command.
        HashSet<String> remoteHosts = new HashSet<String>(fStartMdceWizardModel.getHostNames());
        // The platform type of the above remote hosts.
        PathUtils.PlatformType platformType = fStartMdceWizardModel.getPlatformType();
        // Get the parameter map matching the remote sender found among the common protocols.
        ParameterMap parameterMap = fStartMdceWizardModel.getParameterMap();

        // If the parameter set is peer or local then add the extra info here.
        if (StartMDCEWizardModel.getParameterSet(platformType).equals
                                (PeerOrLocalShellSender.PEER_OR_LOCAL_PARAMETER_SET)) {
            // The matlab root on the remote host.
            parameterMap.put(PathUtils.MatlabRootParameter.MATLAB_ROOT,
                    fStartMdceWizardModel.getMatlabRoot());
            // The port on the remote hosts.
            parameterMap.put(PeerSCShellSender.PeerSCParameter.PORT,
                    PortConfig.getRemoteExecutionPort(fStartMdceWizardModel.getBasePort()));
        }

        FutureMonitor future = null;
        try {
            future = new FutureMonitor(mdceShellCommand, remoteHosts, parameterMap, platformType, callback);
        } catch (NoCommonProtocolSetException ncpse) {
            // Not expected here; callers must handle a null result.
            assert false : ncpse.getMessage();
        } catch (NoMatchingProtocolOptionsException nmpe) {
            // Not expected here; callers must handle a null result.
            assert false : nmpe.getMessage();
        } catch (InterruptedException ie) {
            // We should not have been interrupted at this point.
            assert false : ie.getMessage();
        }

        // Null if the constructor threw one of the exceptions caught above. In that case no
        // callback is attached for this step.
        return future;
    }
    
    // Runs the callback on the EDT.
    private static void runOnEDTThread(final Runnable callback) {
        // Swing components must be touched only on the EDT. From any other thread the work is
        // queued with invokeLater; on the EDT it runs at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    callback.run();
                }
            });
        } else {
            callback.run();
        }
    }
    
    // A class that implements this should not mutate the iMapHostNamesSimpleShellFutures and
    // iMapHostNamesRemoteExceptions fields. Only read from them.
    private static abstract class AbstractMdceFutureMonitorCallback implements FutureMonitor.FutureMonitorCallback {

        // The map of hosts to their respective futures.
        protected Map<String, SimpleShellFuture> iMapHostNamesSimpleShellFutures;

        // The map of hosts to the exceptions they threw.
        protected Map<String, RemoteExecutionException> iMapHostNamesRemoteExceptions;

        // Initialize the class to include the fields.
        public AbstractMdceFutureMonitorCallback() {
            // The futures map stays null until commandsStarted sets it. The exceptions map must
            // exist before the first exceptionCaught call.
            iMapHostNamesRemoteExceptions = new HashMap<String, RemoteExecutionException>();
        }

        public void commandStarted(String hostName, Future future) { }
 
        public void commandsStarted(Map<String, Future> futures) {
            try {
                // Wraps each host's Future so its exit status and output can be read in
                // commandsEnded. The field stays null if the wrapping throws.
                iMapHostNamesSimpleShellFutures = SimpleShellFuture.createSimpleShellFutures(futures);
            } catch (RemoteStreamException rse) {
                // Not expected for these futures.
                assert false : rse.getMessage();
            }
        }
 
        public void exceptionCaught(String hostName, RemoteExecutionException remoteException) {
            // A second exception for the same host replaces the first.
            iMapHostNamesRemoteExceptions.put(hostName, remoteException);
        }

        public void commandEnded(String hostName, Future future) { }

    };
    
    private class InstallMdceFutureMonitorCallback extends AbstractMdceFutureMonitorCallback {
        
        @Override
        public void commandsEnded(Map<String, Future> hostNameToFutures,
                                      Map<String, RemoteExecutionException> hostNameToRemoteExceptions) {
            // Install results are not inspected here. Start always follows a finished install,
            // even when some hosts failed.
            startMdceServices();
        }
    }
    
    private class StartMdceFutureMonitorCallback extends AbstractMdceFutureMonitorCallback {
        
        @Override
        public void commandsEnded(Map<String, Future> hostNameToFutures,
                                      Map<String, RemoteExecutionException> hostNameToRemoteExceptions) {
            // Get a map of names to exception text.
            final Map<String, String> mapHostNamesToErrorMsg = new HashMap<String, String>();

            // Check for simple shell errors
            for (String host : hostNameToFutures.keySet()) {
                // Every host in hostNameToFutures is expected to have a wrapped future from
                // commandsStarted.
                String errorString = getPotentialErrorMessage(iMapHostNamesSimpleShellFutures.get(host));
                if (errorString != null) {
                    mapHostNamesToErrorMsg.put(host, errorString);
                }
            }
            // Check for remote execution errors
            for (String host : iMapHostNamesRemoteExceptions.keySet()) {
                // Remote exceptions are added after the shell errors, so for a host with both, the
                // exception message is the one kept.
                mapHostNamesToErrorMsg.put(host, iMapHostNamesRemoteExceptions.get(host).getMessage());
            }
            
            // An empty map means every host exited with status 0 and none threw.
            if (mapHostNamesToErrorMsg.isEmpty()) {
                // Update the summary page to show success.
                runOnEDTThread(new Runnable() {
                    public void run() {
                        fSummaryPage.updateUIForSuccess();
                    }
                });
                return;
            }
            
            // There were errors. Update the summary page and show them.
            // Show the summary UI error panel
            runOnEDTThread(new Runnable() {
                public void run() {
                    // All host names are passed so the label can show failed out of total, for
                    // example 2 of 5.
                    fSummaryPage.updateUIForError(mapHostNamesToErrorMsg,
                                                    fStartMdceWizardModel.getHostNames());
                }
            });
        }
    }
    
    private class VersionMdceFutureMonitorCallback extends AbstractMdceFutureMonitorCallback {
        
        @Override
        public void commandsEnded(Map<String, Future> hostNameToFutures,
                                      Map<String, RemoteExecutionException> hostNameToRemoteExceptions) {

            // Get a map of names to exception text.
            final Map<String, String> mapHostNamesToErrorMsg = new HashMap<String, String>();

            // Check for errors and version mismatches.
            for (String host : hostNameToFutures.keySet()) {
                // We first check for simple shell errors.
                String errorString = getPotentialErrorMessage(iMapHostNamesSimpleShellFutures.get(host));
                if (errorString != null) {
                    // This host had an error, we can continue the main loop.
                    mapHostNamesToErrorMsg.put(host, errorString);
                    // A failed host's output is not checked for a version.
                    continue;
                }

                // We know the -version ran successfully. We will have a version to check.
                String remoteVersion = null;
                try {
                    // The exit status was already read by getPotentialErrorMessage, so reading the
                    // output is expected neither to block nor to fail.
                    remoteVersion = iMapHostNamesSimpleShellFutures.get(host).getOutputString();
                } catch (FulfillmentException fe) {
                    // Really should not get this since we already got an exit code.
                    assert false : "This should not occur here. We are already got the exit code.";
                } catch (InterruptedException ie) {
                    assert false : "This should not occur here. We are already got the exit code.";
                }
                
                // Check for version mismatches.
                remoteVersion = remoteVersion.trim();
                // Uses exact string equality with the local version, so any difference marks the
                // host as failed.
                if (!(remoteVersion.equals(Version.VERSION_STRING))) {
                    // The remote mdce version differs from the local one.
                    String msg = MessageFormat.format(
                    sRes.getString("services.dialog.startmdce.error.versionmismatch"),
                        fStartMdceWizardModel.getMatlabRoot(), host, remoteVersion, Version.VERSION_STRING);
                    // Message arguments in order: {0} MATLAB root, {1} host, {2} remote version,
                    // {3} local version.
                    mapHostNamesToErrorMsg.put(host, msg);
                }
            }
            // Check for remote execution errors
            for (String host : iMapHostNamesRemoteExceptions.keySet()) {
                mapHostNamesToErrorMsg.put(host, iMapHostNamesRemoteExceptions.get(host).getMessage());
            }
            
            // A single failing host stops the chain, so no host is installed or started.
            if (mapHostNamesToErrorMsg.isEmpty() == false) {
                // There were errors. Update the summary page and show them.
                // Show the summary UI error panel
                runOnEDTThread(new Runnable() {
                    public void run() {
                        fSummaryPage.updateUIForError(mapHostNamesToErrorMsg,
                                                        fStartMdceWizardModel.getHostNames());
                    }
                });
                return;
            }
            
            // Install if on Windows, otherwise start directly.
            if (fStartMdceWizardModel.getPlatformType().isWindows()) {
                // On Windows the service is installed first; the install callback then starts it.
                installStartMdceServices();
            } else {
                startMdceServices();
            }
        }
    }
    
    /**
     * If the SimpleShellFuture has an error gets its error string otherwise null.
     */
    private static String getPotentialErrorMessage(SimpleShellFuture shellFuture) {
        String shellShellError = null;
        try {
            // A non-zero exit status counts as failure. The text is the error stream, a newline,
            // then the output stream.
            if (shellFuture.getExitStatus() != 0) {
                // the mdce command did not succeed.
                shellShellError = shellFuture.getErrorString() + "\n" + shellFuture.getOutputString();
            }
        } catch (InterruptedException ie) {
            // We were interrupted before receiving an exit header.
            shellShellError = ie.getMessage();
        } catch (FulfillmentException fe) {
            // The io stream failed.
            shellShellError = fe.getMessage();
        }
        return shellShellError;
    }
}
