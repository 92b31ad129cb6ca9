/*
 * Forwards every addTask and stop call unchanged to the wrapped ConsumerThreadPool, so subclasses
 * can override only the calls whose behaviour they alter and reach the delegate through super.
 */
package com.mathworks.toolbox.cmlinkutils.threads.consumerdecorators;

import com.mathworks.toolbox.cmlinkutils.threads.ConsumerThreadPool;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

public class ConsumerThreadPoolDecorator implements ConsumerThreadPool{

    private final ConsumerThreadPool fDelegate;

    public ConsumerThreadPoolDecorator(ConsumerThreadPool delegate) {
        fDelegate = delegate;
    }

    @Override
    public void addTask(ExceptionThrowingRunnable task) {
        fDelegate.addTask(task);
    }

    @Override
    public void stop(ExceptionThrowingRunnable onStopped) {
        fDelegate.stop(onStopped);
    }

}
