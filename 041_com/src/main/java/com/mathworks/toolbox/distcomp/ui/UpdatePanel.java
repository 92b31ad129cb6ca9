package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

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
 * Panel that displays update information such as when the lastUpdated occurred and if it was
 * user-enabled.
 *
 */
final public class UpdatePanel implements UpdateChangeListener {

    private UpdateFrequency fUpdateFrequency;
    private final Runnable fScheduledUpdateTask;
    private final Runnable fCancelUpdateTask;
    private final ScheduledExecutorService fUpdateScheduledExecutorService;
    /**
     * Holds the last scheduled future. It is cancelled, but never cleared.
     */
    private ScheduledFuture fUpdateFuture;
    /**
     * Starts false, so the first run also waits for updateFinished or updateCanceled even if
     * updateStarted was never called.
     */
    private final SignalingAtomicBoolean fUpdateCompletedFlag = new SignalingAtomicBoolean(false);
    private Date fLastUpdated;

    private final MJLabel fLastUpdatedLabel;
    private final JComboBox fUpdateComboBox;
    private final JButton fUpdateButton;

    private final MJAbstractAction fStartUpdateAction;
    private final MJAbstractAction fStopUpdateAction;

    private final AbstractStyleGuidePanel fPanel;

    private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    private static final UpdateFrequency DEFAULT_UPDATE_FREQUENCY = UpdateFrequency.UPDATE_EVERY_5MIN;


    public enum UpdateFrequency {
        /**
         * A delay of 0 is never scheduled: scheduleUpdateFuture skips UPDATE_NEVER, since
         * scheduleWithFixedDelay rejects a period of 0.
         */
        UPDATE_NEVER(0L, "updatepanel.combobox.never"),
        UPDATE_EVERY_1MIN(60 * 1000L, "updatepanel.combobox.every1min"),
        /**
         * 5 * 60 * 1000 = 300000 ms.
         */
        UPDATE_EVERY_5MIN(5 * 60 * 1000L, "updatepanel.combobox.every5mins"),
        UPDATE_EVERY_15MIN(15 * 60 * 1000L, "updatepanel.combobox.every15mins"),
        UPDATE_EVERY_30MIN(30 * 60 * 1000L, "updatepanel.combobox.every30mins"),
        UPDATE_EVERY_1HR(60 * 60 * 1000L, "updatepanel.combobox.every1hr");

        //Private
        private final long fDelay;
        private final String fDisplayString;

        UpdateFrequency(final long delay, final String key) {
            fDelay = delay;
            // The key is looked up once, when the enum is initialized. A missing key fails that
            // initialization.
            fDisplayString = RESOURCE_BUNDLE.getString(key);
        }

        @Override
        public String toString() {
            return fDisplayString;
        }

        public long getDelay() {
            return fDelay;
        }
    }

    /**
     * This object is responsible for displaying the update details and panel and also uses
     * two runnables to interact with the underlying app
     * @param updateRunnable - code that to be run for an update
     * @param cancelUpdateRunnable - code to be run for cancelling an update
     * @param isDefaultEnabled - sets if auto update is enabled by default
     */
    public UpdatePanel(final Runnable updateRunnable,
                       final Runnable cancelUpdateRunnable, final boolean isDefaultEnabled) {

        // A single thread means updates never overlap. With fixed delay, the next period is
        // counted from the end of the previous wait for completion. The threads are daemons, so
        // they do not keep the JVM alive.
        fUpdateScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(
                NamedThreadFactory.createDaemonThreadFactory(this.getClass().getSimpleName() + " fUpdateScheduledExecutorService-",
                        PackageInfo.LOGGER));

        // this is the runnable that calls the user's updateRunnable and waits for it to complete.
        fScheduledUpdateTask = new Runnable() {
            public void run() {
                updateRunnable.run();
                try {
                    // Just wait for updateStarted (set the flag to false) and updateFinished (set
                    // the flag to true)
                    fUpdateCompletedFlag.awaitTrue();
                } catch (InterruptedException e) {
                    // Do nothing.
                }
            }
        };

        // this is the runnable that calls the user's cancelRunnable and toggles the button and
        // lastUpdated text
        fCancelUpdateTask = new Runnable() {
            public void run() {
                // disable the button so the cancel button can't be clicked again
                assert SwingUtilities.isEventDispatchThread() : "UpdatePanel.fCancelUpdateTask "
                        + "should only be run on the EDT thread.";
                // Stays disabled until startUpdatingState, finishUpdatingState or
                // cancelUpdatingState re-enables it.
                fUpdateButton.setEnabled(false);
                cancelUpdateRunnable.run();
            }
        };
        fPanel = new StyleGuidePanel() {
            private static final long serialVersionUID = 8429366502754023934L;

            @Override
            protected int getRightInset() {
                return 0;
            }

            @Override
            protected int getLeftInset() {
                return 0;
            }
        };
        final MJLabel autoUpdatelabel = new MJLabel(RESOURCE_BUNDLE.getString("updatepanel.autoupdate.label"));

        fUpdateComboBox = new MJComboBox(new UpdateFrequency[]{UpdateFrequency.UPDATE_NEVER,
                UpdateFrequency.UPDATE_EVERY_1MIN, UpdateFrequency.UPDATE_EVERY_5MIN,
                UpdateFrequency.UPDATE_EVERY_15MIN, UpdateFrequency.UPDATE_EVERY_30MIN,
                UpdateFrequency.UPDATE_EVERY_1HR});

        // Keeps the layout from shrinking the combo box below the width of its longest entry.
        fUpdateComboBox.setMinimumSize(new Dimension(
                (int) fUpdateComboBox.getPreferredSize().getWidth(),
                (int) fUpdateComboBox.getPreferredSize().getHeight()));

        fStartUpdateAction =
                new MJAbstractAction(RESOURCE_BUNDLE.getString("updatepanel.updatenow.button")) {
                    private static final long serialVersionUID = -7078460741842597390L;

                    public void actionPerformed(final ActionEvent e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Update button clicked.");
                        // Queued behind any update that is currently waiting for completion.
                        fUpdateScheduledExecutorService.execute(fScheduledUpdateTask);
                    }

                };

        fStopUpdateAction =
                new MJAbstractAction(RESOURCE_BUNDLE.getString("updatepanel.stopupdate.button")) {
                    private static final long serialVersionUID = -5426334330962097568L;

                    public void actionPerformed(final ActionEvent e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Cancel Update button clicked!");
                        fCancelUpdateTask.run();
                    }

                };

        // always prepare the max size for the button
        fUpdateButton = new MJButton(fStopUpdateAction);
        final MJButton button = new MJButton(fStartUpdateAction);
        // The button swaps between the start and stop actions. Fixing its width to the wider of
        // the two labels stops the layout from shifting when the text changes.
        if (fUpdateButton.getPreferredSize().getWidth() > button.getPreferredSize().getWidth()) {
            fUpdateButton.setPreferredSize(fUpdateButton.getPreferredSize());
        } else {
            fUpdateButton.setPreferredSize(button.getPreferredSize());
        }

        // set the auto update frequency
        if (isDefaultEnabled) {
            fUpdateFrequency = DEFAULT_UPDATE_FREQUENCY;
        } else {
            fUpdateFrequency = UpdateFrequency.UPDATE_NEVER;
            // Only the combo box and button exist at this point. setEnabled touches just those
            // two, so it must not be extended to fLastUpdatedLabel without moving this call.
            setEnabled(false);
        }
        fUpdateComboBox.setSelectedItem(fUpdateFrequency);
        fLastUpdatedLabel = new MJLabel();
        fLastUpdatedLabel.setFont(fLastUpdatedLabel.getFont().deriveFont(Font.ITALIC));

        fPanel.addLine(new JComponent[][]{{fLastUpdatedLabel, null, autoUpdatelabel,
                        fUpdateComboBox, fUpdateButton},}, 0,
                1);

        //Register component names
        fUpdateComboBox.setName("UpdatePanel.UpdateCombobox");
        fLastUpdatedLabel.setName("UpdatePanel.LastUpdateLabel");
        fUpdateButton.setName("UpdatePanel.UpdateButton");

        // Registered last so that setSelectedItem above does not start scheduling during
        // construction. When disabled by default, combo changes do nothing until
        // registerUpdateFrequencyListener is called.
        if (isDefaultEnabled) {
            //register the action listener at the very end
            registerUpdateFrequencyListener();
        }


    }

    /**
     * @return A JComponent corresponding to this UpdatePanel
     */
    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * @return Date representing the time that updates last occurred
     */
    public Date getLastUpdated() {
        return fLastUpdated;
    }

    /**
     * @return UpdateFrequency enum indicating the frequencies of which the update panel should
     * update at
     */
    public UpdateFrequency getUpdateFrequency() {
        return fUpdateFrequency;
    }

    /**
     * Allow components to be enabled or disabled
     * @param enabled --boolean that is set depending on if the components should be enabled or
     * disabled
     */
    public void setEnabled(final boolean enabled) {
        fUpdateComboBox.setEnabled(enabled);
        fUpdateButton.setEnabled(enabled);
    }

    /**
     * @param updateFrequency enum that determines in what period the updates should run
     */
    public void setUpdateFrequency(final UpdateFrequency updateFrequency) {
        fUpdateFrequency = updateFrequency;
        scheduleUpdateFuture();
    }

    /**
     * Reverts the update frequency to the default and refreshes the combo box.
     */
    public void setUpdateFrequencyDefaultAndRefreshComboBox() {
        // Reschedules before the selection changes, so the new frequency is in effect even when no
        // listener is registered.
        setUpdateFrequency(DEFAULT_UPDATE_FREQUENCY);
        fUpdateComboBox.setSelectedItem(DEFAULT_UPDATE_FREQUENCY);
    }

    /**
     * Registers an ActionListener to the Update Frequency Combobox Dropdown
     */
    public void registerUpdateFrequencyListener() {
        fUpdateComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                setUpdateFrequency((UpdateFrequency) fUpdateComboBox
                        .getSelectedItem());
            }

        });
    }

    /**
     * Schedules a new scheduled update with the specified update frequency, cancelling the previous
     * future if it was already scheduled.
     */
    private void scheduleUpdateFuture() {
        if (fUpdateFuture != null) {
            // cancel the pending future.
            fUpdateFuture.cancel(true);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: Future canceled.");
        }
        if (!fUpdateFrequency.equals(UpdateFrequency.UPDATE_NEVER)) {
            long delay = 0;
            // Only the first schedule waits a full period. fUpdateFuture is never set back to
            // null, so any later change of frequency, or a restart after stopAutoUpdating, runs an
            // update at once and then repeats every period.
            if (fUpdateFuture == null) {
                // dont schedule immediately if this is the first time.
                delay = fUpdateFrequency.getDelay();
            }
            // schedule a future that checks for updates.
            fUpdateFuture = fUpdateScheduledExecutorService.scheduleWithFixedDelay(
                    fScheduledUpdateTask, delay,
                    fUpdateFrequency.getDelay(), TimeUnit.MILLISECONDS);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: New future created.");
        }
    }

    /**
     * Processing when an update was begun.
     */
    public void updateStarted() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: UpdateStarted.");
        // Cleared before the UI is touched, so the waiting task cannot see a stale true from an
        // earlier update.
        fUpdateCompletedFlag.set(false);

        // Swing components are changed only on the EDT. Callers on other threads hand the work
        // over with invokeLater.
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
     * Do any processing when updating is done.
     */
    public void updateFinished() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: UpdateFinished.");
        fUpdateCompletedFlag.set(true);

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
     * Cancel updating processing when an update was put in progress and then successfully
     * cancelled.
     */
    public void updateCanceled() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: UpdateCanceled.");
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
     * Set the UI to the updating state.
     */
    private void startUpdatingState() {
        fLastUpdatedLabel.setText(RESOURCE_BUNDLE.getString("updatepanel.updating.label"));
        fLastUpdatedLabel.setIcon(ParallelIcon.BUSY.getIcon());
        fUpdateComboBox.setEnabled(false);
        fUpdateButton.setEnabled(true);
        fUpdateButton.setAction(fStopUpdateAction);
    }

    /**
     * Set the UI back to the not updating state.
     */
    private void finishUpdatingState() {
        // Records when the UI handled completion, not when the update itself ran.
        fLastUpdated = new Date();
        fLastUpdatedLabel.setText(MessageFormat.format(RESOURCE_BUNDLE
                .getString("updatepanel.lastupdated.label"), fLastUpdated.toString()));
        fLastUpdatedLabel.setIcon(null);
        fUpdateComboBox.setEnabled(true);
        fUpdateButton.setEnabled(true);
        fUpdateButton.setAction(fStartUpdateAction);
    }

    /**
     * Set the UI back to the not updating state when the update was cancelled.
     */
    private void cancelUpdatingState() {
        // Null until a first update finishes, so the label is left empty.
        if (fLastUpdated != null) {
            fLastUpdatedLabel.setText(MessageFormat.format(RESOURCE_BUNDLE
                    .getString("updatepanel.lastupdated.label"), fLastUpdated.toString()));
        } else {
            fLastUpdatedLabel.setText("");
        }
        fLastUpdatedLabel.setIcon(null);
        fUpdateComboBox.setEnabled(true);
        fUpdateButton.setEnabled(true);
        fUpdateButton.setAction(fStartUpdateAction);

    }

    /**
     * This is used to set the text of the autoupdate combo box without firing an action event,
     * and then schedules the auto updates.
     */
    public void startAutoUpdating() {
        // Listeners are detached so that setSelectedItem does not call setUpdateFrequency, which
        // would schedule a second time before the call below.
        final ActionListener[] actionListeners = fUpdateComboBox.getActionListeners();
        for (final ActionListener listener : actionListeners) {
            fUpdateComboBox.removeActionListener(listener);
        }
        fUpdateComboBox.setSelectedItem(fUpdateFrequency);
        for (final ActionListener listener : actionListeners) {
            fUpdateComboBox.addActionListener(listener);
        }
        scheduleUpdateFuture();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: Start Auto Update.");
    }


    /**
     * This is used to set the text of the autoupdate combo box to "Never" without firing an action event.
     */
    public void stopAutoUpdating() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdatePanel: Stop Auto Update.");
        // Interrupts a running update's wait as well as future runs.
        if (fUpdateFuture != null) {
            fUpdateFuture.cancel(true);
        }
        final ActionListener[] actionListeners = fUpdateComboBox.getActionListeners();
        for (final ActionListener listener : actionListeners) {
            fUpdateComboBox.removeActionListener(listener);
        }
        // fUpdateFrequency is left unchanged, so a later startAutoUpdating restores the previous
        // frequency rather than Never.
        fUpdateComboBox.setSelectedItem(UpdateFrequency.UPDATE_NEVER);
        for (final ActionListener listener : actionListeners) {
            fUpdateComboBox.addActionListener(listener);
        }
    }
}
