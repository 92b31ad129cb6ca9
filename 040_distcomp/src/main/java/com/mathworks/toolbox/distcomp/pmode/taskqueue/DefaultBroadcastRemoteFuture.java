package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of a RemoteBroadcastFuture based on an EasyFuture.
 */
public class DefaultBroadcastRemoteFuture extends AbstractRemoteFuture<Map<Instance,EvaluationResult>>
                                  implements RemoteBroadcastFuture {
    
    /**
     * Instances on which this task has been/is being executed. Not fully
     * populated until state is RUNNING.
     */
    private final List<Instance> fWorkers = new ArrayList<Instance>();
    
    /** Diaries for this task. Not fully populated until state is RUNNING. */
    private final Map<Instance, AbstractRemoteFuture.RemoteFutureDiary> fDiaries =
                                new HashMap<Instance, AbstractRemoteFuture.RemoteFutureDiary>();
    
    /** Results that have already been received. */
    private final Map<Instance,EvaluationResult> fResults =
                                new HashMap<Instance,EvaluationResult>();
    
    /**
     * Creates a <code>DefaultBroadcastRemoteFuture</code>.
     *
     * @param maxDiaryOutput
     *            The maximum length of the diary in characters.
     */    
    public DefaultBroadcastRemoteFuture(int maxDiaryOutput) {
        super(maxDiaryOutput);
    }

    public synchronized Collection<Instance> getWorkers() {
        // A copy is returned so callers can iterate without holding this object's lock.
        return new ArrayList<Instance>(fWorkers);
    }

    public synchronized String getDiary(Instance worker) {
        // An unknown worker, or a task not yet started, gives an empty string rather than an
        // exception.
        if (fDiaries.containsKey(worker)) {
            return fDiaries.get(worker).getDiary();
        } else {
            return "";
        }
    }

    /**
     * Changes the state to RUNNING
     */
    public synchronized void startedRunning(List<Instance> workers) {
        // setQueued must precede this call. Each listed worker gets a new, empty diary.
        assert(getState() == Task.State.QUEUED) : "Task should be queued before running";
        fWorkers.addAll(workers);
        for (Instance worker : workers) {
            fDiaries.put(worker, getRemoteFutureDiary());
        }
        // RUNNING is set only after workers and diaries are registered. RUNNING therefore implies
        // both are populated.
        setState(Task.State.RUNNING);
    }

    public synchronized void appendDiary(String output, Instance worker) {
        assert(getState() == Task.State.RUNNING) : "Cannot append diary until task is running";
        assert(fDiaries.containsKey(worker));
        fDiaries.get(worker).append(output);
    }
    
    /**
     * @return True iff this result saw the computation finished. No more
     *         results should be added after this point.
     */
    public synchronized boolean setResult(EvaluationResult result,
                                          Instance worker) {
        assert(getState() == Task.State.RUNNING) : "Cannot set result until task is running";
        
        /* Check if we already have a result. */
        final EvaluationResult prev = fResults.put(worker, result);
        assert (prev == null) : "Unexpectedly already had result.";
        
        // Completion is by count. For example, with 4 workers the fourth distinct result finishes
        // the task and the first three return false.
        if (fResults.size() == fWorkers.size()) {
            /* We have all the results, we can now resolve this computation. */
            set(fResults);
            // The result is set before FINISHED, so waiters released by the latch find it already
            // stored.
            setState(Task.State.FINISHED);
            final Collection<Instance> computedOn = fResults.keySet();
            assert(computedOn.containsAll(fWorkers) && fWorkers.containsAll(computedOn));
            return true;
        } else {
            return false;
        }
    }
}
