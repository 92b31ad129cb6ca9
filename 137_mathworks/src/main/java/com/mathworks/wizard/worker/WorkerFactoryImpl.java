/*
 * Builds Swing background workers that run a given task and report to a listener, giving each the
 * single injected exception handler.
 */
package com.mathworks.wizard.worker;

import com.google.inject.Inject;
import com.mathworks.install_task.ExceptionHandler;

import java.util.concurrent.Callable;

public final class WorkerFactoryImpl implements WorkerFactory {

    private final ExceptionHandler exceptionHandler;

    @Inject
    public WorkerFactoryImpl(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public <T> Worker<T> createWorker(Callable<T> callable, WorkerListener<T> listener) {
        // Each call yields a new worker that has not been started.
        return new WorkerImpl<>(callable, listener, exceptionHandler);
    }

}
