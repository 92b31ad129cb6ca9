package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks the state of an execution of a body in parallel among the labs.
 */
final class LoopStateTracker
{
    /**
     * Per-worker progress. It has no locking of its own; the tracker changes it only inside its
     * synchronized methods.
     */
    private static final class WorkerState implements Comparable<WorkerState>
    {
        @Override
        public String toString()
        {
            return "WorkerState{" +
                   "fState=" + fState +
                   ", fNumIntervalsOutstanding=" + fNumIntervalsOutstanding +
                   '}';
        }

        private WorkerState(final LoopState state, final ProcessInstance pi)
        {
            fState = state;
            fProcessInstance = pi;
        }

        int getNumIntervalsOutstanding()
        {
            return fNumIntervalsOutstanding;
        }

        /**
         * The processed count rises on each interval handed out, not on each completion, and never
         * falls. It breaks ties in favour of workers given less work overall.
         */
        int incrementNumIntervalsOutstanding()
        {
            fNumIntervalsProcessed++;
            return ++fNumIntervalsOutstanding;
        }

        int decrementNumIntervalsOutstanding()
        {
            return --fNumIntervalsOutstanding;
        }

        LoopState getLoopStateOfWorker() {
            return fState;
        }

        /**
         * Equal states are allowed here; setWorkerStateEnum asserts a strict increase before
         * calling this.
         */
        void setLoopStateOfWorker(final LoopState newState)
        {
            assert newState.getOrder() >= fState.getOrder();
            fState = newState;
        }


        /**
         * Worker states form an ordered set.  States earlier in the sequence come first, then workers with fewer
         * outstanding intervals, then workers that have processed fewer intervals.
         *
         * @param o the WorkerState to compare against
         * @return a negative integer, zero, or a positive integer as this object
         *         is less than, equal to, or greater than the specified object.
         *
         */
        @Override
        public int compareTo(@NotNull final WorkerState o)
        {
            if (this == o) {
                return 0;
            }
            // Enum order puts ACQUIRED before STARTED, so a worker with no interval yet is offered
            // one before any busy worker.
            final int stgCmp = fState.compareTo(o.fState);
            if (stgCmp != 0) {
                return stgCmp;
            }
            // Both counts start at zero and only the outstanding one is decremented, so this
            // subtraction cannot overflow while they stay non-negative.
            final int outstandingCmp = fNumIntervalsOutstanding - o.fNumIntervalsOutstanding;
            if (outstandingCmp != 0) {
                return outstandingCmp;
            }
            final int processedCmp = fNumIntervalsProcessed - o.fNumIntervalsProcessed;
            if (processedCmp != 0) {
                return processedCmp;
            }

            // Finally use the ProcessInstance to ensure consistent ordering.
            return fProcessInstance.compareTo(o.fProcessInstance);
        }

        ProcessInstance getProcessInstance()
        {
            return fProcessInstance;
        }

        private LoopState fState;

        /** Number of intervals that have been provided but not confirmed as completed. */
        private int fNumIntervalsOutstanding = 0;

        /** Number of intervals that have been processed for the lifetime of this worker's state. */
        private int fNumIntervalsProcessed = 0;

        private final ProcessInstance fProcessInstance;
    }


    // The maximum number of intervals queued for each worker.
    private int fMaxBacklog = 0;

    // State of the loop.
    private LoopState fLoopState;

    /** Map of ProcessInstance (a wrapper for the ID of a workers' session in the pool) to the state of its work. */
    private Map<ProcessInstance, WorkerState> fWorkerStates = new HashMap<>();

    // Number of workers that have been sent the first loop message.
    private int fNumStarted;

    /**
     * Counts of workers that reached SEND_COMPLETE and RECEIVE_COMPLETE. The loop enters that
     * state when a count equals the number of tracked workers.
     */
    private int fNumSendComplete;

    private int fNumReceiveComplete;

    // true if parfor execution is being interrupted, false otherwise.
    private boolean fInterrupted;

    LoopStateTracker()
    {
        fLoopState = LoopState.INITIALIZED;
        fNumStarted = 0;
        fNumSendComplete = 0;
        fNumReceiveComplete = 0;
        fInterrupted = false;
    }

    // Gets loop state.
    public synchronized LoopState getState() {
        return fLoopState;
    }

    /**
     * Throws NullPointerException for a ProcessInstance that is not tracked.
     */
    private synchronized LoopState getWorkerState(final ProcessInstance pi) {
        return fWorkerStates.get(pi).getLoopStateOfWorker();
    }

    synchronized int getNumStarted() {
        return fNumStarted;
    }

    public synchronized int getNumSendComplete() {
        return fNumSendComplete;
    }

    public synchronized int getNumReceiveComplete() {
        return fNumReceiveComplete;
    }

    // Asserts that state is nondecreasing and sets loop state.
    void setStateToStarted() {
        setState(LoopState.STARTED);
    }

    /**
     * Equal states pass the assert, so repeating the current state is allowed.
     */
    private synchronized void setState(final LoopState newState) {
        // Must have been initialized into some state, and only increment states.
        assert newState.getOrder() >= fLoopState.getOrder() : "LoopState must increase";
        fLoopState = newState;
    }

    // Asserts that state is INITIALIZED and sets the loop state.
    synchronized void addAcquiredWorkers(final Collection<ProcessInstance> workerSessions) {
        // Meant to run once. Duplicate ProcessInstances collapse to one map entry. The loop state
        // is set directly, without touching the counters.
        assert fLoopState == LoopState.INITIALIZED;

        for (final ProcessInstance pi: workerSessions) {
            final WorkerState state = new WorkerState(LoopState.ACQUIRED, pi);
            fWorkerStates.put(pi, state);
        }

        fLoopState = LoopState.ACQUIRED;
    }

    // Sets maximum number of intervals per worker.
    synchronized void setMaxBacklog(final int maxBacklog) {
        fMaxBacklog = maxBacklog;
    }

    // Removes worker based on ProcessInstance.

    synchronized boolean removeWorker(final ProcessInstance pi)
    {
        // Removal can finish a phase. For example, with 3 workers of which 2 are SEND_COMPLETE,
        // removing the third leaves 2 == 2, and the loop moves to SEND_COMPLETE.
        final WorkerState removedState = fWorkerStates.remove(pi);
        final boolean success = removedState != null;

        Log.LOGGER.info("LoopStateTracker removing worker " + pi + " with result: " + success);

        // Handle the case that workers were being removed after we had changed state interval-sending phase.
        if (success) {
            final LoopState removedLoopState = removedState.getLoopStateOfWorker();
            if (removedLoopState.getOrder() >= LoopState.SEND_COMPLETE.getOrder()) {
                fNumSendComplete--;
            }
            if (removedLoopState == LoopState.RECEIVE_COMPLETE) {
                fNumReceiveComplete--;
            }
            // Once all workers have finished the previous loop state (excluding the one we just removed), it is complete.
            final int remainingWorkers = fWorkerStates.size();
            // SEND_COMPLETE is checked before RECEIVE_COMPLETE so that setState only ever sees
            // rising states. Removing the last worker when both counts are 0 moves the loop
            // straight to RECEIVE_COMPLETE.
            if (fNumSendComplete == remainingWorkers && fLoopState.getOrder() < LoopState.SEND_COMPLETE.getOrder()) {
                Log.LOGGER.info("LoopStateTracked incrementing loop state to SEND_COMPLETE during removeWorker");
                setState(LoopState.SEND_COMPLETE);
            }
            if (fNumReceiveComplete == remainingWorkers && fLoopState.getOrder() < LoopState.RECEIVE_COMPLETE.getOrder()) {
                Log.LOGGER.info("LoopStateTracked incrementing loop state to RECEIVE_COMPLETE during removeWorker");
                setState(LoopState.RECEIVE_COMPLETE);
            }
        }
        return success;
    }

    /**
     * Sets worker state. A worker's state may only increase, and the loop state follows once the counted
     * workers have all reached the new state.
     *
     * @param pi         identifies a worker to set.
     * @param loopstage  assigned loop state of the worker
     */
    private synchronized void setWorkerStateEnum(final ProcessInstance pi, final LoopState loopstage) {
        // Must have been initialized into some state, and only increment states.
        assert loopstage.getOrder() > getWorkerState(pi).getOrder() : "LoopState must increase";
        Log.LOGGER.fine("LoopStateTracker setting state of " + pi + " to " + loopstage);

        fWorkerStates.get(pi).setLoopStateOfWorker(loopstage);
        boolean changeLoopState = false;
        // ACQUIRED and STARTED move the loop on the first worker. The completion states move it
        // only when every tracked worker is counted. For example, with 4 workers the third
        // SEND_COMPLETE leaves the loop as is, and the fourth advances it.
        switch (loopstage) {
            case ACQUIRED:
                changeLoopState = fLoopState != loopstage;
                break;
            case STARTED:
                fNumStarted++;
                changeLoopState = fLoopState != loopstage;
                break;
            case SEND_COMPLETE:
                fNumSendComplete++;
                changeLoopState = fNumSendComplete == fWorkerStates.size();
                break;
            case RECEIVE_COMPLETE:
                fNumReceiveComplete++;
                changeLoopState = fNumReceiveComplete == fWorkerStates.size();
                break;
            case INITIALIZED:
                assert false : "Not allowed to set state to 'INITIALIZED'";
                break;
        }
        if (changeLoopState) {
            // Assigned directly, so setState's ordering assert is not applied here.
            fLoopState = loopstage;
        }
    }

    /**
     * A copy made under the lock, so callers can iterate while the tracker changes.
     */
    synchronized List<ProcessInstance> getAllWorkers()
    {
        return new ArrayList<>(fWorkerStates.keySet());
    }

    // Updates that loop has been interrupted.
    synchronized void setInterrupted()
    {
        Log.LOGGER.fine("LoopStateTracker being notified of interrupt.");
        fInterrupted = true;
    }

    // Returns true if interrupted.
    synchronized boolean isInterrupted()
    {
        return fInterrupted;
    }

    void workerAcquired(final ProcessInstance pi)
    {
        setWorkerStateEnum(pi, LoopState.ACQUIRED);
    }

    /**
     * Returns the worker with the least work outstanding, or null if no worker can take an interval.
     * @param maxNumIntervals maximum number of intervals to queue up for workers.
     * @param workerState the new loop state for the worker chosen.
     */
    private synchronized ProcessInstance getWorkerForInterval(final int maxNumIntervals, final LoopState workerState) {

        // A sorted copy; the map itself is untouched. The first eligible worker in sort order
        // wins.
        final List<WorkerState> workerStates = new ArrayList<>(fWorkerStates.values());

        Collections.sort(workerStates);

        ProcessInstance selectedWorker = null;
        for (final WorkerState wState: workerStates) {

            final LoopState loopStateOfWorker = wState.getLoopStateOfWorker();
            final int numIntervalsOutstanding = wState.getNumIntervalsOutstanding();

            // An ACQUIRED worker takes its first interval whatever the limit. A STARTED worker
            // takes one only below the limit, and a later state never does. With fMaxBacklog left
            // at 0, each worker gets only its first interval.
            final boolean isValidFirstAssignmentCandidate = loopStateOfWorker == LoopState.ACQUIRED;
            final boolean isValidSubsequentAssignmentCandidate = (loopStateOfWorker == LoopState.STARTED &&
                                                                  numIntervalsOutstanding < maxNumIntervals);

            if (isValidFirstAssignmentCandidate ||
                isValidSubsequentAssignmentCandidate) {
                selectedWorker = wState.getProcessInstance();
                // For the final interval the chosen worker moves to SEND_COMPLETE and is skipped
                // by all later calls.
                if (loopStateOfWorker != workerState) {
                    setWorkerStateEnum(selectedWorker, workerState);
                }
                wState.incrementNumIntervalsOutstanding();
                break;
            }
        }
        // Null means no worker can take an interval now.
        Log.LOGGER.fine("getWorkerForInterval(" + maxNumIntervals + ", " + workerState + ") returning: " + selectedWorker);
        return selectedWorker;
    }

    /**
     * Returns a worker for an interval that is expected to return some result.
     * @param intervalType the type of interval that will be sent to the worker
     * @return the process associated with the worker (may be null if no worker is available)
     */
    synchronized ProcessInstance getWorkerForIntervalType(final IntervalType intervalType) {

        final ProcessInstance nextProcess;

        if (intervalType == IntervalType.NORMAL) {
            nextProcess = getWorkerForInterval(fMaxBacklog, LoopState.STARTED);
        } else {
            // The final interval is not limited by the backlog.
            assert intervalType == IntervalType.FINAL;
            // Integer.MAX_VALUE lifts the backlog limit, so any STARTED worker qualifies.
            nextProcess = getWorkerForInterval(Integer.MAX_VALUE, LoopState.SEND_COMPLETE);
        }

        return nextProcess;
    }

    /**
     * Forces every worker still short of RECEIVE_COMPLETE into it. The log line is skipped when
     * interrupted, since an interrupt can leave workers unfinished. The closing assert relies on
     * the completion count reaching the worker count.
     */
    synchronized void markCompleted() {

        // Iterates over a copy of the worker set.
        for (final ProcessInstance pi: getAllWorkers()) {
            if (fWorkerStates.get(pi).getLoopStateOfWorker() != LoopState.RECEIVE_COMPLETE) {
                if (!fInterrupted) {
                    Log.LOGGER.info("LoopStateTracker.markCompleted() unexpectedly marking " + pi + " as RECEIVE_COMPLETE");
                }
                setWorkerStateEnum(pi, LoopState.RECEIVE_COMPLETE);
            }
        }
        assert fLoopState == LoopState.RECEIVE_COMPLETE;
    }

    /**
     * A ProcessInstance no longer tracked, for example after removeWorker, has no entry and raises
     * NullPointerException.
     */
    synchronized void workerFinishedInterval(final ProcessInstance pi)
    {
        final WorkerState wState = fWorkerStates.get(pi);
        final LoopState loopStateOfWorker = wState.getLoopStateOfWorker();
        final int numIntervalsOutstanding = wState.getNumIntervalsOutstanding();

        Log.LOGGER.fine("LoopStateTracker notified that " + pi + " finished an interval. Worker had " +
                          numIntervalsOutstanding + " intervals outstanding, and was in state: " + loopStateOfWorker);

        if (loopStateOfWorker == LoopState.STARTED) {
            assert numIntervalsOutstanding > 0: "Should have had outstanding intervals";
            wState.decrementNumIntervalsOutstanding();
        }
        else if (loopStateOfWorker == LoopState.SEND_COMPLETE) {
            // A SEND_COMPLETE worker finishes only when its last outstanding interval returns. For
            // example, with 2 outstanding, the first return leaves 1 and the second reaches 0,
            // giving RECEIVE_COMPLETE.
            if (wState.decrementNumIntervalsOutstanding() == 0) {
                setWorkerStateEnum(pi, LoopState.RECEIVE_COMPLETE);
            }
        }
        else {
            assert false: "Process " + pi + " in unexpected state: " + loopStateOfWorker;
        }
    }

    @Override
    public synchronized String toString()
    {
        return "LoopStateTracker{" +
               "fMaxBacklog=" + fMaxBacklog +
               ", fLoopState=" + fLoopState +
               ", fWorkerStates=" + fWorkerStates +
               ", fNumStarted=" + fNumStarted +
               ", fNumSendComplete=" + fNumSendComplete +
               ", fNumReceiveComplete=" + fNumReceiveComplete +
               ", fInterrupted=" + fInterrupted +
               '}';
    }


}
