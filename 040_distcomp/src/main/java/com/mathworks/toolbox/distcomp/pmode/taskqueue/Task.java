/*
 * Defines a disposable unit of queued work with an ID, a lifecycle state, timestamps,
 * cancellation, waiting, and access to its evaluation request and remote future.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.Disposable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public interface Task extends Disposable {
    /**
     * Both sentinels are -1.
     */
    public static final long INVALID_TASK_ID = -1;
    public static final long INVALID_TIME = -1;

    /**
     * The states run in order from pending to queued, running and finished.
     */
    public enum State {
        PENDING("pending", 0), //$NON-NLS-1$
        QUEUED("queued", 1), //$NON-NLS-1$
        RUNNING("running", 2), //$NON-NLS-1$
        FINISHED("finished", 3); //$NON-NLS-1$

        private final String fName;

        State(final String name, final int value) {
            fName = name;
        }

        /**
         * toString gives the lowercase name, for example "running", not the constant name RUNNING.
         */
        @Override
        public String toString() {
            return fName;
        }
    }

    public long getID();

    public State getState();

    public long getCreateTime();

    public long getStartTime();

    public long getFinishTime();

    public void cancel(final Exception exception);

    public boolean isCancelled();

    public boolean await(final long timeout, final TimeUnit units) throws InterruptedException;

    public EvaluationRequest getEvaluationRequest() throws CancellationException;

    public RemoteTaskFuture getRemoteFuture();
    
}
