/*
 * Passes both pool calls unchanged to a wrapped pool, serving as a base that subclasses can extend
 * by overriding either call.
 */
package com.mathworks.toolbox.shared.computils.threads;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

public class ConsumerThreadPoolDecorator implements ConsumerThreadPool {
    private final ConsumerThreadPool fDelegate;

    public ConsumerThreadPoolDecorator(ConsumerThreadPool delegate) {
        fDelegate = delegate;
    }

    public void addTask(ExceptionThrowingRunnable task) {
        fDelegate.addTask(task);
    }

    public void finalize(ExceptionThrowingRunnable task) {
        fDelegate.finalize(task);
    }

}
