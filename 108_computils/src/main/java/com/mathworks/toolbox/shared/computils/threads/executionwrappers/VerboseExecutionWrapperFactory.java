/*
 * Logs each wrapped task to standard output when it starts and when it finishes, showing the
 * submitting thread, the running thread and the elapsed time in nanoseconds. The submitting
 * thread's stack trace is captured at wrap time and embedded in the start line as a hyperlink
 * whose command prints it. install hands a new instance of this factory to the executor's set
 * method.
 */
package com.mathworks.toolbox.shared.computils.threads.executionwrappers;

import com.mathworks.toolbox.shared.computils.threads.ExecutionWrapperFactory;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;

import java.util.concurrent.Callable;

/**
 * Prints to the command window as runnables / callables are run
 */

public class VerboseExecutionWrapperFactory implements ExecutionWrapperFactory {

    @Override
    public Runnable wrap(final Runnable runnable, final Thread submittingThread) {
        final String stackTrace = ThreadUtils.generateStackTrace(submittingThread);
        
        return new Runnable() {
            public void run() {
                long startTime = System.nanoTime();               
                System.out.println("Starting " + runnable + " : " + 
                        generateThreadTransitionString(submittingThread, Thread.currentThread(), stackTrace));  
                
                // There is no finally here, so the finishing line is printed only when run returns
                // normally.
                runnable.run(); 
                
                String elapsedTime = getFormattedElapsedTimeSince(startTime);
                
                System.out.println("Finishing " + runnable + " : elapsed time " +  elapsedTime + " ns");              
            }
        }; 
    }

    @Override
    public <T> Callable<T> wrap(final Callable<T> callable, final Thread submittingThread) {
        final String stackTrace = ThreadUtils.generateStackTrace(submittingThread);
        
        return new Callable<T>() {
            public T call() throws Exception {
                long startTime = System.nanoTime();               
                System.out.println("Starting " + callable + ": " + 
                        generateThreadTransitionString(submittingThread, Thread.currentThread(), stackTrace));  
                
                // The finally block prints the finishing line even when the callable throws, and
                // the exception still propagates.
                try { 
                    return callable.call(); 
                }
                finally {
                    String elapsedTime = getFormattedElapsedTimeSince(startTime);                  
                    System.out.println("Finishing " + callable + " : elapsed time " +  elapsedTime + " ns");              
                }
            }
        }; 
    }
    
    private static String getFormattedElapsedTimeSince(long startTime) {
        // The ',' flag groups digits and the ' ' flag adds a leading space for positive values, so
        // 1234567 ns becomes ' 1,234,567' in an English locale.
        return String.format("%, d", (System.nanoTime() - startTime));
    }
    
    public static void install(WrappingExecutorService executor) { 
        executor.set(new VerboseExecutionWrapperFactory());
    }
    
    private static String generateThreadTransitionString(Thread submittingThread, Thread exeuctingThread, String stackTrace) {
        // The doubled backslash leaves a literal \n in the command, so fprintf rather than Java
        // turns it into a newline before the trace.
        return String.format("<a href=\"matlab:fprintf('\\n%s')\">%s</a> -> %s", stackTrace, submittingThread, exeuctingThread);
    } 
}
