/*
 * Decorates tasks so that any Exception they throw goes to an ExecutionFailureHandler, along with
 * a stack trace of the submitting thread, instead of escaping the task. The trace is built when
 * wrap is called, so it shows where the task was handed over rather than where it later runs.
 */
package com.mathworks.toolbox.shared.computils.threads.executionwrappers;

import com.mathworks.toolbox.shared.computils.exceptions.ExecutionFailureHandler;
import com.mathworks.toolbox.shared.computils.threads.ExecutionWrapperFactory;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;

import java.util.concurrent.Callable;

/**
 * Wraps Runnables with a Runnable which traps exceptions and reports them using 
 * the given ExecutionFailureHandler
 */  
public class ExceptionHandlingWrapperFactory implements ExecutionWrapperFactory {

    /**
     * Receives every trapped exception, and is called on whichever thread runs the wrapped task.
     */
    private final ExecutionFailureHandler fExecutionFailureHandler;
    
    public ExceptionHandlingWrapperFactory(ExecutionFailureHandler reporter) {
        fExecutionFailureHandler = reporter;
    } 
    
    @Override
    public Runnable wrap(final Runnable runnable, Thread submittingThread) {
        final String stackTrace = ThreadUtils.generateStackTrace(submittingThread);
        
        return new Runnable() {
            public void run() {
                try { 
                    runnable.run(); 
                }
                catch (Exception e) {     
                    fExecutionFailureHandler.handle(e, stackTrace); 
                }
            }
        }; 
    }

    @Override
    public <T> Callable<T> wrap(final Callable<T> callable, Thread submittingThread) {
        final String stackTrace = ThreadUtils.generateStackTrace(submittingThread);
        
        return new Callable<T>() {
            public T call() throws Exception {
                // Stays null when the callable throws, so a failed call returns null to its caller
                // instead of rethrowing.
                T r = null;
                try {
                    r = callable.call();
                }
                catch (Exception e) {
                    fExecutionFailureHandler.handle(e, stackTrace); 
                }
                return r;
            }
        };
    }

}
