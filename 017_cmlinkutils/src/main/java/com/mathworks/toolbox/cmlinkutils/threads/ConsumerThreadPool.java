/*
 * Contract for queueing tasks to consumer threads and stopping them with a final task.
 */
package com.mathworks.toolbox.cmlinkutils.threads;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

public interface ConsumerThreadPool
{
    void addTask(ExceptionThrowingRunnable task);

    void stop(ExceptionThrowingRunnable finalTask);
}
