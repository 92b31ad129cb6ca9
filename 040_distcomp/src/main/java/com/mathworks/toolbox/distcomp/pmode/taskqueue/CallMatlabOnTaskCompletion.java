/*
 * Forwards each task completion on a task queue to MATLAB by evaluating a fixed MATLAB function.
 * build creates the listener and registers it with the queue, then every completed callback
 * submits an feval request carrying this listener's queue id and the finished task's id. dispose
 * unregisters the listener from the same queue, guarded by an atomic flag so only the first call
 * does so.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.mvm.exec.DequeueMode;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.util.resourcemanagement.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Calls MATLAB logic when a task completes.
 */
public final class CallMatlabOnTaskCompletion implements
                                              TaskCompletionListener,
                                              Disposable {

    private static final String TASK_COMPLETED_FCN = "parallel.FevalQueue.futureCompleted";
    /**
     * Zero outputs are requested from the MATLAB function, so the completion call returns nothing
     * to Java.
     */
    private static final int    TASK_COMPLETED_FCN_NLHS = 0;

    private final long fQueueId;
    private final TaskQueue fTaskQueue;
    private final AtomicBoolean fDisposed = new AtomicBoolean(false);


    private CallMatlabOnTaskCompletion( long queueId, TaskQueue taskQueue ) {
        fQueueId = queueId;
        fTaskQueue = taskQueue;
    }

    /**
     * Stops listening to the task queue. Only the first call has an effect.
     */
    public void dispose() {
        // getAndSet returns the old value, so only the first caller sees false and removes the
        // listener; repeated or concurrent calls do nothing.
        if (!fDisposed.getAndSet(true)) {
            fTaskQueue.removeTaskCompletionListener(this);
        }
    }

    /**
     * Creates a listener and registers it with the given task queue.
     */
    public static CallMatlabOnTaskCompletion build( TaskQueue taskQueue,
                                                    long queueId ) {
        CallMatlabOnTaskCompletion retVal = new CallMatlabOnTaskCompletion(queueId,
                                                                           taskQueue);
        // The returned listener stays registered until dispose is called on it.
        taskQueue.addTaskCompletionListener(retVal);
        return retVal;
    }


    /////////////////////////////////////////////////////////
    //
    // Task completion handler
    //
    /////////////////////////////////////////////////////////

    public void completed( Task task ) {
        // The arguments are passed as boxed Long values in the order queue id, then task id.
        MatlabRefStore.getMVMRef().getExecutor().submit(
            new MatlabFevalRequest( TASK_COMPLETED_FCN, TASK_COMPLETED_FCN_NLHS,
                                    new Object[] { Long.valueOf(fQueueId),
                                                   Long.valueOf(task.getID()) } ),
            DequeueMode.PPE, "parallel" );
    }
}
