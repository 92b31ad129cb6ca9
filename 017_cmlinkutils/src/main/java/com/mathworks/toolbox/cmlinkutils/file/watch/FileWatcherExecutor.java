/*
 * Holds one process-wide WrappingExecutorService, created once when the class is loaded. When
 * MATLAB is available, a quit listener shuts the executor down when MATLAB quits.
 */
package com.mathworks.toolbox.cmlinkutils.file.watch;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;

public class FileWatcherExecutor {
    private FileWatcherExecutor() {
    }

    private static final WrappingExecutorService EXECUTOR;

    static {
        EXECUTOR = createExecutor();
    }

    private static WrappingExecutorService createExecutor() {
        final WrappingExecutorService executorService = new WrappingExecutorService(EXECUTOR_THREAD_NAME_PREFIX);
        if (Matlab.isMatlabAvailable()) {
            Matlab.registerQuitListener(new Runnable() {
                @Override
                public void run() {
                    executorService.shutdown();
                }
            });
        }
        return executorService;
    }

    /**
     * This field is declared below the static block that uses it. Because it is a compile-time
     * constant String, its value is inlined and is already set when createExecutor runs.
     */
    private static final String EXECUTOR_THREAD_NAME_PREFIX = "FileWatcherExecutor";

    public static WrappingExecutorService getInstance() {
        return EXECUTOR;
    }

}
