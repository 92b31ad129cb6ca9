package com.mathworks.toolbox.distcomp.jobmanager.statenotification;

import com.mathworks.toolbox.distcomp.distcompobjects.PackageInfo;
import com.mathworks.toolbox.distcomp.jobmanager.JobCounter;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Notifies the client on whether this job manager has queued/running jobs
 * or not.
 * 
 * 
 */
public class MJSActivityNotifier implements ActivityNotifier {

    /**
     * The job counter.
     */
    private final JobCounter fJobCounter;
    
    /**
     * The sender used to deliver notifications.
     */
    private final NotificationSender fNotificationSender;
    
    /**
     * {@link TimeProvider} for managing timing.
     */
    private final TimeProvider fTimeProvider;
    
    /**
     * Set when directly informed of busy status; cleared on the next run.
     */
    private final AtomicBoolean fNotifiedBusy = new AtomicBoolean(false);
    
    /**
     * The last time an update was sent.
     */
    private long fLastUpdateTime;
    
    /**
     * This keeps track of whether the last update sent was IDLE or not, so that
     * a BUSY update following an IDLE one is sent immediately.
     */
    private boolean fWasLastUpdateIdle = true;
    
    /**
     * The minimum update interval.
     */
    private final long fMinimumUpdateInterval;
    
    /**
     * Lock for protecting above state information.
     */
    private final Lock fLock = new ReentrantLock();

    /**
     * Creates a new instance of {@link MJSActivityNotifier}.
     * @param aJobCounter the job counter
     * @param aNotificationSender the notification sender to use
     * @param aMinimumUpdateInterval the minimum allowed interval between updates
     */
    public MJSActivityNotifier(JobCounter aJobCounter, 
                               NotificationSender aNotificationSender,
                               long aMinimumUpdateInterval) {
        this(aJobCounter, aNotificationSender, aMinimumUpdateInterval, new SystemTimeProvider());
    }

    /**
     * Creates a new instance of {@link MJSActivityNotifier}.
     * @param aJobCounter the job counter
     * @param aNotificationSender the notification sender to use
     * @param aMinimumUpdateInterval the minimum allowed interval between updates
     * @param aTimeProvider the time provider to use
     */
    public MJSActivityNotifier(JobCounter aJobCounter, 
                               NotificationSender aNotificationSender,
                               long aMinimumUpdateInterval,
                               TimeProvider aTimeProvider) {
        fJobCounter = aJobCounter;
        fNotificationSender = aNotificationSender;
        fTimeProvider = aTimeProvider;
        // Starting the clock here makes the first idle wait a full interval. The first busy still
        // goes out at once because fWasLastUpdateIdle starts true.
        fLastUpdateTime = fTimeProvider.currentTimeMillis();
        fMinimumUpdateInterval = aMinimumUpdateInterval;
    }
    
    /**
     * Run the activity notifier.  Check whether there are queued or
     * running jobs and let the MJS client know.
     */
    public void run() {
        try {
            // The flag is read and cleared in one step, so each notifyBusy forces at most one busy
            // send. A notifyBusy arriving after this point stays set for the next run.
            final boolean theNotifiedBusyAndReset = fNotifiedBusy.getAndSet(false);
            // Queued or running jobs take precedence, but the flag above is cleared either way.
            if (fJobCounter.queuedOrRunningJobsPresent()) {
                PackageInfo.LOGGER.log(Level.FINER, "Sending busy notification. Reason: queued or running jobs found.");
                sendBusy();
            } else if (theNotifiedBusyAndReset) {
                PackageInfo.LOGGER.log(Level.FINER, "Sending busy notification. Reason: directly informed of busy status.");
                sendBusy();
            } else {
                PackageInfo.LOGGER.log(Level.FINER, "Sending idle notification.");
                sendIdle();
            }
        } catch (InterruptedException aIE) {
            PackageInfo.LOGGER.log(Level.INFO, "MJSActivityNotifier interrupted.", aIE);
            // Restores the interrupt status so the thread's owner can still see it.
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Notifies that the MJS is busy and then runs the notification task.
     */
    public void notifyBusy() {
        // The flag is set before run so a busy is sent even if the job counter does not yet show
        // the new job.
        fNotifiedBusy.set(true);
        run();
    }
    
    /**
     * Send a busy notification.
     * @throws InterruptedException if the thread is interrupted
     */
    private void sendBusy() throws InterruptedException {
        boolean theUpdateRequired = false;
        fLock.lock();
        try {
            // Busy is throttled only when the last update was also busy, so busy after idle, or
            // after a failed busy, goes out at once. Reaching the limit exactly still counts as
            // too soon. With last 1000, interval 500: 1500 is suppressed, 1501 sends.
            if (fTimeProvider.currentTimeMillis() <= fLastUpdateTime + fMinimumUpdateInterval && !fWasLastUpdateIdle) {
                // Not enough time since the last update, so do not
                // send immediately.
                PackageInfo.LOGGER.log(Level.FINER, "Not sending busy update, already sent one within the last interval");
            } else {
                theUpdateRequired = true;
                // Time and state are recorded under the lock before sending. The send itself
                // happens outside the lock, so a slow sender does not block other callers.
                fLastUpdateTime = fTimeProvider.currentTimeMillis();
                fWasLastUpdateIdle = false;
            }
        } finally {
            fLock.unlock();
        }
        if (theUpdateRequired) {
            try {
                fNotificationSender.sendBusyNotification();
            } catch(NotificationFailedException aNFE) {
                // Only the idle flag is reset, not the time, which is enough to let the next busy
                // bypass the throttle.
                fLock.lock();
                try {
                    // The notification may be missed, so make sure the
                    // next update is sent.
                    fWasLastUpdateIdle = true;
                } finally {
                    fLock.unlock();
                }
            }
        }
    }
    
    /**
     * Send an idle notification.
     * @throws InterruptedException if the thread is interrupted
     */
    private void sendIdle() throws InterruptedException {
        boolean theUpdateRequired = false;
        fLock.lock();
        try {
            // Idle is throttled whatever the previous update was, so idles go out at most once per
            // interval.
            if (fTimeProvider.currentTimeMillis() <= fLastUpdateTime + fMinimumUpdateInterval) {
                // Not enough time since the last update, so do not
                // send immediately.
            } else {
                theUpdateRequired = true;
                fLastUpdateTime = fTimeProvider.currentTimeMillis();
                fWasLastUpdateIdle = true;
            }
        } finally {
            fLock.unlock();
        }
        if (theUpdateRequired) {
            try {
                // On failure the state still records an idle as sent, so the retry waits for the
                // next interval.
                fNotificationSender.sendIdleNotification();
            } catch(NotificationFailedException aNFE) {
                // The client may be gone so there is not really anything
                // reasonable to do other than try again.
            }
        }
    }
}
