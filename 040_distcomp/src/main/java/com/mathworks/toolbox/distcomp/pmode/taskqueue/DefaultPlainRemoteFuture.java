package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

/**
 * Easy, unoptimized implementation of a RemoteTaskFuture. Suitable for
 * implementing everything.
 */
public class DefaultPlainRemoteFuture extends AbstractRemoteFuture<EvaluationResult>
                                       implements RemotePlainFuture {

    /** The worker on which this task is being evaluated. */
    private Instance fWorker = null;
    
    /** The diary on the task that has been received to date. */
    private final RemoteFutureDiary fDiary = getRemoteFutureDiary();
    
    @SuppressWarnings( "PMD.AccessorMethodGeneration" ) // EasyFuture().internalSet()
    public DefaultPlainRemoteFuture(int maxDiaryOutput) {
        super(maxDiaryOutput);
    }
    
    // See docs in interface.
    public synchronized Instance getWorker() {
        return fWorker;
    }

    // See docs in interface.
    public synchronized String getDiary() {
        return fDiary.getDiary();
    }

    /**
     * Changes the state to RUNNING
     */
    public synchronized void startedRunning(Instance worker) {
        // Starting again while already RUNNING is a re-run. The diary is cleared so only the new
        // run's output is kept. The start time and worker are also replaced.
        final Task.State prev = setState(Task.State.RUNNING);
        if (prev == Task.State.RUNNING) {
            // Trying to re-run task
            fDiary.clear();
        }
        fWorker = worker;
    }

    // See docs in interface.
    public synchronized void appendDiary(String output) {
        assert(getState() == Task.State.RUNNING);
        fDiary.append(output);
    }

    /**
     * @return True iff this result saw the computation finish. 
     */
    public synchronized boolean setResult(EvaluationResult result) {
        // A single result always completes this future, so this always returns true.
        assert(getState() == Task.State.RUNNING);
        set(result);
        // The value is set before FINISHED, so waiters released by the latch see the result.
        setState(Task.State.FINISHED);
        return true;
    }
}
