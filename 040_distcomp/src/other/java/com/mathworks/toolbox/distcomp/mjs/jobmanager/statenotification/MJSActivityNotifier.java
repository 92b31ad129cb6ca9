package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

import com.mathworks.toolbox.distcomp.mjs.core.JobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * MJSActivityNotifier is responsible for informing the lookup service of changes in this MJS's overall
 * activity level.
 * 
 */
public class MJSActivityNotifier implements ActivityNotifier {
    /**
     * The class to which busy/idle notifications should be sent.
     */
    private final NotificationSender fNotificationSender;
    
    /**
     * The job manager to query for its current busy status.
     */
    private final JobManager fJobManager;
    
    /**
     * The source of all time-related information for this instance.
     */
    private final TimeProvider fTimeProvider;
    
    /**
     * The minimum interval between updates used in order to rate-limit updates.
     */
    private final long fMinimumUpdateInterval;
    
    /**
     * Keeps track of when addBusy has been invoked, and when removeBusy has been invoked. This number
     * may be inaccurate due to incorrect matching of addBusy to removeBusy, but should be a close
     * approximation. If this number is > 0, we cannot assume we're idle regardless of what
     * fJobManager.isBusy() says, as this indicates some external entity has directly reported that
     * this job manager is busy.
     */
    private final AtomicInteger fBusyCounter = new AtomicInteger(0);
    
    /**
     * Lock that guards the fLastUpdateTime and fWasLastUpdateIdle.
     */
    private final Lock fLock = new ReentrantLock();
    
    /**
     * Last time instance of the last notification, sent successfully or unsuccessfully.
     */
    private long fLastUpdateTime;
    
    /**
     * Whether or not the last update sent was an idle update. This is used in the case when two busy
     * notifications are submitted to the ActivityNotifier in quick succession and the first one fails due
     * to an exception. We do not attempt this notification again, as the notification failure may be due to
     * a configuration problem and retrying is no solution (and can fill the log with spam).
     * 
     * This is only accessed under fLock.
     */
    private boolean fWasLastUpdateIdle = true;

    /**
     * Creates a new ActivityNotifier for the given jobManager which will send notifications through the
     * given NotificationSender, and which will rate-limit sending updates if a given
     * minimumUpdateInterval milliseconds has not elapsed since the last update was sent.
     * 
     * @param jobManager  The job manager to query for busy status.
     * @param notificationSender  The notifier to use to issue notifications.
     * @param minimumUpdateInterval  The minimum length of time in milliseconds to wait in between update
     *                               attempts.
     */
    public MJSActivityNotifier(JobManager jobManager,
                               NotificationSender notificationSender,
                               long minimumUpdateInterval) {
        this(jobManager,
             notificationSender,
             minimumUpdateInterval,
             new SystemTimeProvider());
    }
    
    /**
     * Creates a new ActivityNotifier for the given jobManager which will send notifications through the
     * given NotificationSender, and which will rate-limit sending updates if a given
     * minimumUpdateInterval milliseconds has not elapsed since the last update was sent. If the last
     * update was idle, a busy update will be sent regardless of the minimum update interval.
     * 
     * @param jobManager  The job manager to query for busy status.
     * @param notificationSender  The notifier to use to issue notifications.
     * @param minimumUpdateInterval  The minimum length of time in milliseconds to wait in between update
     *                               attempts.
     * @param timeProvider  The source of all time-related information for this instance. This is used to
     *                      enable testing of sending multiple notifications at the right time.
     */
    public MJSActivityNotifier(JobManager jobManager,
                               NotificationSender notificationSender,
                               long minimumUpdateInterval,
                               TimeProvider timeProvider) {
        // The constructor stores its arguments without checking them; a null timeProvider fails on
        // the next line.
        fJobManager = jobManager;
        fNotificationSender = notificationSender;

        fTimeProvider = timeProvider;
        // Starting the clock at construction means no idle update goes out during the first
        // interval. A busy update still goes out at once, because fWasLastUpdateIdle starts as
        // true.
        fLastUpdateTime = fTimeProvider.currentTimeMillis();
        fMinimumUpdateInterval = minimumUpdateInterval;
    }
    
    /**
     * Decides if we are busy (any queued or running jobs), or else if we are idle. We send whichever
     * notification is appropriate.
     */
    @Override
    public void run() {
        try {
            // Queued or running jobs are checked first, so busy wins even when the counter is
            // zero. The counter only matters when the job manager itself reports idle.
            if (fJobManager.isBusy()) {
                PackageInfo.LOGGER.log(Level.FINER, "Sending busy notification. Reason: queued or running jobs found.");
                sendBusy();
            } else if (fBusyCounter.get() > 0) {
                PackageInfo.LOGGER.log(Level.FINER, "Sending busy notification. Reason: directly informed of busy status.");
                sendBusy();
            } else {
                PackageInfo.LOGGER.log(Level.FINER,  "Sending idle notification.");
                sendIdle();
            }
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(Level.INFO, "MJSActivityNotifier interrupted.", e);
            // Restore the interrupt flag so the thread that called run still sees the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Helper method to inform the ActivityNotifier that an external entity has indicated that this JobManager is
     * busy directly. This ensures that despite the fact that the JobManager may not have any queued or
     * running jobs, no idle notification will be sent until removeBusy() has been called in association
     * with this busy notification.
     */
    @Override
    public void addBusy() {
        // The increment must come before run() so that run sees a positive count and sends busy,
        // even with no queued or running jobs.
        fBusyCounter.getAndIncrement();
        run();
    }
    
    /**
     * Helper method that indicates someone told us something is busy and will NOT be calling any more methods
     * that mark us as busy.
     */
    @Override
    public void removeBusy() {
        // This does not call run(), so no idle update goes out until the next run() call finds the
        // counter at zero.
        fBusyCounter.decrementAndGet();
    }
    
    /**
     * Attempts to send a busy notification, rate limiting to the given rate-limit interval.
     * @throws InterruptedException if this method is interrupted waiting for the notification to be sent.
     */
    private void sendBusy() throws InterruptedException {
        boolean doRun = false;
        fLock.lock();
        try {
            // The comparison is strict. For example, with an interval of 1000 and a last update at
            // 5000, a busy at 6000 following a busy is skipped and one at 6001 is sent. Any busy
            // that follows an idle is sent at once.
            if ((fTimeProvider.currentTimeMillis() > fLastUpdateTime + fMinimumUpdateInterval) ||
                fWasLastUpdateIdle) {
                // We will attempt the request unless it's within the minimum update time since the last
                // one AND we just sent a busy update before.
                doRun = true;
                // The time is taken when the send is decided, not when it completes. A failed send
                // therefore still counts toward the rate limit for idle updates.
                fLastUpdateTime = fTimeProvider.currentTimeMillis();
                fWasLastUpdateIdle = false;
            } else {
                PackageInfo.LOGGER.log(Level.FINER, "Not sending busy update, already sent one within the last interval");
            }
        } finally {
            fLock.unlock();
        }
        
        // The send happens outside fLock, so a slow sender does not block other callers while they
        // evaluate the rate limit.
        if (doRun) {
            try {
                fNotificationSender.sendBusyNotification();
            } catch (NotificationFailedException e) {
                // There's nothing we can do about this (and it may be a configuration problem) - so, we pretend
                // the last update was idle to ensure the next sendBusy() attempt will always send a notification.
                fLock.lock();
                try {
                    // Marking the last update as idle lets the next busy update go out regardless
                    // of the interval. It does not retry this one.
                    fWasLastUpdateIdle = true;
                } finally {
                    fLock.unlock();
                }
            }
        }
    }
    
    /**
     * Attempts to send an idle notification, rate limiting to the given rate-limit interval.
     * @throws InterruptedException if this method is interrupted while waiting for the notification call
     * to be sent.
     */
    private void sendIdle() throws InterruptedException {
        boolean doRun = false;
        fLock.lock();
        try {
            // Idle updates are always rate limited, even right after a busy update. A quick
            // busy-to-idle change is skipped until a later run() call.
            if (fTimeProvider.currentTimeMillis() > fLastUpdateTime + fMinimumUpdateInterval) {
                doRun = true;
                fLastUpdateTime = fTimeProvider.currentTimeMillis();
                // This stays true whether or not the send below succeeds, so a failed idle never
                // blocks the next busy.
                fWasLastUpdateIdle = true;
            }
        } finally {
            fLock.unlock();
        }
        
        if (doRun) {
            try {
                fNotificationSender.sendIdleNotification();
            } catch (NotificationFailedException e) {
                // A failed idle notification is ignored.
            }
        }
    }
}
