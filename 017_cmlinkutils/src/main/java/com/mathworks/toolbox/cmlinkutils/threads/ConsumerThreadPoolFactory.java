/*
 * Builds a consumer pool for a given ExecutorService. transform creates a
 * ConsumerThreadPoolManager with the configured consumer count (five by default) and exception
 * handler, then wraps it in DisposalGatingConsumerThreadPoolDecorator. Each call yields a new pool
 * whose consumers start at once on that executor.
 */
package com.mathworks.toolbox.cmlinkutils.threads;

import com.mathworks.toolbox.cmlinkutils.threads.consumerdecorators.DisposalGatingConsumerThreadPoolDecorator;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.concurrent.ExecutorService;

import org.apache.commons.collections15.Transformer;

public class ConsumerThreadPoolFactory implements Transformer<ExecutorService, ConsumerThreadPool>
{
    public static final int DEFAULT_NUMBER_OF_CONSUMERS = 5;

    private final int fNumberOfConsumers;
    private final ExceptionHandler fExceptionHandler;

    public ConsumerThreadPoolFactory( int numberOfConsumers, ExceptionHandler exceptionHandler)
    {
        fNumberOfConsumers = numberOfConsumers;
        fExceptionHandler = exceptionHandler;
    }

    public ConsumerThreadPoolFactory( ExceptionHandler exceptionHandler)
    {
        this(DEFAULT_NUMBER_OF_CONSUMERS, exceptionHandler);
    }

    @Override
    public ConsumerThreadPool transform(ExecutorService input)
    {
        ConsumerThreadPoolManager toReturn = new ConsumerThreadPoolManager(input, fNumberOfConsumers, fExceptionHandler);
        // Callers receive the decorator, not the manager.
        return new DisposalGatingConsumerThreadPoolDecorator(toReturn);
    }
}
