/*
 * Holds one shared WrappingExecutorService, created once when the class loads and given the
 * "Project Thread" prefix. isThreadInExecutor matches that prefix against a thread's name, so any
 * thread whose name starts with it counts. When MATLAB is available, a quit listener shuts the
 * executor down.
 */
package com.mathworks.toolbox.slproject.project.util.threads;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;

public final class ProjectExecutor
{
    private ProjectExecutor()
    {
    }

    private static final String EXECUTOR_THREAD_NAME_PREFIX = "Project Thread";

    private static final WrappingExecutorService EXECUTOR = createExecutor();

    private static WrappingExecutorService createExecutor()
    {
        final WrappingExecutorService executorService = new WrappingExecutorService(EXECUTOR_THREAD_NAME_PREFIX);
        // Without MATLAB no quit listener is registered, so this class never shuts the executor
        // down.
        if (Matlab.isMatlabAvailable()) {
            Matlab.registerQuitListener(new Runnable()
            {
                public void run()
                {
                    executorService.shutdown();
                }
            });
        }
        return executorService;
    }

    public static WrappingExecutorService getInstance()
    {
        return EXECUTOR;
    }

    public static boolean isThreadInExecutor(final Thread thread)
    {
        return thread.getName().startsWith(EXECUTOR_THREAD_NAME_PREFIX);
    }
}
