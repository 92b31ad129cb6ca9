/*
 * Wraps a ConsumerThreadPool so that once stop has been called, later addTask calls are dropped
 * without error and later stop calls are ignored; one atomic flag, read by both methods, records
 * that stop has happened.
 */
package com.mathworks.toolbox.cmlinkutils.threads.consumerdecorators;

import com.mathworks.toolbox.cmlinkutils.threads.ConsumerThreadPool;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * An extension of {@link ConsumerThreadPool} which forbids
 * the addition of tasks upon invocation of {@link #stop(ExceptionThrowingRunnable)}.
 *
 */
public class DisposalGatingConsumerThreadPoolDecorator extends ConsumerThreadPoolDecorator {

    private final AtomicBoolean fDisposed = new AtomicBoolean(false);

    public DisposalGatingConsumerThreadPoolDecorator(ConsumerThreadPool delegate){
        super(delegate);
    }

    @Override
    public void addTask(ExceptionThrowingRunnable task) {
        if(!fDisposed.get()){
            super.addTask(task);
        }
    }

    @Override
    public void stop(ExceptionThrowingRunnable onStopped) {
        // getAndSet lets only the first stop caller forward the stop and its callback, even when
        // callers race; every later caller returns and its onStopped is never passed on.
        if(!fDisposed.getAndSet(true)){
            super.stop(onStopped);
        }
    }

}
