package com.mathworks.toolbox.distcomp.mjs.core.worker.remote;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.SerializableResult;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

/**
 * A {@link RemoteWorkerTaskFuture} whose behaviour must be assigned after construction. Calls to
 * {@link #cancel()} and {@link #waitForCompletion()} block until it has been assigned.
 */
public class AssignableRemoteWorkerTaskFuture implements RemoteWorkerTaskFuture {

    /**
     * The latch is the only hand-off point: assign() writes both volatile fields before counting
     * down, so any thread past await() sees both set. A count of one allows a single assignment; a
     * second assign() only trips the assertion.
     */
    private final CountDownLatch fAssignedLatch = new CountDownLatch(1);
    private final Consumer<SerializableResult> fResultConsumer;
    private volatile Runnable fOnCancel;
    private volatile WaitForCompletionRunnable fOnWaitForCompletion;

    AssignableRemoteWorkerTaskFuture(final Consumer<SerializableResult> resultConsumer) {
        fResultConsumer = resultConsumer;
    }

    /**
     * Assigns the {@link Runnable} to execute in {@link #cancel()} and {@link
     * #waitForCompletion()}.
     *
     * @param onCancel specifies what to do in {@link #cancel()}
     * @param onWaitForCompletion specifies what to do in {@link #waitForCompletion()}
     */
    public void assign(final Runnable onCancel, final WaitForCompletionRunnable onWaitForCompletion) {
        assert fAssignedLatch.getCount() != 0 : "A RemoteWorkerTaskFuture can only be assigned once!";
        fOnCancel = onCancel;
        fOnWaitForCompletion = onWaitForCompletion;
        fAssignedLatch.countDown();
    }

    /**
     * Disables this future prematurely. This will cause a call to {@link #waitForCompletion()} to
     * throw an {@link ExecutionException} wrapping an {@link Exception} with the given message.
     * @param message error message for the {@link ExecutionException}
     */
    public void assignExceptionally(String message) {
        assign(
            () -> {},
            () -> {
                // ExecutionException takes its message from the cause's toString(), so for message
                // "boom", getMessage() gives "java.lang.Exception: boom".
                throw new ExecutionException(new Exception(message));
            });
    }

    /**
     * Passes the given result to the result consumer of this future.
     * @param result the result of the task
     */
    public void setResult(SerializableResult result) {
        fResultConsumer.accept(result);
    }

    @Override
    public void cancel() {
        try {
            // Blocks until assign() has run. If interrupted, the cancel action is skipped and the
            // interrupt flag is restored, because cancel() cannot throw.
            fAssignedLatch.await();
            fOnCancel.run();
        } catch (InterruptedException e) {
            Logger.log(DistcompLevel.ONE, this, "Interrupted while waiting for future to be assigned", e);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void waitForCompletion() throws InterruptedException, ExecutionException {
        // Unlike cancel(), an interrupt while waiting for assignment is passed to the caller.
        fAssignedLatch.await();
        fOnWaitForCompletion.run();
    }

    /**
     * Similar to {@link Runnable} except {@link #run()} can throw {@link InterruptedException} and
     * {@link ExecutionException}.
     */
    public interface WaitForCompletionRunnable {
        /**
         * @throws InterruptedException if interrupted while waiting
         * @throws ExecutionException if the task being waited on completed abnormally
         */
        void run() throws InterruptedException, ExecutionException;
    }
}
