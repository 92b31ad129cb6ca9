/*
 * Decides whether the job manager is busy or idle and passes that state to a NotificationSender,
 * limiting how often it repeats. Each pass, scheduled or started by notifyBusy, reports busy if
 * the JobCounter has queued or running jobs or a busy request is pending, and idle otherwise.
 * sendBusy and sendIdle share the last-update state under one lock, decide whether to send while
 * holding it, then call the sender after releasing it.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobCounter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

public class MJSActivityNotifier implements ActivityNotifier {
    private final JobCounter fJobCounter;
    private final NotificationSender fNotificationSender;
    private final TimeProvider fTimeProvider;
    private final long fMinimumUpdateInterval;
    /**
     * Set by notifyBusy and cleared by each run, so a direct busy request counts for one pass even
     * when no jobs are queued.
     */
    private final AtomicBoolean fNotifiedBusy = new AtomicBoolean(false);
    private final Lock fLock = new ReentrantLock();
    /**
     * Starts at construction time, so no idle notification goes out until one interval has passed.
     */
    private long fLastUpdateTime;
    /**
     * Starts true so the first busy report skips the interval check, and is set back to true when
     * a busy send fails.
     */
    private boolean fWasLastUpdateIdle = true;

    public MJSActivityNotifier(final JobCounter jobCounter,
                               final NotificationSender sender,
                               final long minUpdateIntervalMilliseconds) {
        this(jobCounter, sender, minUpdateIntervalMilliseconds, new SystemTimeProvider());
    }

    public MJSActivityNotifier(final JobCounter jobCounter,
                               final NotificationSender sender,
                               final long minUpdateIntervalMilliseconds,
                               final TimeProvider timeProvider) {
        fJobCounter = jobCounter;
        fNotificationSender = sender;
        fTimeProvider = timeProvider;
        fLastUpdateTime = fTimeProvider.currentTimeMillis();
        fMinimumUpdateInterval = minUpdateIntervalMilliseconds;
    }

    @Override
    public void run() {
        try {
            // Reading and clearing in one step means a notifyBusy arriving after this point is
            // kept for the next pass rather than lost.
            final boolean notifiedBusy = fNotifiedBusy.getAndSet(false);
            if (fJobCounter.queuedOrRunningJobsPresent()) {
                PackageInfo.LOGGER.log(Level.FINER, "Sending busy notification. Reason: queued or running jobs found.");
                sendBusy();
            } else if (notifiedBusy) {
                PackageInfo.LOGGER.log(Level.FINER, "Sending busy notification. Reason: directly informed of busy status.");
                sendBusy();
            } else {
                PackageInfo.LOGGER.log(Level.FINER, "Sending idle notification.");
                sendIdle();
            }
        } catch (final InterruptedException e) {
            PackageInfo.LOGGER.log(Level.INFO, "MJSActivityNotifier interrupted.", e);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void notifyBusy() {
        fNotifiedBusy.set(true);
        // Runs the decision on the caller's thread instead of waiting for the next scheduled run.
        run();
    }

    private void sendBusy() throws InterruptedException {
        boolean sendNotification = false;
        fLock.lock();
        try {
            // The comparison is strict. With an interval of 5000 and a last update at 1000, a busy
            // request at 6000 is suppressed and one at 6001 is sent, unless the last report was
            // idle.
            if (fTimeProvider.currentTimeMillis() > fLastUpdateTime + fMinimumUpdateInterval || fWasLastUpdateIdle) {
                sendNotification = true;
                fLastUpdateTime = fTimeProvider.currentTimeMillis();
                fWasLastUpdateIdle = false;
            } else {
                PackageInfo.LOGGER.log(Level.FINER, "Not sending busy update, already sent one within the last interval");
            }
        } finally {
            fLock.unlock();
        }

        if (sendNotification) {
            try {
                // Called after the lock is released, so a slow sender does not block other threads
                // that are deciding whether to send.
                fNotificationSender.sendBusyNotification();
            } catch (final NotificationFailedException e) {
                fLock.lock();
                try {
                    // Marking the state idle lets the next busy request retry at once instead of
                    // waiting out the interval.
                    fWasLastUpdateIdle = true;
                } finally {
                    fLock.unlock();
                }
            }
        }
    }

    private void sendIdle() throws InterruptedException {
        boolean sendNotification = false;
        fLock.lock();
        try {
            // Unlike sendBusy there is no idle-flag bypass, so an idle report right after a busy
            // one waits the full interval.
            if (fTimeProvider.currentTimeMillis() > fLastUpdateTime + fMinimumUpdateInterval) {
                sendNotification = true;
                fLastUpdateTime = fTimeProvider.currentTimeMillis();
                fWasLastUpdateIdle = true;
            }
        } finally {
            fLock.unlock();
        }

        if (sendNotification) {
            try {
                fNotificationSender.sendIdleNotification();
            } catch (final NotificationFailedException e) {
                // nothing to do
            }
        }
    }
}
