package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.PackageInfo;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Blocks senders while they should not send. After being unblocked, sending
 * resumes only once a backoff period chosen by a {@link BackoffTimeoutGenerator}
 * has elapsed.
 */
public class RateLimiterSenderBlocker {
    /**
     * CAN_SEND goes to BLOCKED on a pause. BLOCKED goes to BACKOFF on a resume. BACKOFF goes to
     * CAN_SEND when the scheduled backoff ends, or back to BLOCKED on another pause. Senders may
     * proceed only in CAN_SEND.
     */
    private enum State {
        CAN_SEND,
        BLOCKED,
        BACKOFF
    }

    private final ReentrantLock fLock = new ReentrantLock();
    private final Condition fIsBlocked = fLock.newCondition();
    private State fState = State.CAN_SEND;
    private Future<?> fBackoffFuture;
    /**
     * Incremented each time BACKOFF is entered. A scheduled end carries the value from its own
     * start, so it is ignored if a newer backoff has begun since.
     */
    private long fBackoffCounter = 0;

    /**
     * One daemon thread is shared by every instance. All backoff timers run one after another on
     * it, and it does not keep the JVM alive.
     */
    private static final ScheduledExecutorService BACKOFF_EXECUTOR = Executors.newSingleThreadScheduledExecutor(NamedThreadFactory.createDaemonThreadFactory(RateLimiterSenderBlocker.class.getSimpleName() + "-backoff-", PackageInfo.LOGGER));

    private final BackoffTimeoutGenerator fBackoffTimeoutGenerator;

    private final String fLogPrefix;

    /**
     * Constructs a new RateLimiterSenderBlocker object using the given
     * {@link BackoffTimeoutGenerator}.
     */
    public RateLimiterSenderBlocker(final BackoffTimeoutGenerator backoffTimeoutGenerator, int rtcId) {
        fBackoffTimeoutGenerator = backoffTimeoutGenerator;
        fLogPrefix = this.getClass().getSimpleName() + " for RTC-" + rtcId + ": ";
    }

    /**
     * Resets the sender blocker, intended for use upon a switch from one underlying
     * TransmissionChannel to another.
     */
    void resetOnReconnection() {
        fLock.lock();
        try {
            final State previousState = fState;
            fState = State.CAN_SEND;
            // Wakes senders parked in waitForCanSend. Any state, including BLOCKED, goes straight
            // to CAN_SEND.
            fIsBlocked.signalAll();
            if (fBackoffFuture != null) {
                // If the task still runs, endBackoff finds CAN_SEND rather than BACKOFF and
                // ignores it.
                fBackoffFuture.cancel(true);
            }
            PackageInfo.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Resetting due to reconnection. Changing state from " + previousState + " to " + fState);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Blocks or unblocks this sender.
     *
     * @param pauseSending whether this sender should be blocked from sending
     */
    public void update(final boolean pauseSending) {
        fLock.lock();
        try {
            if (pauseSending) {
                block();
            } else {
                unblock();
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * A pause while already BLOCKED changes nothing. From BACKOFF, the first branch leaves
     * BLOCKED, so the second branch is skipped.
     */
    private void block() {
        assert fLock.isHeldByCurrentThread() : "Should only be called while holding fLock";
        if (fState == State.BACKOFF) {
            // Blocked again during a backoff period: cancel the pending end of the backoff.
            fState = State.BLOCKED;
            // fBackoffFuture is always set in BACKOFF, because unblock assigns it before releasing
            // the lock. A task that still runs finds BLOCKED and does nothing.
            fBackoffFuture.cancel(true);
            logStateChange(State.BACKOFF, State.BLOCKED);
        }

        if (fState == State.CAN_SEND) {
            fState = State.BLOCKED;
            logStateChange(State.CAN_SEND, State.BLOCKED);
        }
    }

    /**
     * Only BLOCKED starts a backoff. A resume in CAN_SEND or BACKOFF is ignored, so repeated
     * resumes never restart or extend the timer.
     */
    private void unblock() {
        assert fLock.isHeldByCurrentThread() : "Should only be called while holding fLock";
        if (fState == State.BLOCKED) {
            fState = State.BACKOFF;
            fBackoffCounter++;
            logStateChange(State.BLOCKED, State.BACKOFF);
            final long nextBackoffTimeoutMillis = fBackoffTimeoutGenerator.getNextBackoffTimeoutMillis();
            // Captured for the task. For example, if a second backoff starts (counter 2) before
            // the first task runs, that task passes 1 and is ignored.
            final long backoffToExit = fBackoffCounter;
            // The task runs on the executor thread and takes fLock in endBackoff. Even with a zero
            // delay, it cannot end the backoff until update releases the lock.
            fBackoffFuture = BACKOFF_EXECUTOR.schedule(new Runnable() {
                @Override
                public void run() {
                    endBackoff(backoffToExit);
                }
            }, nextBackoffTimeoutMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void endBackoff(final long expectedCounter) {
        fLock.lock();
        try {
            if (fState == State.BACKOFF && fBackoffCounter == expectedCounter) {
                fState = State.CAN_SEND;
                logStateChange(State.BACKOFF, State.CAN_SEND);
                fIsBlocked.signalAll();
            } else {    // A stale backoff whose state has since changed; ignore it.
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Attempted to end BACKOFF in " + fState + " with counter " + expectedCounter + " but fBackoffCounter is " + fBackoffCounter);
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * @return whether sending is currently blocked. NB it is possible to block again after
     *         calling this method.
     */
    public boolean isBlocked() {
        fLock.lock();
        try {
            // BACKOFF counts as blocked, even though no pause is currently requested.
            return fState != State.CAN_SEND;
        } finally {
            fLock.unlock();
        }
    }


    /**
     * Waits until this sender is no longer blocked.
     * Blocks until either sending is no longer blocked, or the current thread is interrupted.
     *
     * @throws InterruptedException if the current thread is interrupted while waiting
     */
    public void waitForCanSend() throws InterruptedException {
        fLock.lock();
        boolean resumed = false;
        try {
            // A loop, not an if: it covers spurious wakeups and a new pause arriving between the
            // signal and reacquiring fLock. await releases fLock while waiting.
            while (fState != State.CAN_SEND) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Blocked sending");
                fIsBlocked.await();
                resumed = true;
            }
            if (resumed) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Can resume sending");
            }
        } finally {
            fLock.unlock();
        }
    }

    private void logStateChange(final State from, final State to) {
        PackageInfo.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Changing from " + from + " to " + to);
    }

    /**
     * An object which decides the number of milliseconds to wait for
     * before unblocking a previously-blocked sender.
     */
    public static interface BackoffTimeoutGenerator {
        /**
         * Provides the number of milliseconds for which the
         * RateLimiterSenderBlocker should stay in backoff.
         *
         * @return a non-negative number of milliseconds
         */
        long getNextBackoffTimeoutMillis();
    }

    /**
     * A {@link BackoffTimeoutGenerator} which returns a random number of milliseconds,
     * uniformly distributed between 0 and a specified maximum, with each call to
     * {@link #getNextBackoffTimeoutMillis()}
     */
    public static class RandomBackoffTimeoutGenerator implements BackoffTimeoutGenerator {

        private final long fMaxBackoffMillis;
        private final Random fRandom = new Random();


        RandomBackoffTimeoutGenerator(final long maxBackoffMillis) {
            fMaxBackoffMillis = maxBackoffMillis;
        }


        /**
         * Generates a random number of milliseconds, uniformly distributed between 0 and a pre-defined maximum.
         *
         * @return a non-negative number of milliseconds
         */
        @Override
        public long getNextBackoffTimeoutMillis() {
            // nextDouble is in [0, 1) and the cast truncates. A maximum of 1000 therefore gives 0
            // to 999, and a maximum of 0 always gives 0.
            return (long) (fRandom.nextDouble() * fMaxBackoffMillis);
        }
    }
}
