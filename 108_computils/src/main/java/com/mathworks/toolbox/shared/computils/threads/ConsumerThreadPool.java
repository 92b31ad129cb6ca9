/*
 * Contract for a pool that runs queued tasks, plus a last task when it is finalized.
 */
package com.mathworks.toolbox.shared.computils.threads;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

public interface ConsumerThreadPool {
    void addTask(ExceptionThrowingRunnable task);

    void finalize(ExceptionThrowingRunnable task);
}
