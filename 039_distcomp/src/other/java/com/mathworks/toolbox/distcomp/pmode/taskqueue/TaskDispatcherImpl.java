/*
 * Receives task-queue request messages, runs each evaluation on a single worker thread, and sends
 * the result or error back to the requesting instance through the communication group. The
 * synchronized dispatch wraps each synchronous or asynchronous request in a FutureTask, registers
 * it in fTaskIdFutures under its task ID, and hands it to the executor. A cancellation request
 * removes that ID and cancels the future with interruption. Each evaluation removes its own ID in
 * a finally block, so an ID stays in the map only while its task is queued or running.
 * Asynchronous evaluations also poll their underlying future and forward captured output as diary
 * messages while they wait.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import static com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel.ONE;
import static com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel.THREE;
import static com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel.TWO;

import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

public final class TaskDispatcherImpl implements TaskDispatcher {
    private static final String CLASS = TaskDispatcherImpl.class.getSimpleName();

    private final SessionService fSession;
    private final CommunicationGroup fCommGroup;
    /**
     * A single thread runs tasks one at a time in arrival order, so a queued task waits until the
     * previous one returns.
     */
    private final ExecutorService fExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(CLASS + " fExecutor-", Log.LOGGER));
    /**
     * Both the dispatching thread and the worker thread write this map, so it must be concurrent.
     * A second request with the same task ID replaces the earlier entry.
     */
    private final Map<Long, Future<Object>> fTaskIdFutures = new ConcurrentHashMap<Long, Future<Object>>();

    public TaskDispatcherImpl(SessionService session, CommunicationGroup commGroup) {
        fSession = session;
        fCommGroup = commGroup;
    }

    public void shutdown() {
        assert !fExecutor.isShutdown();
        // shutdownNow interrupts the running evaluation and returns queued tasks without running
        // them.
        fExecutor.shutdownNow();
    }

    /**
     * Runs a blocking evaluation on the worker thread and sends back either its return value or
     * any Throwable it raises, tagged with the request's sequence number.
     */
    private final class SynchronousEvaluation implements Callable<Object> {
        private final SynchronousEvaluationRequest fRequest;
        private final long fSequence;
        private final Instance fSrcID;

        private SynchronousEvaluation(SynchronousEvaluationRequest request, long sequence, Instance srcID) {
            fRequest = request;
            fSequence = sequence;
            fSrcID = srcID;
        }

        public Object call() {
            final long taskID = fRequest.getTaskID();

            Log.LOGGER.log(THREE, CLASS + "$SynchronousEvaluation.call() starting synchronous task ID: " + taskID);
            try {
                final StringWriter out = new StringWriter(0);
                final StringWriter err = new StringWriter(0);
                final Object result = fRequest.evaluate(fSession, out, err);
                returnResult(fRequest, result, fSequence, fSrcID);
            } catch (final Throwable e) {
                Log.LOGGER.log(TWO, CLASS + "$SynchronousEvaluation.call() caught exception during synchronous evaluation of " + taskID, e);
                returnProblem(fRequest, e, fSequence, fSrcID);
            } finally {
                // Removal in finally happens whatever the outcome, so a later cancellation for
                // this ID finds nothing and only logs.
                fTaskIdFutures.remove(taskID);
            }
            Log.LOGGER.log(THREE, CLASS + "$SynchronousEvaluation.call() completed synchronous task ID: " + taskID);
            return null;
        }
    }

    /**
     * Serves as both the output and the error stream of an asynchronous evaluation. The evaluation
     * writes from its own thread while getWhileDraining drains from the worker thread, so every
     * buffer access holds the Writer's lock.
     */
    private static final class DrainableWriter extends Writer {
        private final StringWriter fWriter = new StringWriter();

        @Override
        public void write(@NotNull char[] cbuf, int off, int len) throws IOException {
            synchronized (lock) {
                fWriter.write(cbuf, off, len);
            }
        }

        @Override
        public void flush() throws IOException {
            synchronized (lock) {
                fWriter.flush();
            }
        }

        @Override
        public void close() throws IOException {
            // Closing a StringWriter has no effect, so text written before close can still be
            // drained.
            fWriter.close();
        }

        /**
         * Reads and clears the buffer under one lock, so nothing written between the read and the
         * clear is lost or sent twice. For example, writes "a" then "b" followed by a drain return
         * "ab", and an immediate second drain returns an empty string.
         */
        private String drain() {
            synchronized (lock) {
                final String string = fWriter.toString();
                final StringBuffer buffer = fWriter.getBuffer();
                buffer.delete(0, buffer.length());
                return string;
            }
        }
    }

    /**
     * Starts an evaluation that returns its own Future. It then waits on that future on the worker
     * thread, streaming output to the sender until a result or failure arrives.
     */
    private final class AsynchronousEvaluation implements Callable<Object> {
        private final long fSequence;
        private final long fTaskID;
        private final Instance fSrcID;

        private final AsynchronousEvaluationRequest fRequest;

        private AsynchronousEvaluation(AsynchronousEvaluationRequest request, long sequence, Instance srcID) {
            fRequest = request;
            fSequence = sequence;
            fTaskID = request.getTaskID();
            fSrcID = srcID;
        }

        /**
         * Polls the future in 100 ms slices. After every slice, whether it ended in a result, a
         * timeout or a spurious interrupt, any new output is sent as a TaskDiaryMessage. Output
         * therefore arrives in chunks roughly 100 ms apart, and the drain after the final get also
         * sends text written just before completion. An ExecutionException from get propagates to
         * call.
         */
        private Object getWhileDraining(long taskID, Future<Object> future, DrainableWriter writer) throws ExecutionException, InterruptedException {
            Object result = null;
            boolean gotResult = false;
            while (!gotResult) {
                try {
                    result = future.get(100, TimeUnit.MILLISECONDS);
                    gotResult = true;
                } catch (TimeoutException ignored) {
                } catch (InterruptedException interrupted) {
                    // While this task is still registered, the interrupt did not come from
                    // cancelling it, so keep waiting instead of propagating the interrupt.
                    if (!fTaskIdFutures.containsKey(taskID)) {
                        // handleCancellationRequest removes the ID before calling cancel(true), so
                        // a missing ID means this task was really cancelled.
                        throw interrupted;
                    } else {
                        Log.LOGGER.info("TaskDispatcherImpl/getWhileDraining detected spurious cancellation.");
                    }
                }

                final String output = writer.drain();
                if (!output.isEmpty()) {
                    fCommGroup.returnTo(fSrcID, new TaskDiaryMessage(fSequence, fTaskID, output));
                }
            }
            return result;
        }

        public Object call() {
            long taskID = fRequest.getTaskID();

            Log.LOGGER.log(THREE, CLASS + "$AsynchronousEvaluation.call() for task ID: " + taskID);
            Future<Object> underlyingFuture = null;
            try {
                try (DrainableWriter writer = new DrainableWriter()) {
                    // The same writer is passed as both streams, so output and error text
                    // interleave in one diary stream.
                    underlyingFuture = fRequest.evaluate(fSession, writer, writer);
                    final Object result = getWhileDraining(taskID, underlyingFuture, writer);
                    returnResult(fRequest, result, fSequence, fSrcID);
                }
            } catch (InterruptedException interrupted) {
                Log.LOGGER.log(TWO, CLASS + "$AsynchronousEvaluation.call() interrupted during task ID: " + taskID, interrupted);
                if (underlyingFuture != null) {
                    Log.LOGGER.log(TWO, CLASS + "$AsynchronousEvaluation.call() cancelling underlyingFuture: " + underlyingFuture);
                    underlyingFuture.cancel(true);
                }
                returnProblem(fRequest, interrupted, fSequence, fSrcID);
            } catch (ExecutionException e) {
                Log.LOGGER.log(TWO, CLASS + "$AsynchronousEvaluation.call() caught exception during asynchronous evaluation of " + taskID, e);
                // The cause is unwrapped so the sender sees the evaluation's own error rather than
                // the executor's wrapper.
                returnProblem(fRequest, e.getCause(), fSequence, fSrcID);
            } catch (Throwable t) {
                Log.LOGGER.log(TWO, CLASS + "$AsynchronousEvaluation.call() caught exception during asynchronous evaluation of " + taskID, t);
                returnProblem(fRequest, t, fSequence, fSrcID);
            } finally {
                fTaskIdFutures.remove(fTaskID);
            }
            Log.LOGGER.log(THREE, CLASS + "$AsynchronousEvaluation.call() completed asynchronous task ID: " + taskID);
            return null;
        }
    }

    /**
     * Both reply builders tag the message with the sequence number and task ID so the sender can
     * match it to its request. returnResult passes a null problem, and returnProblem passes a null
     * result.
     */
    private void returnResult(EvaluationRequest request, Object result, long sequence, Instance dest) {
        final long taskID = request.getTaskID();
        Log.LOGGER.log(THREE, CLASS + ".returnResult returning:" + taskID);
        fCommGroup.returnTo(dest, request.buildResult(sequence, taskID, result, null));
    }

    private void returnProblem(EvaluationRequest request, Throwable problem, long sequence, Instance dest) {
        final long taskID = request.getTaskID();
        Log.LOGGER.log(THREE, CLASS + ".returnProblem returning:" + taskID);
        fCommGroup.returnTo(dest, request.buildResult(sequence, taskID, null, problem));
    }

    private void handleSynchronousEvaluationRequest(long sequence, SynchronousEvaluationRequest request, Instance srcID) {
        long taskID = request.getTaskID();
        Log.LOGGER.log(THREE, CLASS + " Incoming synchronous evaluation request " + taskID);
        // Wrapping the task in a FutureTask lets a cancellation interrupt it while it runs. If it
        // is cancelled while still queued, it never runs and no reply is sent.
        FutureTask<Object> future = new FutureTask<Object>(new SynchronousEvaluation(request, sequence, srcID));
        // dispatch is synchronized, so a cancellation for this ID cannot run between put and
        // execute.
        fTaskIdFutures.put(taskID, future);
        fExecutor.execute(future);
    }

    private void handleAsynchronousEvaluationRequest(long sequence, AsynchronousEvaluationRequest request, Instance srcID) {
        long taskID = request.getTaskID();
        Log.LOGGER.log(THREE, CLASS + " Incoming asynchronous evaluation request " + taskID);
        FutureTask<Object> future = new FutureTask<Object>(new AsynchronousEvaluation(request, sequence, srcID));
        fTaskIdFutures.put(taskID, future);
        fExecutor.execute(future);
    }

    /**
     * Removing the entry before cancelling is what lets getWhileDraining tell a real cancellation
     * from a spurious interrupt. A task that has already finished is no longer in the map, so
     * nothing is cancelled.
     */
    private void handleCancellationRequest(CancellationRequest request) {
        long taskID = request.getTaskID();
        Log.LOGGER.log(THREE, CLASS + ".handleCancellationRequest for ID: " + taskID);
        Future<Object> future = fTaskIdFutures.remove(request.getTaskID());

        if (future != null) {
            Log.LOGGER.log(THREE, CLASS + " cancelling future for " + taskID + ", future: " + future);
            boolean cancelledSuccessfully = future.cancel(true);
            Log.LOGGER.log(THREE, CLASS + " cancel result was: " + cancelledSuccessfully);
        } else {
            Log.LOGGER.log(THREE, CLASS + " no future to cancel for: " + taskID);
        }
    }

    public Class<TaskQueueRequestMessage> getRootMessageClass() {
        return TaskQueueRequestMessage.class;
    }

    @Override
    public synchronized void dispatch(TaskQueueRequestMessage message, Instance srcID) {
        if (message instanceof SynchronousEvaluationRequest) {
            handleSynchronousEvaluationRequest(message.getSequenceNumber(), (SynchronousEvaluationRequest) message, srcID);
        } else if (message instanceof AsynchronousEvaluationRequest) {
            handleAsynchronousEvaluationRequest(message.getSequenceNumber(), (AsynchronousEvaluationRequest) message, srcID);
        } else if (message instanceof CancellationRequest) {
            handleCancellationRequest((CancellationRequest) message);
        } else {
            Log.LOGGER.log(ONE, CLASS + ".dispatch() on unknown message type: " + message.getClass());
            assert false;
        }
    }
}
