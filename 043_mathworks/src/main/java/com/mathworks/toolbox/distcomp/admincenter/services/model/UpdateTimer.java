package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * A class to schedule updates within a <code>ClientMonitor</code>
 */
public class UpdateTimer {
    
    /**
     * The value indicating that automatic updates shall never be performed.
     */
    public static final int NEVER = 0;
    
    /** The monitor to schedule against */
    private final ClientMonitor                 fMonitor;

    /** The frequency (s) to schedule against */
    private int                                 fFreqSeconds = NEVER;
    
    /** A timer used to schedule the <code>fUpdateTask</code> */
    private Timer                               fTimer;

    /**
     * The last time that an update was performed, or null if no update has
     * been performed.
     */
    private Date                                fLastUpdated = null;
    
    /** The task that performs the next update when allowed. */
    private TimerTask                           fUpdateTask;
    
    /** Support class to deal with property changes. */
    private final PropertyChangeSupport         fChangeSupport =
                                                        new PropertyChangeSupport(this);

    /** Constant used to notify of a change in the frequency */
    private static final String                   FREQUENCY = "FREQUENCY"; //$NON-NLS-1$
    
    /** Available frequencies (s) to schedule against */
    private final Integer[]                     fAvailableFreqSeconds;
    
    
    /**
     * Construct a new <code>UpdateTimer</code>
     *
     * @param monitor Monitor that hosts this timer
     * @param availableFreqSeconds Available frequencies (s) to schedule against
     */
    public UpdateTimer(final ClientMonitor monitor, final Integer[] availableFreqSeconds) {
        fMonitor = monitor;
        fAvailableFreqSeconds = availableFreqSeconds;
        // new Timer() starts a non-daemon background thread, so dispose must be called to let it
        // end.
        fTimer   = new Timer();

        fMonitor.addUpdateProgressListener(new UpdateProgressListener() {
            public void updateStarted(final boolean manual) { }
            
            public void updateFinished(final boolean failed) {
                // This locks the UpdateTimer, not the listener, so it shares one lock with
                // setFreqSeconds, scheduleTask and dispose.
                synchronized(UpdateTimer.this) {
                    // A failed update clears the last time, so the next update is scheduled at
                    // once rather than a full period later.
                    fLastUpdated = failed ?
                                       null
                                       : new Date();
                    // Rescheduling after each finished update means the period counts from the end
                    // of the previous update, not from its start.
                    scheduleUpdate();
                }
            }

            public void updateFinishing() { }
        });
    }
    
    /**
     * @return the frequency (s) to use for updating all services.
     */
    public synchronized int getFreqSeconds() {
        return fFreqSeconds;
    }
    
    /**
     * @param freqSeconds The frequency (s) to use for updating all services.
     * If <code>freqSeconds</code> is not positive, then <code>NEVER<code> will be
     * used instead.
     */
    public synchronized void setFreqSeconds(int freqSeconds) {
        // This compares before snapping. A request that snaps to the current value still
        // reschedules, and PropertyChangeSupport then drops the event because old and new are
        // equal.
        if (freqSeconds == fFreqSeconds) {
            return;
        } else if (freqSeconds <= 0) {
            freqSeconds = NEVER;
        } else if (fAvailableFreqSeconds != null && fAvailableFreqSeconds.length > 0) {
            // First find the closest thing to freqSeconds.
            int minDistance = Integer.MAX_VALUE;
            Integer bestFreq = null;
            
            // This picks the nonzero available frequency nearest the request; ties keep the
            // earlier entry because the test is strictly less. With {0, 60, 300}, a request of 100
            // is 40 from 60 and 200 from 300, so it becomes 60. With no nonzero entries, the
            // request is used as is.
            for (final int availableFreq : fAvailableFreqSeconds) {
                // Ignore NEVER.
                if (availableFreq != NEVER) {
                    // Compute the delta.
                    final int distance = Math.abs(availableFreq - freqSeconds);
                    if (distance < minDistance) {
                        minDistance = distance;
                        bestFreq = availableFreq;
                    }
                }
            }
            
            // Did we find one?
            if (bestFreq != null) {
                freqSeconds = bestFreq;
            }
        }
        
        final int oldFreq = fFreqSeconds;
        fFreqSeconds = freqSeconds;
        // Rescheduling must follow the new value so a task pending at the old period is cancelled.
        scheduleUpdate();
        fireFrequencyChange(oldFreq, fFreqSeconds);
    }
    
    /**
     * Schedule a task to execute when convenient.
     * 
     * @param task Task to run
     */
    public synchronized void scheduleTask(final Runnable task) {
        // After dispose the Timer is gone, so tasks are refused with an exception instead of being
        // silently dropped.
        if (!isScedulable()) {
            throw new IllegalStateException("Cannot schedule a task with a disposed UpdateTimer."); //$NON-NLS-1$
        }
        
        final TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
        
        // The task runs as soon as the timer thread is free, on that thread and not on the EDT.
        fTimer.schedule(tt, 0);
    }
    
    /**
     * Discard any resources that this timer may have, such as internal
     * threads.
     */
    public synchronized void dispose() {
        // A second dispose does nothing.
        if (!isScedulable()) {
            return;
        }

        if (fUpdateTask != null) {
            fUpdateTask.cancel();
        }

        // Cancelling ends the timer thread once any running task returns. Nulling fTimer makes
        // every later call see the timer as disposed.
        fTimer.cancel();
        fTimer = null;
    }
    
    /**
     * Add a property change listener that is notified every time that the
     * update frequency changes.
     * 
     * @param listener Listener for the frequency change property
     */
    public void addFrequencyChangeListener(final PropertyChangeListener listener) {
        fChangeSupport.addPropertyChangeListener(FREQUENCY, listener);
    }
    
    /**
     * Remove a property change listener that is notified every time that the
     * update frequency changes.
     * 
     * @param listener Listener to remove for the frequency change property
     */
    public void removeFrequencyChangeListener(final PropertyChangeListener listener) {
        fChangeSupport.removePropertyChangeListener(FREQUENCY, listener);
    }
    
    /**
     * Indicate that the schedule frequency has changed.  Make sure that this
     * runs on the EDT since Swing is not thread-safe.
     * 
     * @param oldFreq The old frequency (s)
     * @param newFreq The new frequency (s)
     */
    private void fireFrequencyChange(final int oldFreq, final int newFreq) {
        final Runnable notifier = new Runnable() {
            public void run() {
                fChangeSupport.firePropertyChange(FREQUENCY, oldFreq, newFreq);
            }
        };

        if (EventQueue.isDispatchThread()) {
            // If we're already on the EDT, just run the notifier now.
            notifier.run();
        } else {
            // Ensure the notifier runs on the EDT to use Swing safely.
            EventQueue.invokeLater(notifier);
        }
    }
    
    
    /**
     * @return true iff this <code>UpdateTimer</code> can schedule an update
     */
    private synchronized boolean isScedulable() {
        return fTimer != null;
    }


    /**
     * Schedule the next update task if we have a positive value for update
     * frequency, otherwise cancel the pending task.  Also, make sure that
     * if we are currently updating that we do not rush behind it with another update.
     */
    private synchronized void scheduleUpdate() {
        if (!isScedulable()) {
            return;
        }

        // A cancelled TimerTask cannot be scheduled again, so a new one is built each time. The
        // old one is cancelled so at most one update is pending.
        if (fUpdateTask != null) {
            fUpdateTask.cancel();
        }

        // If no updating will take place, we're done.  Otherwise, we must schedule the
        // next update using the timer.
        if (fFreqSeconds == NEVER) {
            return;
        }
        
        // Compute the first time that we're allowed to update again.  If we've
        // never updated then any time will do.  We'll go with "right now".
        final Date firstUpdateTime = (fLastUpdated == null)
                                       ? new Date()
                                       : new Date(fLastUpdated.getTime() + 1000 * fFreqSeconds);

        fUpdateTask = new TimerTask() {
            @Override
            public void run() {
                // Since we're going to wind up changing state, we will begin the
                // update on the EDT.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            // But, we are only allowed to update if we are not
                            // already updating.
                            if (!fMonitor.isUpdating()) {
                                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Starting a scheduled update..."); //$NON-NLS-1$
                                fMonitor.startUpdate(false);
                            }
                        } catch (ServiceRequestException e) {
                            PackageInfo.LOGGER.log(DistcompLevel.THREE,
                                                   "Problem updating", //$NON-NLS-1$
                                                   e);
                        }
                    }
                });
            }
        };

        fTimer.schedule(fUpdateTask, firstUpdateTime);
    }

}
