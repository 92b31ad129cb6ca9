/*
 * Builds the single-threaded executor that comparisons run on. One daemon worker takes tasks from
 * an unbounded queue in submission order. Each task passes through an interruption-handling
 * wrapper and an exception-handling wrapper. When MATLAB is available, quitting MATLAB shuts the
 * service down.
 */
package com.mathworks.toolbox.rptgenxmlcomp.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonExecutionFailureHandlerDelegate;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.InterruptionHandlingWrapperFactory;
import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;
import com.mathworks.toolbox.shared.computils.threads.executionwrappers.ExceptionHandlingWrapperFactory;
import com.mathworks.toolbox.shared.computils.threads.executionwrappers.ExecutionWrapperFactoryList;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ComparisonsExecutorFactory {
    private static final String SINGLE_THREAD_NAME = "Comparisons Single Thread";

    private ComparisonsExecutorFactory(){}

    public static WrappingExecutorService createSingleThreadedExecutorService() {
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                // The random UUID suffix keeps thread names distinct across executors, and daemon
                // status stops the worker from keeping the JVM alive.
                Thread thread = new Thread(r, SINGLE_THREAD_NAME + ": " + UUID.randomUUID().toString());
                thread.setDaemon(true);
                return thread;
            }
        };
        // With one core thread, one maximum thread and an unbounded LinkedBlockingQueue, extra
        // tasks queue rather than start threads. The zero keep-alive has no effect because core
        // threads do not time out by default.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        // With an unbounded queue, tasks are rejected only after shutdown; DiscardPolicy then
        // drops them silently instead of throwing RejectedExecutionException.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        WrappingExecutorService wrappingExecutorService = new WrappingExecutorService(executor);
        ExecutionWrapperFactoryList executionFactoryList = new ExecutionWrapperFactoryList();
        executionFactoryList.add(new InterruptionHandlingWrapperFactory(wrappingExecutorService));
        executionFactoryList.add(new ExceptionHandlingWrapperFactory(new XMLComparisonExecutionFailureHandlerDelegate()));
        wrappingExecutorService.set(executionFactoryList);
        registerForShutdownWithMatlab(wrappingExecutorService);
        return wrappingExecutorService;
    }

    private static void registerForShutdownWithMatlab(final ExecutorService executorService) {
        if (Matlab.isMatlabAvailable()) {
            Matlab.registerQuitListener(new Runnable() {
                public void run() {
                    executorService.shutdown();
                }
            });
        }
    }
}
