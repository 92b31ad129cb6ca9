/*
 * Builds a new ConsumerThreadPoolManager for each executor it is given, using a consumer count and
 * an exception handler fixed at construction. Because it is a Transformer, code that holds only an
 * executor, such as ProgressBroadcastingSearch, can create its own pool from it.
 */
package com.mathworks.toolbox.shared.computils.searching;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.threads.ConsumerThreadPool;
import com.mathworks.toolbox.shared.computils.threads.ConsumerThreadPoolManager;

import java.util.concurrent.ExecutorService;

import org.apache.commons.collections15.Transformer;

/**
 * A factory class for producing new consumer thread pools.
 *
 */
public class ConsumerThreadPoolFactory implements Transformer<ExecutorService, ConsumerThreadPool> {

    /**
     * The consumer count used by the one-argument constructor.
     */
    private static final int DEFAULT_NUMBER_OF_CONSUMERS = 5;

    private final int fNumberOfConsumers;
    private final ExceptionHandler fExceptionHandler;

    public ConsumerThreadPoolFactory(int numberOfConsumers, ExceptionHandler exceptionHandler) {
        fNumberOfConsumers = numberOfConsumers;
        fExceptionHandler = exceptionHandler;
    }

    public ConsumerThreadPoolFactory(ExceptionHandler exceptionHandler) {
        this(DEFAULT_NUMBER_OF_CONSUMERS, exceptionHandler);
    }

    @Override
    public ConsumerThreadPool transform(ExecutorService resultCallbackExecutor) {
        // Each call returns a new pool; the given executor goes in as the manager's first
        // argument, alongside the stored count and handler.
        return new ConsumerThreadPoolManager(resultCallbackExecutor, fNumberOfConsumers, fExceptionHandler);
    }
}
