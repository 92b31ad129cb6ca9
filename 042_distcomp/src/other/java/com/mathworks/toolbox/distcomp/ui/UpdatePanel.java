package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.distcomp.util.concurrent.SignalingAtomicBoolean;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * UpdatePanel displays a message showing the last time this panel was updated
 * plus a MJComboBox with various UpdateFrequency periods and a MJButton that
 * allows the user to manually kick off updating all components in the UI.
 * <p>
 * This panel also allows the user to set the frequency at which to update from
 * once every minute through to never (for manual updating only).
 * <p>
 * Upon starting an update, the user can be notified via the
 * <code>updateStarted</code> callback. When the update has complete, the user
 * is notified via the <code>updateFinished</code> or <code>updateCanceled
 * </code> callbacks as required.
 * 
 */
public final class UpdatePanel implements UpdateChangeListener {

    /**
     * The possible times at which this UIs can update. Each UpdateFrequency
     * value contains the unadorned message to be displayed in the UI along
     * with the delay represented by that value.
     * <p>
     * Note that the getDelay method returning zero implies that no timer need
     * be scheduled and that it is up to the user to explicitly kick off an
     * update.
     *
     */
    public enum UpdateFrequency {
        /**
         * Delays are in milliseconds, e.g. 5 * 60 * 1000 = 300000 ms for five minutes.
         * UPDATE_NEVER uses 0 and is never scheduled.
         */
        UPDATE_NEVER(0, "updatepanel.combobox.never"),
        UPDATE_EVERY_1MIN(1 * 60 * 1000, "updatepanel.combobox.every1min"),
        UPDATE_EVERY_5MIN(5 * 60 * 1000, "updatepanel.combobox.every5mins"),
        UPDATE_EVERY_15MIN(15 * 60 * 1000, "updatepanel.combobox.every15mins"),
        UPDATE_EVERY_30MIN(30 * 60 * 1000, "updatepanel.combobox.every30mins"),
        UPDATE_EVERY_1HR(60 * 60 * 1000, "updatepanel.combobox.every1hr");

        private final long fDelay;
        private final String fDisplayString;

        /**
         * Creates this UpdateFrequency value and looks up the unadorned
         * message to display in the UI.
         */
        private UpdateFrequency(final long delay,
                                final String resourceKey) {
            fDelay = delay;
            // The text is looked up once, when the enum is initialized. The combo box then shows
            // this localized text through toString.
            fDisplayString = sRes.getString(resourceKey);
        }

        /**
         * {@inheritDoc}
         * @see Object#toString
         */
        @Override
        public String toString() {
            return fDisplayString;
        }

        /**
         * @return the delay corresponding to this UpdateFrequency value.
         */
        public long getDelay() {
            return fDelay;
        }
    }

    private UpdateFrequency fUpdateFrequency;
    private final Runnable fScheduledUpdateTask;
    private final ScheduledExecutorService fUpdateScheduledExecutorService;
    private ScheduledFuture fUpdateFuture;
    /**
     * This is false while an update is in progress and true once the UI reports it finished or
     * canceled. The scheduled task waits on it, so the single executor thread cannot begin another
     * update until the current one is reported done.
     */
    private final SignalingAtomicBoolean fUpdateCompletedFlag = new SignalingAtomicBoolean(false);
    private Date fLastUpdated;

    private final MJLabel fLastUpdatedLabel;
    private final JComboBox fUpdateComboBox;
    private final JButton fUpdateButton;
    private final AbstractStyleGuidePanel fPanel;

    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    /**
     * This constructs an UpdatePanel in which the auto-updating mechanism will
     * call <code>updateRunnable.run</code> on its own thread.
     *
     * @param updateRunnable The runnable object to call run on when an update
     * is due.
     * @param updateFrequency The frequency with which the UI will update.
     */
    public UpdatePanel(final Runnable updateRunnable,
                       final UpdateFrequency updateFrequency) {
        // Create the scheduled executor that calls the update runnable then
        // waits for the UI to report that the update has completed.
        fUpdateScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(
            NamedThreadFactory.createDaemonThreadFactory("updatepanel"));
        // Both manual and scheduled updates run this task on the one executor thread, so they
        // never overlap. The thread stays held after updateRunnable returns until updateFinished
        // or updateCanceled is called, or until it is interrupted. The flag is reset only in
        // updateStarted, so if that is never called the wait sees the previous value.
        fScheduledUpdateTask = new Runnable() {
            public void run() {
                updateRunnable.run();
                try {
                    // Future.cancel(true) interrupts this wait. The interrupt is swallowed, so the
                    // task simply returns.
                    fUpdateCompletedFlag.awaitTrue();
                } catch (InterruptedException ignored) {
                    // Ignored
                }
            }
        };

        fUpdateFrequency = updateFrequency;

        // Construct a style guide panel with no left or right inset to hold
        // the contents of this UI.
        fPanel = new StyleGuidePanel() {
            protected int getRightInset() { return 0;  }
            protected int getLeftInset()  { return 0; }
        };

        // The auto update label
        final MJLabel updateLabel = new MJLabel(sRes.getString("updatepanel.autoupdate.label"));

        // The combo box that can be used to determine the auto-update frequency.
        fUpdateComboBox = new MJComboBox(
            new UpdateFrequency[] { UpdateFrequency.UPDATE_NEVER,
                                    UpdateFrequency.UPDATE_EVERY_1MIN,
                                    UpdateFrequency.UPDATE_EVERY_5MIN,
                                    UpdateFrequency.UPDATE_EVERY_15MIN,
                                    UpdateFrequency.UPDATE_EVERY_30MIN,
                                    UpdateFrequency.UPDATE_EVERY_1HR } );
        // The selection is set before the listener is added, so construction schedules nothing. No
        // future exists until startAutoUpdating or a combo change.
        fUpdateComboBox.setSelectedItem(fUpdateFrequency);
        // The minimum size is pinned to the preferred size so the layout cannot squeeze the combo
        // box below the width of its longest entry.
        fUpdateComboBox.setMinimumSize(new Dimension((int)fUpdateComboBox.getPreferredSize().getWidth(),
                                                     (int)fUpdateComboBox.getPreferredSize().getHeight()));
        fUpdateComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // This fires on every selection change and reschedules the future each time.
                setUpdateFrequency(((UpdateFrequency) fUpdateComboBox.getSelectedItem()));
            }
        });

        // The Update Now button that can be used to manually update the UI.
        fUpdateButton = new MJButton(new MJAbstractAction(sRes.getString("updatepanel.updatenow.button")) {
            /**
             * {@inheritDoc}
             * @see java.awt.event.ActionListener#actionPerformed
             */
            public void actionPerformed(final ActionEvent event) {
                // This is queued on the same single thread as the scheduled updates, so a manual
                // update waits for any running one to be reported complete.
                fUpdateScheduledExecutorService.execute(fScheduledUpdateTask);
            }
        });

        // The label displaying the last time this UI was updated.
        fLastUpdatedLabel = new MJLabel();
        fLastUpdatedLabel.setFont(fLastUpdatedLabel.getFont().deriveFont(Font.ITALIC));

        // Now add the controls into the panel; the auto update bit is
        // right justified.
        fPanel.addLine(new JComponent[][] { {fLastUpdatedLabel, null, updateLabel,
                                             fUpdateComboBox, fUpdateButton 
                                            } },
                                              0, 1);

        // Set names
        fUpdateComboBox.setName("UpdatePanel.UpdateCombobox");
        fLastUpdatedLabel.setName("UpdatePanel.LastUpdateLabel");
        fUpdateButton.setName("UpdatePanel.UpdateButton");
    }

    /**
     * @return the main panel associated with this UI.
     */
    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * @return the last updated date associated with this panel.
     * If this panel has never updated, this returns <code>null</code>.
     */
    public Date getLastUpdated() {
        return fLastUpdated;
    }

    /**
     * @return the update frequency.
     */
    public UpdateFrequency getUpdateFrequency() {
        return fUpdateFrequency;
    }
     
    /**
     * Sets the update frequency.
     *
     * @param updateFrequency the new update frequency.
     * 
     */
    public void setUpdateFrequency(final UpdateFrequency updateFrequency) {
        // updateFrequency must not be null, because scheduleUpdateFuture calls equals on it.
        fUpdateFrequency = updateFrequency;
        scheduleUpdateFuture();
    }

    /**
     * Schedule a new future for this UI.
     */
    private void scheduleUpdateFuture() {
        // If we already have a future, cancel it.
        if (fUpdateFuture != null) {
            // Cancelling with interruption also ends a running task's wait on the completion flag.
            fUpdateFuture.cancel(true);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: Future canceled.");
        }
        // Schedule a future if we're supposed to be auto-updating.
        if (!fUpdateFrequency.equals(UpdateFrequency.UPDATE_NEVER)) {
            // Only do the initial delay if we've never scheduled a future.
            long initialDelay = 0;
            // Only the very first schedule waits a full period. fUpdateFuture is never reset to
            // null, so every later reschedule updates at once. For example, picking 5 min first
            // waits 300000 ms; switching to 15 min then updates immediately and every 900000 ms
            // after that.
            if (fUpdateFuture == null) {
                initialDelay = fUpdateFrequency.getDelay();
            }
            // With a fixed delay, each period is counted from the end of a run, and a run includes
            // waiting for the UI to report completion.
            fUpdateFuture = fUpdateScheduledExecutorService.scheduleWithFixedDelay(
                fScheduledUpdateTask, initialDelay, fUpdateFrequency.getDelay(), TimeUnit.MILLISECONDS);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: New future created.");
        } 
    }

    /**
     * {@inheritDoc}
     * @see UpdateChangeListener#updateStarted()
     */
    public void updateStarted() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: UpdateStarted.");
        // The flag is cleared before touching the UI, so the executor task keeps waiting until
        // finished or canceled is reported.
        fUpdateCompletedFlag.set(false);
        // Swing components are changed only on the event dispatch thread. The method runs directly
        // when already on it, and is posted otherwise.
        if (SwingUtilities.isEventDispatchThread()) {
            startUpdatingState();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    startUpdatingState();
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     * @see UpdateChangeListener#updateFinished()
     */
    public void updateFinished() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: UpdateFinished.");
        // The executor thread is released first. fLastUpdated is set before the label refresh is
        // posted, so the label shows the new time.
        fUpdateCompletedFlag.set(true);
        fLastUpdated = new Date();
        if (SwingUtilities.isEventDispatchThread()) {
            finishUpdatingState();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    finishUpdatingState();
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     * @see UpdateChangeListener#updateCanceled()
     */
    public void updateCanceled() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: UpdateCanceled.");
        // Cancelling leaves fLastUpdated unchanged, so the label goes back to the previous time,
        // or to empty if there was none.
        fUpdateCompletedFlag.set(true);
        if (SwingUtilities.isEventDispatchThread()) {
            cancelUpdatingState();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    cancelUpdatingState();
                }
            });
        }
    }

    /**
     * Starts displaying the update state.
     */
    private void startUpdatingState() {
        // The controls are disabled so the user cannot queue another update or change the
        // frequency mid-update.
        fLastUpdatedLabel.setText(sRes.getString("updatepanel.updating.label"));
        fLastUpdatedLabel.setIcon(ParallelIcon.BUSY.getIcon());
        fUpdateComboBox.setEnabled(false);
        fUpdateButton.setEnabled(false);
    }

    /**
     * Stops displaying the update state.
     */
    private void finishUpdatingState() {
        // Update the last updated label.
        if (fLastUpdated != null) {
            // The pattern receives the date's toString text as argument {0}.
            fLastUpdatedLabel.setText(MessageFormat.format(
                sRes.getString("updatepanel.lastupdated.label"),
                new Object[] { fLastUpdated.toString() }));
        } else {
            fLastUpdatedLabel.setText("");
        }
        fLastUpdatedLabel.setIcon(null);
        fUpdateComboBox.setEnabled(true);
        fUpdateButton.setEnabled(true);
    }

    /**
     * Displays the state as being canceled.
     */
    private void cancelUpdatingState() {
        // Update the last updated label
        if (fLastUpdated != null) {
            fLastUpdatedLabel.setText(MessageFormat.format(
                sRes.getString("updatepanel.lastupdated.label"),
                new Object[] { fLastUpdated.toString() }));
        } else {
            fLastUpdatedLabel.setText("");
        }
        fLastUpdatedLabel.setIcon(null);
        fUpdateComboBox.setEnabled(true);
        fUpdateButton.setEnabled(true);
    }

    /**
     * This is used to update the UI and start or restart the auto updating
     * mechanism after it was stopped via a call to <code>stopAutoUpdating
     * </code>.
     * 
     * @see #stopAutoUpdating
     */
    public void startAutoUpdating() {
        // To prevent the combo box dispatching an action event to
        // setUpdateFrequency, we first remove all the existing action
        // listeners in the combo box, update the selected item and then
        // put the listeners back in. The future is then scheduled
        // directly via scheduleUpdateFuture.
        final ActionListener[] actionListeners = fUpdateComboBox.getActionListeners();
        for (ActionListener listener : actionListeners) {
            fUpdateComboBox.removeActionListener(listener);
        }
        // This restores the combo from fUpdateFrequency, which stopAutoUpdating left unchanged
        // even though the combo showed Never.
        fUpdateComboBox.setSelectedItem(fUpdateFrequency);
        for (ActionListener listener : actionListeners) {
            fUpdateComboBox.addActionListener(listener);
        }
        // A future has normally existed before, so restarting runs an update immediately.
        scheduleUpdateFuture();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: Start Auto Update.");
    }

    /**
     * Stops the auto-updating mechanism for this UI.
     * 
     * @see #startAutoUpdating
     */
    public void stopAutoUpdating() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: Stop Auto Update.");
        if (fUpdateFuture != null) {
            // The future is cancelled but not cleared, so the next schedule starts with zero
            // initial delay.
            fUpdateFuture.cancel(true);
        }

        // See startAutoUpdating for the reason why we remove all the
        // listeners here.
        final ActionListener[] actionListeners = fUpdateComboBox.getActionListeners();
        for (ActionListener listener : actionListeners) {
            fUpdateComboBox.removeActionListener(listener);
        }
        // Only the display changes to Never. fUpdateFrequency keeps its value so startAutoUpdating
        // can restore it.
        fUpdateComboBox.setSelectedItem(UpdateFrequency.UPDATE_NEVER);
        for (ActionListener listener : actionListeners) {
            fUpdateComboBox.addActionListener(listener);
        }
    }
}
