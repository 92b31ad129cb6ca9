package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/** A worker's task dispatcher runs queued evaluations one at a time and tidies them up at shutdown. */
class TaskDispatcherImplTest {

    /** A stand-in whose calls all return the type's default value. */
    private static <T> T quiet(final Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> defaultValue(method.getReturnType())));
    }

    private static Object defaultValue(final Class<?> type) {
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }

    /** An asynchronous request whose evaluation never finishes, and which counts its dispose. */
    private static AsynchronousEvaluationRequest request(final long taskID, final CountDownLatch disposed) {
        return (AsynchronousEvaluationRequest) Proxy.newProxyInstance(
            AsynchronousEvaluationRequest.class.getClassLoader(), new Class<?>[] {AsynchronousEvaluationRequest.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getTaskID":
                    case "getSequenceNumber":
                        return taskID;
                    case "evaluate":
                        return new CompletableFuture<Object>();
                    case "buildResult":
                        return quiet(EvaluationResult.class);
                    case "dispose":
                        disposed.countDown();
                        return null;
                    default:
                        return defaultValue(method.getReturnType());
                }
            });
    }

    @Test
    void shutdownDisposesAnEvaluationStillQueuedBehindARunningOne() throws Exception {
        final TaskDispatcherImpl dispatcher = new TaskDispatcherImpl(null, quiet(CommunicationGroup.class));
        final CountDownLatch queuedDisposed = new CountDownLatch(1);

        dispatcher.dispatch(request(1, new CountDownLatch(1)), null);
        dispatcher.dispatch(request(2, queuedDisposed), null);
        dispatcher.shutdown();

        assertTrue(queuedDisposed.await(10, TimeUnit.SECONDS), "the queued request was never disposed");
    }

    @Test
    void aTaskFinishingRightAfterTheCheckIsStillReported() {
        final TaskCompletionWaiter waiter = TaskCompletionWaiter.build(quiet(TaskQueue.class));
        final AtomicBoolean checked = new AtomicBoolean();
        final PlainTask[] task = new PlainTask[1];
        task[0] = (PlainTask) Proxy.newProxyInstance(PlainTask.class.getClassLoader(), new Class<?>[] {PlainTask.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getID":
                        return 7L;
                    case "getReadFlag":
                        return new AtomicBoolean();
                    case "getState":
                        // Pending when checked, and the queue reports it finished at once.
                        if (!checked.getAndSet(true)) {
                            waiter.completed(task[0]);
                            return Task.State.PENDING;
                        }
                        return Task.State.FINISHED;
                    default:
                        return defaultValue(method.getReturnType());
                }
            });
        final TaskFetchNextHelper helper = TaskFetchNextHelper.build(waiter, new DisposableObjectWrapper<PlainTask>(task[0]));
        assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> helper.awaitNextCompletion(60_000)));
    }
}
