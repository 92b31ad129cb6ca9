package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.Predicate;
import com.mathworks.toolbox.parallel.util.concurrent.PredicateNotTrueException;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * Class used to manage Parallel Port Information in {@link WorkerImpl}
 * <p/>
 * It is responsible for coordinating the waiting and signaling among threads
 * calling {@link WorkerImpl#setParallelPortInfo}, {@link WorkerImpl#getParallelPortInfo} and {@link WorkerImpl#waitForParallelPortInfo}.
 */
final class ParallelPortInfoManager {

    /**
     * The lock used to ensure mutually exclusive access to the resources in this class.
     */
    private final ReentrantLock fLock = new ReentrantLock();
    /**
     * Conditions of the threads currently blocked in waitForParallelPortInfo, guarded by fLock.
     * Each waiter adds its own condition before awaiting and removes it in a finally block, so the
     * list holds only live waiters.
     */
    private List<Condition> fWaiters = new ArrayList<Condition>();

    /**
     * All accesses to this field should be done while holding fLock.
     * <p/>
     * Contains the identifier of the task whose evaluator set the information,
     * together with the parallel port info string.
     * Set to null when no information is available.
     */
    private Pair<JobAndTaskIdentifier, String> fParallelPortInfo;

    /**
     * Set default values for all member fields.
     */
    ParallelPortInfoManager() {
        fLock.lock();
        try {
            fParallelPortInfo = null;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Set the parallel port info received from the evaluator.
     * <p>
     * <b>It does not set any ParallelPort objects</b>
     *
     * @param idTaskLocation the job and task id and task location
     * @param parallelPortInfo the parallel port info
     */
    void setParallelPortInfo(final JobAndTaskIdentifier idTaskLocation,
                             final String parallelPortInfo) {

        assert idTaskLocation != null : "Job and task must not be null";
        assert parallelPortInfo != null : "String must not be null";

        fLock.lock();
        try {
            // Replaces any earlier value. Every registered waiter is signalled, not only a
            // matching one, because each condition tests its own predicate against this new value.
            fParallelPortInfo = new Pair<>(idTaskLocation, parallelPortInfo);
            for (Condition waiter : fWaiters) {
                try {
                    waiter.signalAll();
                } catch (PredicateNotTrueException ignored) {
                    // Ignored; the waiter keeps waiting.
                }
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Get the current parallel port info.
     *
     * @return the current parallel port info.
     */
    String getParallelPortInfo() {
        fLock.lock();
        try {
            return fParallelPortInfo == null ? null : fParallelPortInfo.getSecond();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Wait for the parallel port info to become available
     * <p/>
     * Wait for {@link WorkerImpl#setParallelPortInfo} to set the requested parallel port info.
     *
     * @param searchingForTaskIdLocation the job and task id.
     * @param timeout the time to wait for
     * @param timeUnit the time unit of the wait
     *
     * @return the parallel port info if it is set within the time requested, null otherwise.
     */
    String waitForParallelPortInfo(final JobAndTaskIdentifier searchingForTaskIdLocation,
                                   final long timeout,
                                   final TimeUnit timeUnit) {

        assert searchingForTaskIdLocation != null
                && searchingForTaskIdLocation.areValid() : "Input other cannot be null and must be valid";

        fLock.lock();
        try {
            final Predicate waitingForConditionPredicate = new Predicate() {
                public boolean test() {
                    // A waiter matches only when the stored info is for the same job and the same
                    // task attempt number. Waiters for another job or attempt stay blocked until
                    // their own match or their timeout.
                    return fParallelPortInfo != null
                            && searchingForTaskIdLocation.isSameJob(fParallelPortInfo.getFirst())
                            && searchingForTaskIdLocation.getTaskAttemptIdentifier().getAttemptNum() == fParallelPortInfo.getFirst().getTaskAttemptIdentifier().getAttemptNum();
                }
            };

            final Condition waitingForCondition =
                    fLock.newPredicateCondition(waitingForConditionPredicate);

            // Registered while fLock is held, and await releases the lock, so a set call cannot
            // slip in between registration and the start of the wait.
            fWaiters.add(waitingForCondition);
            try {
                final boolean isConditionMet = waitingForCondition.await(timeout, timeUnit);
                // await returns with fLock held again, so the value is read under the lock.
                return isConditionMet ? fParallelPortInfo.getSecond() : null;
            } catch (InterruptedException ie) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Interrupted while waiting for parallel port info.");
                // Restores the interrupt status so callers further up still see the interruption.
                // Null is the same result a timeout gives.
                Thread.currentThread().interrupt();
                return null;
            } finally {
                // Removed whether the wait succeeded, timed out or was interrupted, so later set
                // calls never signal a condition nobody waits on.
                fWaiters.remove(waitingForCondition);
            }

        } finally {
            fLock.unlock();
        }
    }

    /**
     * Clear the current parallel port info.
     */
    void clearParallelPortInfo() {
        fLock.lock();
        try {
            // Clearing does not wake waiters; they keep waiting for a matching set or their
            // timeout.
            fParallelPortInfo = null;
        } finally {
            fLock.unlock();
        }
    }
}
