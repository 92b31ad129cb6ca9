package com.mathworks.toolbox.distcomp.pmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.distcomp.pmode.taskqueue.EvaluationResult;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.FevalPlainTask;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.PlainTask;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Task queue job: a task queued on the client's pool session runs on a lab, whose worker stand-in
 * hands back the task's input, and the result comes back to the task's future.
 */
class TaskQueueLoopbackTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void aQueuedTaskRunsOnALabAndItsResultComesBack() throws Exception {
        final PoolSessionLoopbackTest.Pool pool = PoolSessionLoopbackTest.open();
        try {
            final TaskQueue queue = pool.client.getTaskQueue(1);
            final DisposableObjectWrapper<FevalPlainTask> task =
                FevalPlainTask.build(7, new ByteBufferHandle[] {ByteBufferHandle.wrap("task 7".getBytes())}, 1);
            try {
                queue.submit((DisposableObjectWrapper) task);
                final EvaluationResult result = task.getResource().getRemoteFuture().get(30, TimeUnit.SECONDS);
                assertFalse(result.hasError(), String.valueOf(result.getError()));
                // The lab's engine is called with the task's buffers and its ID, and the stand-in
                // hands both back as the two outputs.
                final Object[] outputs = (Object[]) result.getResult();
                final ByteBuffer bytes = ((ByteBufferHandle[]) outputs[0])[0].get().duplicate();
                final byte[] text = new byte[bytes.remaining()];
                bytes.get(text);
                assertEquals("task 7", new String(text));
                assertEquals(7L, outputs[1]);
                assertTrue(queue.isValid());
            } finally {
                task.dispose();
            }
        } finally {
            pool.close();
        }
    }

    @Test
    void aClosedSessionGivesNoTaskQueue() throws Exception {
        final PoolSessionLoopbackTest.Pool pool = PoolSessionLoopbackTest.open();
        pool.close();
        assertThrows(SessionDestroyedException.class, () -> pool.client.getTaskQueue(1));
    }
}
