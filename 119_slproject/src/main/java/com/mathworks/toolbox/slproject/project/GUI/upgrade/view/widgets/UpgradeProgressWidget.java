/*
 * Shows the progress of an UpgradeManager's analysis and upgrade passes using a busy spinner, a
 * files-processed label, a progress bar, a per-file status label and a stop button. The manager
 * listener is registered in the constructor and removed in dispose. Its callbacks may run off the
 * Event Dispatch Thread, so Swing changes are queued with invokeLater, while the counter and flags
 * they share are atomics. Stopping, either from the button or by closing the dialog, notifies
 * progress listeners, sets fToClose to suppress further label updates, and asks the manager to
 * cancel on ProjectExecutor. setRunningFinalActions moves the bar one step further for the closing
 * integrity-check phase.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.DialogUtils;
import com.mathworks.toolbox.shared.computils.progress.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.slproject.project.GUI.util.DialogManager;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.util.AbstractUpgradeManagerListener;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.BusyAffordance;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress panel of the upgrade dialog.
 */
public class UpgradeProgressWidget implements UpgradeWidget, Disposable {

    private final JComponent fPane = new ProjectUnshadedPanel();

    private final JProgressBar fProgressBar = new CompUtilsJProgressBar();
    private final JLabel fFilesProcessedLabel = new MJLabel();
    private final JLabel fLabel = new MJLabel();
    private final DisposableBusyAffordance fBusyAffordance = new DisposableBusyAffordance(BusyAffordance.AffordanceSize.SIZE_16x16_SCALED);
    private final JButton fCloseButton;

    private final UpgradeManager fUpgradeManager;
    private final UpgradeManager.Listener fListener;
    /**
     * A CopyOnWriteArrayList lets fireProcessCancelledEvent iterate while listeners are added or
     * removed, without ConcurrentModificationException.
     */
    private final Collection<Listener> fProgressListeners = new CopyOnWriteArrayList<Listener>();

    /**
     * True during an upgrade pass, set by initialize(false), and false during analysis. It chooses
     * the progress-bar maximum and the file set newFileBeingProcessed checks.
     */
    private AtomicBoolean fUpgrading = new AtomicBoolean(false);
    /**
     * Set when cancelling and never reset in this class. Once set, it blocks status label updates,
     * makes finish callbacks dispose the busy affordance, and stops the close action from
     * cancelling a second time.
     */
    private AtomicBoolean fToClose = new AtomicBoolean(false);
    /**
     * Counts progress steps in the current pass: one per new file, plus one from
     * setRunningFinalActions. initialize resets it to 0, and the progress-bar value is read from
     * it.
     */
    private final AtomicInteger fStatusUpdatesCount = new AtomicInteger(0);

    public UpgradeProgressWidget(UpgradeManager upgradeManager) {
        fUpgradeManager = upgradeManager;
        fCloseButton = createCancelButton("upgrade.progress.closeButton");
        fProgressBar.setVisible(true);
        fFilesProcessedLabel.setText(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.initializing"));
        fLabel.setName("upgrade.progress.status");
        final GroupLayout groupLayout = new GroupLayout(fPane);
        fPane.setLayout(groupLayout);
        fPane.setName("upgrade.widget.progress");
        // Auto-created gaps supply standard spacing between neighbouring components without
        // explicit addGap calls.
        groupLayout.setAutoCreateGaps(true);
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup()
                        .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(fFilesProcessedLabel, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        )
                        .addComponent(fProgressBar)
                        .addComponent(fLabel, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(fCloseButton, DialogUtils.MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
        );
        groupLayout.setVerticalGroup(
                groupLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(fFilesProcessedLabel)
                        )
                        .addComponent(fProgressBar)
                        .addComponent(fLabel)
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(fCloseButton)
        );
        // The listener is registered only after every component exists, since its callbacks touch
        // them.
        fListener = createListener();
        fUpgradeManager.addListener(fListener);
    }

    public JComponent getComponent() {
        return fPane;
    }

    public void dispose() {
        // Removing the listener first stops new callbacks from reaching the affordance after it is
        // disposed.
        fUpgradeManager.removeListener(fListener);
        fBusyAffordance.dispose();
        fProgressListeners.clear();
    }

    private JButton createCancelButton(String stopButtonName) {
        JButton button = new MJButton(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.stop"));
        button.setName(stopButtonName);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCancelling(button);
            }
        });
        return button;
    }

    /**
     * Gives the same effect as clicking the button; the dialog's close action uses it.
     */
    public void setCancelling() {
        setCancelling(fCloseButton);
    }

    /**
     * The button is relabelled and disabled first so it cannot trigger a second cancel. Listeners
     * are then notified and fToClose is set before cancel() is handed to ProjectExecutor, which
     * keeps a possibly slow cancel off the Event Dispatch Thread.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void setCancelling(JButton button) {
        button.setText(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.cancelling"));
        button.setEnabled(false);
        fireProcessCancelledEvent();//notify listeners of the cancellation
        fToClose.set(true);
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                fUpgradeManager.cancel();
            }
        });

    }

    private UpgradeManager.Listener createListener() {
        return new AbstractUpgradeManagerListener() {
            // fAnalyzed and fFixed hold files seen in analysis and upgrade updates and decide
            // whether the bar advances. fFileRegistry holds files named in the count label and is
            // touched only on the Event Dispatch Thread.
            private final Set<File> fAnalyzed = new HashSet<File>();
            private final Set<File> fFixed = new HashSet<File>();
            private final Set<File> fFileRegistry = new HashSet<File>();

            public void analysisStarted() {
                initialize(true);
            }

            public void analysisFinished() { //doesn't have to be on the EDT
                // When cancelling, the affordance is disposed at once on the calling thread; the
                // queued stop still runs afterwards.
                if (fToClose.get()) {
                    fBusyAffordance.dispose();
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fBusyAffordance.stop();
                        fProgressBar.setVisible(false);
                    }

                });
            }

            public void upgradeStarted() {
                initialize(false);
            }

            public void upgradeFinished() {
                if (fToClose.get()) {
                    fBusyAffordance.dispose();
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // fUpgrading is cleared on the Event Dispatch Thread, after any status
                        // runnables already queued, so those still read upgrade mode.
                        fUpgrading.set(false);
                        fBusyAffordance.stop();
                        fProgressBar.setVisible(false);

                    }
                });
            }

            // Two independent updates happen here. The bar advances only when
            // newFileBeingProcessed reports a new file, while the labels update on every call
            // unless cancelling has begun.
            public void statusUpdated(final File file, final int totalFiles, boolean isAnalysis) {
                if (newFileBeingProcessed(file, isAnalysis)) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fBusyAffordance.start();
                            fProgressBar.setMaximum(getTotalOperations(totalFiles));
                            // Subtracting 1 makes the first new file show value 0 and the second
                            // show 1, so the bar fills one step behind the count.
                            fProgressBar.setValue(fStatusUpdatesCount.incrementAndGet() - 1);
                            fProgressBar.setVisible(true);
                        }

                        //upgrading counts three operations per file plus one final step
                        private int getTotalOperations(int totalFiles) {
                            // Example: 4 files while upgrading gives a maximum of 3*4+1 = 13;
                            // during analysis the maximum is just 4.
                            return fUpgrading.get() ? 3 * totalFiles + 1 : totalFiles;
                        }
                    });
                }
                if (!fToClose.get()) {//don't update while cancelling
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fFileRegistry.add(file);
                            fLabel.setText(getDescriptionFor(file, isAnalysis));
                            // The processed count is the number of distinct files in
                            // fFileRegistry, so repeat updates for the same file do not raise it.
                            fFilesProcessedLabel.setText(getFileProcessedDescription(fFileRegistry.size(), totalFiles));
                        }
                    });
                }
            }

            private String getDescriptionFor(File file, boolean isAnalysis) {
                return UpgradeWidgetUtils.getUpgradeResource((isAnalysis ? "project.upgrade.progress.analyzing" : "project.upgrade.progress.upgrading"), file.getName());
            }

            private String getFileProcessedDescription(int numOfFilesProcessed, int numOfTotalFiles) {
                return UpgradeWidgetUtils.getUpgradeResource("project.upgrade.progress.processing", numOfFilesProcessed, numOfTotalFiles);
            }

            // Starting the spinner and clearing fFileRegistry are queued to the Event Dispatch
            // Thread, because that set is only touched there. The counter, mode flag and fAnalyzed
            // are reset at once, so the next statusUpdated sees the new pass.
            private void initialize(final boolean isAnalysis) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fBusyAffordance.start();
                        fFileRegistry.clear();
                    }
                });
                fStatusUpdatesCount.set(0);
                fUpgrading.set(!isAnalysis);
                fAnalyzed.clear();
            }

            public boolean newFileBeingProcessed(File file, Boolean isAnalysis) {
                // Upgrade-mode updates for the upgrade pass clear fAnalyzed on each call and test
                // against fFixed; every other update tests against fAnalyzed.
                if (fUpgrading.get() && !isAnalysis) {
                    fAnalyzed.clear();
                    return UpgradeWidgetUtils.isNewFileInSet(file, fFixed);
                }
                return UpgradeWidgetUtils.isNewFileInSet(file, fAnalyzed);
            }
        };
    }

    /**
     * Listeners run synchronously on the caller's thread, which is the Event Dispatch Thread when
     * reached from setCancelling.
     */
    private void fireProcessCancelledEvent() {
        for (Listener listener : fProgressListeners) {
            listener.processCancelled();
        }
    }

    public void addListener(Listener listener) {
        fProgressListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        fProgressListeners.remove(listener);
    }

    /**
     * interface for listening to dialog user cancellation.
     */
    public interface Listener {
        /**
         * fired if the process was cancelled.
         */
        void processCancelled();
    }

    /**
     * make the dialog modeless and non-resizable; closing it cancels the process.
     */
    public void customizeDialog(DialogManager dialogManager) {
        dialogManager.makeResizable(false);
        // Closing the dialog runs the cancel action rather than simply hiding it.
        dialogManager.setCloseAction(getCancelAction(dialogManager));
        dialogManager.setModalityType(Dialog.ModalityType.MODELESS);
    }

    private Runnable getCancelAction(final DialogManager dialogManager) {
        return new Runnable() {
            @ThreadCheck(access = OnlyEDT.class)
            public void run() {
                // The guard keeps a repeated close from notifying listeners and calling cancel()
                // again.
                if (!fToClose.get()) {
                    setCancelling();
                }
                // Queues the manager's make-visible action, so the dialog reappears after a close
                // while the process winds down.
                SwingUtilities.invokeLater(dialogManager.getMakeVisibleAction());
            }
        };
    }

    //advance the progress and show the integrity check message
    public void setRunningFinalActions() {
        //on edt
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fBusyAffordance.start();
                // Continues the counter from the last file update, taking the extra step the
                // upgrade maximum of 3*totalFiles+1 allows for.
                fProgressBar.setValue(fStatusUpdatesCount.incrementAndGet() - 1);
                fProgressBar.setVisible(true);
                fLabel.setText(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.progress.runningIntegrityChecks"));

            }
        });
    }
}
