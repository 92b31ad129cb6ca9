package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
}
