package com.mathworks.toolbox.distcomp.configui.properties;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.toolbox.distcomp.configurations.ConfigurationChangeListener;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Non-modal editor for one configuration: a top panel over tabs for scheduler, jobs and tasks,
 * plus a callbacks tab only when the configuration has job or task callbacks. The dialog holds a
 * reference on fSafeConfig until the window is closed.
 */
public class PropertyDialog extends MJDialog {

    
    private final PropertyPanel fConfigTopPanel;
    private final PropertyPanel fSchedulerPanel;
    private final PropertyPanel fJobPanel;
    private final PropertyPanel fTaskPanel;
    // May be null if there are no Job or Task callbacks.
    private final PropertyPanel fFcnPanel;
    private SafeConfiguration fSafeConfig;
    // Name of the configuration as last sent to MATLAB, kept for after the reference is released.
    private String fCommittedName;
    private final MJTabbedPane fTabPane;
    private final ConfigurationChangeListener fChangeListener;

    
    /**
     * These indices must match the order of insertion in getTabPane. insertTab throws when the
     * index is past the current tab count, so scheduler, job and task must go in as 0, 1, 2.
     * FCN_TAB is used only behind a null check on fFcnPanel.
     */
    private static final int SCHED_TAB = 0;
    private static final int JOB_TAB   = 1;
    private static final int TASK_TAB  = 2;
    // Tab number of callback tab - NOTE: This is invalid if there are no callbacks.
    private static final int FCN_TAB   = 3;
    
    public PropertyDialog(MJFrame owner, SafeConfiguration safeConfig, SafeTypeChecker safeChecker,
                          ConfigurationChangeListener changeListener) {

        // false makes the dialog non-modal, so showing it returns at once and the owner stays
        // usable.
        super(owner, false);

        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        
        // DISPOSE_ON_CLOSE is what makes windowClosed fire. With HIDE_ON_CLOSE the reference on
        // fSafeConfig would never be released.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent ev) {
                releaseReferences();
            }
        });
        fSafeConfig = safeConfig;
        fChangeListener = changeListener;
        
        // Create the panels
        fConfigTopPanel = new ConfigTopPanel(fSafeConfig);
        fSchedulerPanel = new SchedulerPanel(fSafeConfig, safeChecker);
        fJobPanel = new JobPanel(fSafeConfig, safeChecker);
        fTaskPanel = new TaskPanel(fSafeConfig, safeChecker);
        // Only create the callback panel if there is data to display.
        if (fSafeConfig.hasJobOrTaskCallbacks()) {
            fFcnPanel = new CallbackPanel(fSafeConfig, safeChecker);
        } else {
            fFcnPanel = null;
        }

        // Get the Jgoodies form for the dialog contents
        PanelBuilder builder   = new PanelBuilder(new FormLayout("fill:default:grow",
                                                                        "default, 10dlu, fill:default:grow, 10dlu, default"));
        builder.setDefaultDialogBorder();
        CellConstraints cc     = new CellConstraints();
        // Create the dialog contents
        builder.add(fConfigTopPanel.getJComponent(),                    cc.xy(1, 1));
        // getTabPane reads the panel fields and fFcnPanel, so it has to run after all of them are
        // assigned.
        fTabPane = getTabPane();
        builder.add(fTabPane, cc.xy(1, 3));
        builder.add(ButtonBarFactory.buildOKCancelHelpBar(getOKButton(),
                                                          getCancelButton(),
                                                          getHelpButton()),                 cc.xy(1, 5));

        // Set the dialog title.
        String clusterType = (String) fSafeConfig.getFindresource().getPropertyState("Type").getValue();
        // The type is lowercased with the English locale so the resource key doesn't change with
        // the default locale. A type "ABC" gives "dialog.title.schedulertype.abc". A null type
        // throws here.
        String typeName = Res.sRes.getString("dialog.title.schedulertype." + clusterType.toLowerCase(Locale.ENGLISH));
        setTitle(MessageFormat.format(Res.sRes.getString("dialog.title"), typeName));

        // Add the contents to the dialog
        this.getContentPane().add(builder.getPanel());
        this.pack();
        this.setLocationRelativeTo(owner);
    }

    /**
     * Handle the failure to commit a property from the UI into the Java or MATLAB object.
     * Called on the EDT.
     * 
     * @param section The section where the failure occurred
     * @param propName The property which could not be set inside MATLAB or Java.
     * @param errMsg The error message to show the user.
     */
    public void handleCommitFailure(ConfigSectionName section, String propName, String errMsg) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to commit into MATLAB:" + errMsg);
        Toolkit.getDefaultToolkit().beep();
        // Set the focus on the property that failed to set.
        setFocus(section, propName);
        // Either we failed to commit data to Java, the pre-set check failed, or the commit into MATLAB
        // failed.
        final String cleanMsg = errMsg.replaceFirst("^Error using[^\n]*\n", "");
        // The regex removes only a leading line that starts with "Error using" and ends in a
        // newline, so "Error using f\nBad value" becomes "Bad value". Any other text is shown
        // unchanged. The tab was switched first so the failing field is in view behind this
        // message.
        MJOptionPane.showMessageDialog(this, 
                                       cleanMsg,
                                       Res.sRes.getString("errordialog.title.failedtosaveproperty"),
                                       JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Handle the failure to save the current configuration.
     * @param errMsg The error message to show the user.
     */
    public void handleSaveFailure(String errMsg) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to save in MATLAB: " + errMsg);
        Toolkit.getDefaultToolkit().beep();
        // errMsg is joined straight onto the localized prefix, with no separator added.
        MJOptionPane.showMessageDialog(this,
                                       Res.sRes.getString("errordialog.msg.failedtosave") + errMsg, 
                                       Res.sRes.getString("errordialog.title.failedtosavevalues"),
                                       JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Handles the successful commit and save of the values into MATLAB.
     * 
     * Called on the EDT.
     */
    public void handleCommitSucceeded() {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Property dialog received commitSucceeded notification.");
        // The name is read before dispose, because closing the window runs releaseReferences,
        // which sets fSafeConfig to null. If the window was already closed, the name recorded at
        // commit time is used. The listener is notified only on success; failures leave
        // the dialog open.
        fChangeListener.configurationChanged(fSafeConfig != null ? fSafeConfig.getName() : fCommittedName);
        dispose();
    }
    
    /**
     * This must be called on the EDT.
     */
    public void releaseReferences() {
        // The null check makes the release happen at most once; later calls do nothing.
        if (fSafeConfig != null) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Property dialog releasing UDD reference.");
            fSafeConfig.releaseReference();
            fSafeConfig = null;
        }
    }
    
    /**
     * FINDRESOURCE properties live on the scheduler tab. A job or task property not found on its
     * own tab is looked for on the callback tab. If there is no callback tab, the tab doesn't
     * change and nothing gets focus.
     */
    private void setFocus(ConfigSectionName s, String propName) {
        switch (s) {
            case FINDRESOURCE:
            case SCHEDULER:
                fTabPane.setSelectedIndex(SCHED_TAB);
                fSchedulerPanel.setFocus(s, propName);
                break;
            case JOB:
            case PARALLELJOB:
                if (fJobPanel.setFocus(s, propName)) {
                    fTabPane.setSelectedIndex(JOB_TAB);
                } else if (fFcnPanel != null) {
                    fFcnPanel.setFocus(s, propName);
                    fTabPane.setSelectedIndex(FCN_TAB);
                }
                break;
            case TASK:
                if (fTaskPanel.setFocus(s, propName)) {
                    fTabPane.setSelectedIndex(TASK_TAB);
                } else if (fFcnPanel != null) {
                    fFcnPanel.setFocus(s, propName);
                    fTabPane.setSelectedIndex(FCN_TAB);
                }
                break;
            case GENERAL:
                fConfigTopPanel.setFocus(s, propName);
                break;
            default:
                break;
        }
    }
    
    /**
     * Every panel commits into fSafeConfig before anything reaches MATLAB. The first
     * PropertyCommitFailedException stops the remaining panels and skips the MATLAB commit. Values
     * from panels that already committed stay in fSafeConfig.
     */
    private void doOK() {
        try {
            fConfigTopPanel.commitIntoSafeConfiguration(fSafeConfig);
            fSchedulerPanel.commitIntoSafeConfiguration(fSafeConfig);
            fJobPanel.commitIntoSafeConfiguration(fSafeConfig);
            fTaskPanel.commitIntoSafeConfiguration(fSafeConfig);
            if (fFcnPanel != null) {
                fFcnPanel.commitIntoSafeConfiguration(fSafeConfig);
            }
        } catch (PropertyCommitFailedException ex) {
            handleCommitFailure(ex.getSection(), ex.getProperty(), ex.getMessage());
            return;
        }
        // The dialog stays open. Success or failure comes back later through DialogCommitObserver,
        // on the EDT.
        fCommittedName = fSafeConfig.getName();
        fSafeConfig.asyncCommitIntoMatlab(new DialogCommitObserver(this));
    }
    
    private void doCancel() {
        dispose();
    }
    
    private MJTabbedPane getTabPane() {
        MJTabbedPane tabbedPane = new MJTabbedPane();
        String schedTabLabelText = Res.sRes.getString("tab.label.scheduler");
        String jobTabLabelText = Res.sRes.getString("tab.label.jobs");
        String taskTabLabelText = Res.sRes.getString("tab.label.tasks");
        String fcnTabLabelText = Res.sRes.getString("tab.label.callbacks");
        JComponent schedPanel = fSchedulerPanel.getJComponent();
        JComponent jobPanel   = fJobPanel.getJComponent();
        JComponent taskPanel  = fTaskPanel.getJComponent();
        schedPanel.setName(schedTabLabelText);
        jobPanel.setName(jobTabLabelText);
        taskPanel.setName(taskTabLabelText);
        Icon tabIcon = null; // We don't need an icon.
        String tabToolTip = null;
        tabbedPane.insertTab(schedTabLabelText, tabIcon, schedPanel, tabToolTip, SCHED_TAB);
        tabbedPane.insertTab(jobTabLabelText, tabIcon, jobPanel,   tabToolTip, JOB_TAB);
        tabbedPane.insertTab(taskTabLabelText, tabIcon, taskPanel, tabToolTip, TASK_TAB);
        // The callback tab is added only when its panel exists; index 3 is then the next free
        // slot.
        if (fFcnPanel != null) {
            JComponent fcnPanel   = fFcnPanel.getJComponent();
            fcnPanel.setName(fcnTabLabelText);
            tabbedPane.insertTab(fcnTabLabelText, tabIcon, fcnPanel, tabToolTip, FCN_TAB);
        }
        return tabbedPane;
    }
    
    private MJButton getOKButton() {
        MJButton ok = new MJButton(Res.sRes.getString("button.ok"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                doOK();
            }
        });
        return ok;
    }
    
    private MJButton getCancelButton() {
        MJButton cncl = new MJButton(Res.sRes.getString("button.cancel"));
        cncl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                doCancel();
            }
        });
        return cncl;
    }
    
    private static MJButton getHelpButton() {
        MJButton help = new MJButton(Res.sRes.getString("button.help"));
        help.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                DocUtils.displayConfigurationsDoc();
            }
        });
        return help;
    }
    
    /**
     * Receives the result of the asynchronous MATLAB commit, possibly off the EDT. The three
     * callbacks share one flag, so only the first of them, of whatever kind, reaches the dialog.
     * Each reposts its work to the EDT, where the handle methods expect to run.
     */
    private static class DialogCommitObserver implements MatlabCommitObserver {

        private AtomicBoolean fHasBeenSet;
        private PropertyDialog fDialog;

        DialogCommitObserver(PropertyDialog dialog) {
            fDialog = dialog;
            fHasBeenSet = new AtomicBoolean(false);
        }
        
        public synchronized void commitSucceeded() {
            // Only the first of committed/failure should be called back 
            // and only once.
            if (fHasBeenSet.getAndSet(true)) {
                return;
            }
            // Make the GUI callback on the EDT
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fDialog.handleCommitSucceeded();
                }
            });
        }

        public synchronized void commitFailed(final ConfigSectionName section,
                                              final String prop,
                                              final String msg) {
            // Only the first of committed/failure should be called back 
            // and only once.
            if (fHasBeenSet.getAndSet(true)) {
                return;
            }
            // Make the GUI callback on the EDT
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fDialog.handleCommitFailure(section, prop, msg);
                }
            });
        }
        public synchronized void saveFailed(final String msg) {
            // Only the first of committed/failure should be called back 
            // and only once.
            if (fHasBeenSet.getAndSet(true)) {
                return;
            }
            // Make the GUI callback on the EDT
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fDialog.handleSaveFailure(msg);
                }
            });
        }
    }
}
