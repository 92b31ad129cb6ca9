package com.mathworks.toolbox.distcomp.admincenter;

import com.jidesoft.swing.JideSplitPane;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.admincenter.services.action.DefaultSystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.GlasspaneBusyHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceRequestException;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateProgressListener;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateTimer;
import com.mathworks.toolbox.distcomp.admincenter.services.view.HostsModulePane;
import com.mathworks.toolbox.distcomp.admincenter.services.view.JobManagerModulePane;
import com.mathworks.toolbox.distcomp.admincenter.services.view.ModuleGroup;
import com.mathworks.toolbox.distcomp.admincenter.services.view.ModulePane;
import com.mathworks.toolbox.distcomp.admincenter.services.view.WorkerModulePane;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;

/**
 * Admin Center top-level class. The main method of this class will
 * run Admin Center in standalone mode.
 *
 */
public class AdminCenter {

    // Local fields.

    private final ToolkitFrame fFrame = new ToolkitFrame();
    /**
     * The last test data that was set, imported or reset. It is written with every session save,
     * but getTestData returns it only after an explicit setTestData.
     */
    private ClusterData fTestData;
    
    private ClientMonitor fClientMonitor;
    private TestDataAccessor fTestDataAccessor;
    private UpdateTimer fUpdateTimer;
    
    private PersistenceManager fPersistenceManager;
    
    /**
     * Fallback auto-update period in seconds, used when the UPDATE_FREQ preference is missing or
     * cannot be read.
     */
    private static final int DEFAULT_UPDATE_FREQ = 120;
    
    /**
     * Resource bundle accessor for UI strings in this class.
     */
    private static final ResourceBundleUtilities sRes = 
        ResourceBundleUtilities.getInstance(AdminCenter.class);
    
    /**
     * Default frame size.
     */
    private static final Dimension DEFAULT_FRAME_SIZE = 
        new Dimension(900, 700);
    
    /**
     * Width of intro dialog.
     */
    private static final int INTRO_UI_WIDTH = 600;
    
    /**
     * Height of intro dialog.
     */
    private static final int INTRO_UI_HEIGHT = 300;

    /**
     * Main method to run Admin Center as a standalone application.
     * 
     * @param args
     *      Command line arguments. Not used.
     */
    public static void main(final String[] args) {
        
        MJStartup.init();
        
        // Start things on the event-dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            // initData and initGUI both run here on the event-dispatch thread; initGUI asserts
            // this.
            public void run() {
                new AdminCenter().initData();
            }
        });
    }
    
    private AdminCenter() {
    }
    
    private void initData() {
        // Must exist before the session retriever is requested below and before any save or
        // preference call.
        fPersistenceManager = new PersistenceManager();

        // Separate error handlers for loading and for saving the session.
        
        final SystemErrorHandler sessionLoadErrorHandler = 
            createSessionErrorHandler(true);
        
        final SystemErrorHandler sessionSaveErrorHandler = 
            createSessionErrorHandler(false);
        
        // Load failures reported through this retriever go to the load-specific error handler, so
        // the user sees the "load" dialog title and message.
        final SessionImporter sessionRetriever = 
            fPersistenceManager.getSessionRetriever(sessionLoadErrorHandler);
        
        // Create the data model.
        try {
            fClientMonitor = new ClientMonitor();
        } catch (ServiceRequestException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Problem creating ClientMonitor", ex);
            throw new IllegalStateException("Problem creating ClientMonitor", ex);
        }
        
        // Import test data if data is available.
        try {
            // Any failure here falls back to an empty ClusterData, so startup continues without
            // saved test data.
            fTestData = sessionRetriever.getTestData();
        } catch (Exception ex) {
            
            // Have the session importer handle the failure.
            sessionRetriever.handleException(ex);
            
            // But do fall back gracefully if we cannot get test data.
            fTestData = new ClusterData();
        }
        
        fClientMonitor.importData(sessionRetriever, true);

        // Create our data accessor.
        fTestDataAccessor = new TestDataAccessor() {

            // Stays null until setTestDataViewer is called; updates before that notify no one.
            private TestDataViewer fViewer;
            // False means getTestData builds the data from the current hosts and base port instead
            // of returning fTestData.
            private boolean fTestDataUpdated = false;
            
            // Returns fTestData.clone() rather than the field itself. Derived data is rebuilt on
            // every call, so it always follows the current host table.
            public ClusterData getTestData() {
                if (fTestDataUpdated) {
                    return fTestData.clone();
                } else {
                    // If test data has not been explicitly updated, build
                    // it from the current hostnames and base port.
                    Set<String> hostnames = new HashSet<String>();
                    
                    // Duplicate hostnames collapse in the set. For example, hosts "a", "a" and "b"
                    // give {"a", "b"}.
                    for (final Host host : fClientMonitor.getHostTableModel().getHosts()) {
                        hostnames.add(host.getHostname());
                    }
                    
                    return new ClusterData(hostnames, fClientMonitor.getBaseport());
                }
            }

            public void setTestData(final ClusterData clusterData) {
                updateTestData(clusterData, true);
            }

            public void resetTestData() {
                updateTestData(new ClusterData(), false);
            }

            public void setTestDataViewer(final TestDataViewer viewer) {
                fViewer = viewer;
            }
            
            // Order matters: the field and flag are updated first, so both the session save and
            // the viewer see the new state.
            private void updateTestData(final ClusterData clusterData,
                                        final boolean isTestDataUpdated) {
                fTestData = clusterData;
                fTestDataUpdated = isTestDataUpdated;
                
                // Automatically do a session save.
                fPersistenceManager.saveSession(fClientMonitor.getBaseport(), 
                                                fClientMonitor.getServiceInfo(), 
                                                fTestData, sessionSaveErrorHandler);
                
                if (fViewer != null) {
                    fViewer.testDataChanged();
                }
            }
        };
        
        // Make sure we reset the test data whenever the hostnames change.
        fClientMonitor.addHostNameListener(new ClientMonitor.HostNameListener() {
            // Any change to the hosts discards explicitly set test data, and the data goes back to
            // being derived.
            public void addedHosts(final Collection<String> hostnames) {
                fTestDataAccessor.resetTestData();
            }
            public void removedHosts(final Collection<String> hostnames) {
                fTestDataAccessor.resetTestData();
            }
        });

        // Make sure we reset the test data whenever the port changes.
        fClientMonitor.addBasePortListener(new ClientMonitor.BasePortListener() {
            public void basePortChanged(final int newBasePort) {
                fTestDataAccessor.resetTestData();
            }
        });

        // Automatically save our session after each update finishes.
        fClientMonitor.addUpdateProgressListener(new UpdateProgressListener() {
            public void updateStarted(final boolean manualUpdate) {
            }
            public void updateFinishing() {
            }
            // Saves even when the update was cancelled.
            public void updateFinished(final boolean cancelled) {
                fPersistenceManager.saveSession(fClientMonitor.getBaseport(), 
                                                fClientMonitor.getServiceInfo(), 
                                                fTestData, sessionSaveErrorHandler);
            }
        });
        
        initGUI();
    }

    /**
     * Creates a session error handler. The message displayed
     * will vary based on the session op (load vs. save), as
     * well as the nature of any version mismatch error if a 
     * session is being loaded.
     * 
     * @param loadSession
     *      Whether the handler is for loading a session
     *      or saving a session. 
     * @return
     *      The error handler.
     */
    private SystemErrorHandler createSessionErrorHandler(final boolean loadSession) {
        return new DefaultSystemErrorHandler() {
            // Builds the title key from the operation. For example, a load failure reads
            // "dialog.error.session_load.title".
            public void handleError(final Exception error) {

                // Default handling first.
                super.handleError(error);
                
                final String sessionOp = loadSession ? "load" : "save";
                final String errorTitle = sRes.getString("dialog.error.session_" + 
                                                         sessionOp + ".title");
                final String errorMessage;
                
                // Figure out the version that caused the break if any.
                if (error instanceof PersistenceManager.VersionException && loadSession) {
                    final String knownVersionMismatch = ((PersistenceManager.VersionException)error).getVersion();
                    
                    // An empty version string selects the message that names no version.
                    if (knownVersionMismatch.length() != 0) {
                        errorMessage = MessageFormat.format(sRes.getString("dialog.error." + 
                                                                           "session_load." + 
                                                                           "knownversionmismatch"), 
                                                            knownVersionMismatch);
                    } else {
                        errorMessage = sRes.getString("dialog.error." + 
                                                      "session_load." + 
                                                      "unknownversionmismatch");
                    }
                } else {
                    errorMessage = sRes.getString("dialog.error.session_" + 
                                                  sessionOp + ".message");
                }
                
                MJOptionPane.showMessageDialog(fFrame, errorMessage,
                                               errorTitle, MJOptionPane.WARNING_MESSAGE);
            }
        };
    }
    
    private void initGUI() {
        
        // The frame and dialogs below are Swing components, so they must be built on this thread.
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";

        // AdminCenter frame.
        
        fFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The close operation set above disposes the frame, and ToolkitFrame.dispose then calls
        // exit().
        fFrame.setName("adminCenterMain");
        
        // Conditionally install the mac application frame specific menu listener required by AC
        // frame.
        if (fFrame.isStandAlone()) {
            // The Mac listener is installed only in stand-alone mode. Inside MATLAB it is not
            // installed.
            MacAppListenerImpl.installMacAppListener(fFrame);
        }
        
        Integer updateFreq = null;

        try {
            // A failed read is only logged, and the default below applies.
            updateFreq = (Integer)fPersistenceManager.getPref("UPDATE_FREQ");
        } catch (PersistenceManager.PersistenceException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Could not get pref", ex);
        }
        
        // Make sure frequency is not null.
        if (updateFreq == null) {
            updateFreq = DEFAULT_UPDATE_FREQ;
        }
        
        // Create an update timer. Make sure to persist frequency changes.
        fUpdateTimer = new UpdateTimer(fClientMonitor, StatusBar.TIMES) {
            @Override
            public void setFreqSeconds(final int freqSeconds) {
                // The timer is updated first. A failure to persist the value is logged and does
                // not undo the change.
                super.setFreqSeconds(freqSeconds);
                
                try {
                    fPersistenceManager.savePref("UPDATE_FREQ", freqSeconds);
                } catch (PersistenceManager.PersistenceException ex) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Could not save pref", ex);
                }
            }
        };
        
        // Force set the specified frequency.
        fUpdateTimer.setFreqSeconds(updateFreq);
        
        // Created before the hosts module because that module takes it as a constructor argument.
        final TestResultsDialog testingDialog = new TestResultsDialog(fFrame, fTestDataAccessor,
                                                                      fUpdateTimer);
        
        final ModuleGroup moduleGroup = new ModuleGroup();
        
        // Hosts modules.
        
        final HostsModulePane hostsModule = new HostsModulePane(fClientMonitor, 
                                                                testingDialog);
        // The same three panes, in the same order, go into the group, the split pane and the menu
        // bar's array.
        moduleGroup.addModule(hostsModule);
        
        // Jobs module panel.
        
        JobManagerModulePane jobsModule = new JobManagerModulePane(fClientMonitor);
        moduleGroup.addModule(jobsModule);
        
        // Worker module panel.
        
        WorkerModulePane workerModule = new WorkerModulePane(fClientMonitor);
        moduleGroup.addModule(workerModule);
        
        // Panel for all modules.
        
        JideSplitPane modulePanel = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
        modulePanel.setContinuousLayout(true);
        modulePanel.setShowGripper(true);
        modulePanel.addPane(hostsModule);
        modulePanel.addPane(jobsModule);
        modulePanel.addPane(workerModule);
        
        // Menu bar.
        final JMenuBar menu = new ToolkitMenuBar(fClientMonitor,
                                                 fTestDataAccessor, 
                                                 new ModulePane[] {hostsModule, jobsModule, workerModule}, 
                                                 fPersistenceManager,
                                                 fUpdateTimer);        
        fFrame.setJMenuBar(menu);
        fFrame.setTitle(sRes.getString("frame.title"));
        // The size must be set before initLocation, which centres using getSize. For example, a
        // 1920x1080 screen and a 900x700 frame give (510, 190).
        fFrame.setSize(DEFAULT_FRAME_SIZE);
        fFrame.initLocation();
        
        // Show the busy glasspane while a manual update is running, and hide
        // it once the update has finished.

        final GlasspaneBusyHandler busyHandler = new GlasspaneBusyHandler();
        
        fClientMonitor.addUpdateProgressListener(new UpdateProgressListener() {
            // Only manual updates show the busy glasspane. Timer-driven updates leave the frame
            // usable.
            public void updateStarted(boolean manualUpdate) {
                if (manualUpdate) {
                    busyHandler.showBusy(true, fFrame);
                }
            }

            public void updateFinishing() {
            }

            // Hides the glasspane on every finish, cancelled or not. Finishing an automatic update
            // hides a glasspane that was never shown.
            public void updateFinished(boolean cancelled) {
                busyHandler.showBusy(false, fFrame);
            }
        });
        
        // Auxiliary panels/components.
        
        final JComponent statusPane = new StatusBar(fUpdateTimer, fClientMonitor);
        
        // Styleguide panel.
        
        final AbstractStyleGuidePanel styleGuidePanel = new StyleGuideEmptyPanel();
        styleGuidePanel.addLine(modulePanel, 8);
        styleGuidePanel.addLine(statusPane);

        fFrame.setContentPane(styleGuidePanel);
        
        // The frame is shown before the intro dialog so that dialog can centre over a visible
        // frame.
        fFrame.setVisible(true);
        
        // Intro dialog. Shown whenever there are no hosts on startup.
        
        maybeShowIntroDialog(hostsModule);
    }

    /**
     * Shows a modal prompt only when the host table is empty. It blocks until the user picks an
     * option or closes it.
     */
    private void maybeShowIntroDialog(final HostsModulePane hostModule) {
        
        // Check for no hosts.
        if (!fClientMonitor.getHostTableModel().getHosts().isEmpty()) {
            return;
        }
        
        final MJDialog introDialog = new MJDialog(fFrame, true);
        introDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        introDialog.setName("introDialog");
        
        final Action addAction = hostModule.getAddHostsAction();
        final String addHostsText = (String)addAction.getValue(Action.NAME);
        introDialog.setTitle(sRes.getString("intro.dialog.title"));

        final MJLabel introLabel = new MJLabel();
        final String hostsText = hostModule.getTitle();
        final String fileMenu = 
            MJUtilities.exciseMnemonic(sRes.getString("menu.file.name"));
        final String importMenuItem = 
            MJUtilities.exciseMnemonic(sRes.getString("menu.file.import"));
        
        introLabel.setText(sRes.getString("intro.dialog.content",
                                          addHostsText,
                                          hostsText,
                                          fileMenu,
                                          importMenuItem));
        
        final MJButton addHostButton = new MJButton(new AbstractAction(addHostsText) {
            public void actionPerformed(final ActionEvent e) {
                // The dialog is disposed before the add-hosts action runs, so the action does not
                // open behind a modal dialog.
                introDialog.dispose();
                addAction.actionPerformed(e);
            }
        });
        addHostButton.setName("addButton");

        final MJButton closeButton = new MJButton(new AbstractAction(sRes.getString("services.dialog.close")) {
            public void actionPerformed(final ActionEvent e) {
                introDialog.dispose();
            }
        });
        closeButton.setName("closeButton");
        final AbstractStyleGuidePanel styleGuidePanel = new StyleGuidePanel();
        styleGuidePanel.addLine(introLabel);
        styleGuidePanel.addLine(new StyleGuideEmptyPanel(), 8);
        styleGuidePanel.addLine(new JComponent[][] {{null, addHostButton, closeButton}}, 0, 0); 
        
        introDialog.setContentPane(styleGuidePanel);
        // Pressing Enter triggers the add-hosts button.
        introDialog.getRootPane().setDefaultButton(addHostButton);
        introDialog.setSize(INTRO_UI_WIDTH, INTRO_UI_HEIGHT);
        introDialog.setResizable(false);
        introDialog.setLocationRelativeTo(fFrame);
        introDialog.setVisible(true);
    }
    
    /**
     * Dispose of the update timer, and exit if running in stand-alone mode.
     */
    private void exit() {
        // Kill the update timer.
        fUpdateTimer.dispose();
        
        // Called from ToolkitFrame.dispose. Inside MATLAB only the timer and frame go away, and
        // the JVM keeps running.
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "AdminCenter Frame Disposed.");
        
        // If running in stand-alone mode, exit.
        if (fFrame.isStandAlone()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "AdminCenter Application Exiting.");
            // Ends the whole JVM, so this runs only when the process belongs to Admin Center
            // alone.
            System.exit(0);
        }
    }
    
    /**
     * Frame used by Admin Center. If running stand-alone, it appears in the
     * center of the screen. Otherwise it is placed relative to the first
     * application frame.
     */
    private class ToolkitFrame extends MJFrame {
        // Exit Admin Center when disposed.
        public void dispose() {
            // The window is released before exit(), which may call System.exit and never return.
            super.dispose();
            
            // Exit Admin Center.
            exit();
        }
        
        // Stand-alone when MATLAB is not available.
        private boolean isStandAlone() {
            // Checked on each call, not cached.
            return !Matlab.isMatlabAvailable();
        }
        
        public void initLocation() {
            if (this.isStandAlone()) {
                // Integer division centres the frame: (screen size - frame size) / 2 on each axis.
                this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - 
                                  this.getSize().width) / 2,
                                 (Toolkit.getDefaultToolkit().getScreenSize().height - 
                                  this.getSize().height) / 2);
            } else {
                this.setLocationRelativeTo(Frame.getFrames()[0]);
            }
        }
    }
}
