package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.remote.util.DaemonThreadFactory;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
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
 * Panel used to choose when updates should occur and to show when the last
 * update took place.
 */
public final class UpdatePanel implements UpdateChangeListener {
        
    // i18n
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
    
    // In numbers of milliseconds.
    public enum UpdateFrequency {
        /**
         * Delays are in milliseconds; for example, 5 minutes is 5 × 60 × 1000 = 300000.
         * UPDATE_NEVER's 0 is never passed to the executor, because scheduleWithFixedDelay rejects
         * a delay of 0 or less.
         */
        UPDATE_NEVER( 0, "updatepanel.combobox.never"),
        UPDATE_EVERY_1MIN( 60000, "updatepanel.combobox.every1min"),
        UPDATE_EVERY_5MIN( 300000, "updatepanel.combobox.every5mins"),
        UPDATE_EVERY_15MIN( 900000, "updatepanel.combobox.every15mins"),
        UPDATE_EVERY_30MIN( 1800000, "updatepanel.combobox.every30mins"),
        UPDATE_EVERY_1HR( 3600000, "updatepanel.combobox.every1hr");
        
        private final long fDelay;
        private final String fDisplayString;
        
        private UpdateFrequency( final long delay, final String displayKey ) {
            fDelay = delay;
            // The display text is looked up once, when the enum is initialized; a missing key
            // throws MissingResourceException at that point.
            fDisplayString = sRes.getString( displayKey );
        }

        @Override
        public String toString() {
            return fDisplayString;
        }

        public long getDelay() {
            return fDelay;
        } 
    }
    
    // Executor service for performing updates on a background thread.
    private final ScheduledExecutorService fUpdateScheduledExecutorService;
    /**
     * A single daemon thread runs both scheduled updates and "Update now" requests, so they never
     * overlap and a request waits behind a running update. Daemon threads do not keep the JVM
     * alive.
     */
    private final Runnable fScheduledUpdateTask;

    // Future that can be cancelled on update frequency being changed.
    private ScheduledFuture fUpdateFuture;
    
    // AtomicBoolean that is set to true when an update has finished.
    // Should always be set to false when an update begins.
    private final SignalingAtomicBoolean fUpdateCompletedFlag = new SignalingAtomicBoolean( false );
    
    // Date of last update completion.
    private Date fLastUpdated;
    
    // Update frequency.
    private UpdateFrequency fUpdateFrequency;
    
    // UI components.
    private final MJLabel fLastUpdatedLabel;
    private final JComboBox fUpdateComboBox;
    private final JButton fUpdateButton;
    
    // Panel
    private final AbstractStyleGuidePanel fPanel;

    /**
     * Constructor for the UpdatePanel. Use this to create a UpdatePanel with minimal
     * required members.
     * 
     * @param updateRunnable
     *            the {@link Runnable} that needs to be run at every update.
     * @param defaultUpdateFrequency
     *            the default update frequency.
     */
    public UpdatePanel( final Runnable updateRunnable, final UpdateFrequency defaultUpdateFrequency ) {
        // Create threadfactory that produces Daemon threads.
        fUpdateScheduledExecutorService = Executors.newSingleThreadScheduledExecutor( new DaemonThreadFactory( "updatepanel" ));
        
        // Null the last update time until an update has finished. 
        fLastUpdated = null;
        
        // After updateRunnable returns, the task blocks until updateFinished or updateCanceled
        // sets the flag. The executor thread therefore stays busy, and the fixed delay starts,
        // only once the whole update ends. cancel(true) interrupts that wait. A runtime exception
        // from updateRunnable stops the periodic schedule, because a ScheduledExecutorService
        // suppresses later runs of a task that throws.
        fScheduledUpdateTask = new Runnable() {
            @Override
            public void run() {
                // Run user-code.
                updateRunnable.run();
                
                // Wait for the update to complete.
                // This will either be interrupted or the flag is set to true on
                // updateCanceled() or updateFinished().
                try {
                    fUpdateCompletedFlag.awaitTrue();
                    
                // Swallow InterruptedException for clean shutdown.
                } catch ( InterruptedException e ) {
                    // Do nothing...
                }
            }
        };
        
        fUpdateFrequency = defaultUpdateFrequency;
        
        // Create and layout the components.
        fPanel = new StyleGuidePanel() {
            @Override
            protected int getLeftInset() {
                return 0;
            }

            @Override
            protected int getRightInset() {
                return 0;
            }
        };
        
        final MJLabel autoUpdateLabel = new MJLabel( sRes.getString( "updatepanel.autoupdate.label" ));
        
        // NB. The values/strings are hard-coded in each JComboBox, for the moment.
        fUpdateComboBox = new MJComboBox( new UpdateFrequency[] { 
                UpdateFrequency.UPDATE_NEVER,
                UpdateFrequency.UPDATE_EVERY_1MIN,
                UpdateFrequency.UPDATE_EVERY_5MIN,
                UpdateFrequency.UPDATE_EVERY_15MIN,
                UpdateFrequency.UPDATE_EVERY_30MIN,
                UpdateFrequency.UPDATE_EVERY_1HR } );
        // The item is selected before the listener is added, so constructing the panel schedules
        // nothing; startAutoUpdating does that.
        fUpdateComboBox.setSelectedItem( fUpdateFrequency );
        // Set the minimum width of the update combobox to its preferred width.
        fUpdateComboBox.setMinimumSize( new Dimension( (int) fUpdateComboBox.getPreferredSize().getWidth(), (int) fUpdateComboBox.getPreferredSize().getHeight() ) );
        
        // Set the update frequency on selecting a different frequency from the
        // combo-box.
        fUpdateComboBox.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( final ActionEvent e ) {
                // Runs on the event dispatch thread and cancels and reschedules at once.
                setUpdateFrequency( (UpdateFrequency) fUpdateComboBox.getSelectedItem() );
            }
        } );
        
        // "Update now" queues a single run on the executor. It does not touch fUpdateFuture, so
        // the periodic schedule is unchanged.
        fUpdateButton = new MJButton( new MJAbstractAction( sRes.getString( "updatepanel.updatenow.button" )) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Execute the update (in a background thread).
                fUpdateScheduledExecutorService.execute( fScheduledUpdateTask );
            }
        });
        
        fLastUpdatedLabel = new MJLabel();
        fLastUpdatedLabel.setFont( fLastUpdatedLabel.getFont().deriveFont( Font.ITALIC ) );
        
        fPanel.addLine( new JComponent[][] { { fLastUpdatedLabel, null, autoUpdateLabel, fUpdateComboBox, fUpdateButton } }, 
                                      0, 1 );
    
        // Set Swing names.
        fUpdateComboBox.setName( "UpdatePanel.UpdateCombobox" );
        fLastUpdatedLabel.setName( "UpdatePanel.LastUpdateLabel" );
        fUpdateButton.setName( "UpdatePanel.UpdateButton" );
    }
    
    /**
     * Get the UpdatePanel component.
     * 
     * @return the JComponent encapsulating this UpdatePanel's ui.
     */
    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * Returns the date of the last update to the table.
     * 
     * <p><b>NOTE:</b> Time this is set is the time to the nearest ms in which the user
     * code has completed.</p>
     * 
     * @return The date of the last fully completed update.
     */
    public Date getLastUpdated() {
        // Null until the first updateFinished; cancelled updates leave it unchanged.
        return fLastUpdated;
    }
    
    /**
     * Returns the current interval between updates to the table.
     * @return the current interval between updates to the table.
     */
    public UpdateFrequency getUpdateFrequency() {
        return fUpdateFrequency;
    }
    
    /**
     * Sets the interval between updates to the table.
     * 
     * @param frequency
     *            the intervalbetween updates to the table.
     */
    public void setUpdateFrequency( final UpdateFrequency frequency ) {
        fUpdateFrequency = frequency;
        
        // Update the schedule.
        scheduleUpdateFuture();
    }
    
    /**
     * Schedule the next update from the Future, canceling the update if necessary.
     */
    private void scheduleUpdateFuture() {
        // Cancel the current future.
        if ( fUpdateFuture != null ) {
            // cancel(true) interrupts a run in progress, which ends its wait on the completion
            // flag.
            fUpdateFuture.cancel( true );
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "UpdatePanel: Future canceled." );
        }
        
        // Only create a new Future if we don't want to update never (0 == never).
        if( !fUpdateFrequency.equals(UpdateFrequency.UPDATE_NEVER) ) {
            // If a future already existed, issue an update now.
            long initialDelay = 0;
            // If there is no future yet, wait a full interval before the first update.
            if( fUpdateFuture == null ) {
                // fUpdateFuture is never set back to null, so only the very first schedule waits a
                // full interval. Later ones, including after switching to Never or calling
                // stopAutoUpdating, run at once. Example: choosing 5 minutes first runs after
                // 300000 ms; switching later to 15 minutes runs now, then 900000 ms after each
                // completed update.
                initialDelay = fUpdateFrequency.getDelay();
            }
            
            // Schedule an update task at specified intervals.
            fUpdateFuture = fUpdateScheduledExecutorService.scheduleWithFixedDelay( fScheduledUpdateTask, initialDelay, fUpdateFrequency.getDelay(), TimeUnit.MILLISECONDS );
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "UpdatePanel: New future created." );
        }
    }
    
    /**
     * To be called from autoupdate deamon when update is started.
     */
    @Override
    public void updateStarted() {
        // The flag must be reset before the task reaches awaitTrue; otherwise the true left by the
        // previous update ends the wait at once.
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "UpdatePanel: UpdateStarted." );
        // Reset flag that signals if scheduled update has finished.
        fUpdateCompletedFlag.set( false );
        
        // Swing components may only be changed on the event dispatch thread, so change them
        // directly when already there and queue the change otherwise.
        if ( SwingUtilities.isEventDispatchThread() ) {
            startUpdatingState();
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    startUpdatingState();
                }
            });
        }
    }    
    
    /**
     * To be called when an update has successfully completed.
     */
    @Override
    public void updateFinished() {
        // Setting the flag releases the executor thread, and the fixed delay before the next
        // scheduled run starts then. fLastUpdated is set before the UI change is queued, so
        // finishUpdatingState shows the new time.
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "UpdatePanel: UpdateFinished." );
        // Signal that the update has finished.
        fUpdateCompletedFlag.set( true );
        
        // Set the last updated time.
        fLastUpdated = new Date();
        
        // Schedule is taken care of from the executor.
        // Just notify the GUI of update completion.
        if ( SwingUtilities.isEventDispatchThread() ) {
            finishUpdatingState();
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    finishUpdatingState();
                }
            });
        }
    }

    /**
     * To be called when an update is cancelled.
     */
    @Override
    public void updateCanceled() {
        // fLastUpdated is left as it is, so the label goes back to the previous completion time,
        // or blank if there was none.
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "UpdatePanel: UpdateCanceled." );
        // Signal that the update has finished.
        fUpdateCompletedFlag.set( true );
        
        // Schedule is taken care of from the executor.
        // Just notify the GUI of update completion.
        if (SwingUtilities.isEventDispatchThread() ) {
            cancelUpdatingState();
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                @Override
                public void run() {
                    cancelUpdatingState();
                }
            });
        }
    }
    
    /**
     * Runs on the event dispatch thread. Disabling the controls keeps the user from changing the
     * schedule or queueing another run while an update is in progress.
     */
    private void startUpdatingState() {
        // Change the label to "Updating..."
        fLastUpdatedLabel.setText( sRes.getString("updatepanel.updating.label" ) );
        // Set the 'Busy' Icon.
        fLastUpdatedLabel.setIcon( ParallelIcon.BUSY.getIcon() );
        
        // Disable the combobox and the "Update Now" button.
        fUpdateComboBox.setEnabled( false );
        fUpdateButton.setEnabled( false );
    }
    
    /**
     * Runs on the event dispatch thread; an empty label means no update has finished yet.
     */
    private void finishUpdatingState() {
        // Update the text of the LastUpdate label and set the date of the last
        // update.
        // If the date is null do not display anything.
        if ( fLastUpdated != null ) {
            fLastUpdatedLabel.setText( MessageFormat.format( sRes.getString("updatepanel.lastupdated.label" ),
                            fLastUpdated.toString() ));
        } else {
            fLastUpdatedLabel.setText( "" );
        }
        
        // Re-enable the combobox and the "Update Now" button.
        // Set the icon to null.
        fLastUpdatedLabel.setIcon( null );
        fUpdateComboBox.setEnabled( true );
        fUpdateButton.setEnabled( true );
    }
    
    private void cancelUpdatingState() {
        // Exactly the same as when finished, just set the text to the previous
        // time of update.
        if ( fLastUpdated != null ) {
            fLastUpdatedLabel.setText( MessageFormat.format( sRes.getString("updatepanel.lastupdated.label" ),
                            fLastUpdated.toString() ));
        } else {
            fLastUpdatedLabel.setText( "" );
        }   
        fLastUpdatedLabel.setIcon( null );
        fUpdateComboBox.setEnabled( true );
        fUpdateButton.setEnabled( true );
    }
    
    /**
     * Puts the update panel into 'auto update' mode.  A combobox
     * is showing the frequency of update.
     */
    public void startAutoUpdating() {      
        // Temporarily remove all the action listeners so that setSelectedItem()
        // does not trigger the combobox listener.
        final ActionListener[] actionListeners = fUpdateComboBox.getActionListeners();
        // With the listeners removed, setSelectedItem does not call setUpdateFrequency, which
        // would cancel and schedule a second time. They are re-added in the same order.
        for( ActionListener actionListener : actionListeners ) {
            fUpdateComboBox.removeActionListener( actionListener );
        }
        
        fUpdateComboBox.setSelectedItem( fUpdateFrequency );
        
        for( ActionListener actionListener : actionListeners ) {
            fUpdateComboBox.addActionListener( actionListener );
        }
        
        // Schedule the update future (or re-schedule if needed).
        scheduleUpdateFuture();
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "UpdatePanel: Start Auto Update." );
    }
    
    /**
     * Removes the 'auto update' mode of the update panel.  Any scheduled
     * update is cancelled and the combobox is set to never update.
     */
    public void stopAutoUpdating() {
        // Cancel an update if the dialog is updating.
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "UpdatePanel: Stop Auto Update." );
        // Only the future is cancelled; fUpdateFrequency keeps its value. The combobox shows Never
        // for display only, and startAutoUpdating restores the previous selection and schedule.
        if ( fUpdateFuture != null ) {
            // Interrupt the current waiting future.
            fUpdateFuture.cancel( true );
        }
         
        // Temporarily remove all the action listeners so that setSelectedItem()
        // does not trigger the combobox listener.
        final ActionListener[] actionListeners = fUpdateComboBox.getActionListeners();    
        for( ActionListener actionListener : actionListeners ) {
            fUpdateComboBox.removeActionListener( actionListener );
        }
        
        fUpdateComboBox.setSelectedItem( UpdateFrequency.UPDATE_NEVER );

        for( ActionListener actionListener : actionListeners ) {
            fUpdateComboBox.addActionListener( actionListener );
        }
    }
}
