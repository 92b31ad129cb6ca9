package com.mathworks.toolbox.shared.computils.threads;

import com.mathworks.jmi.NativeMatlab;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

public class ThreadUtils {

    private ThreadUtils() { }

    /**
     * Keeps the frames from the first WrappingExecutorService frame onward, each indented four
     * spaces; returns an empty string if no such frame exists.
     */
    public static String generateStackTrace(final Thread thread) {
        final StackTraceElement[] stackTrace = thread.getStackTrace();
        final StringBuilder traceSb = new StringBuilder(0);
        boolean trimHead = false;
        for (final StackTraceElement element : stackTrace) {
            //skip frames until the first WrappingExecutorService frame
            if (!trimHead && element.toString().startsWith("com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService.")) {
                trimHead = true;
            }
            if (trimHead) {
                traceSb.append("    ");
                traceSb.append(element);
                traceSb.append("\n");
            }
        }
        return traceSb.toString();
    }

    /**
     * Returns the first frame past getStackTrace and getCaller whose class name doesn't end in
     * ".ProjectExceptionHandler", or null if all of them do.
     */
    public static StackTraceElement getCaller() {
        StackTraceElement result = null;
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        final int stackLength = stack.length;
        for (int index = 2; index < stackLength; index++) { //minimum index of 2 to remove getStackTrace and getCaller.
            if (!stack[index].getClassName().endsWith(".ProjectExceptionHandler")) { //found the initial caller
                result = stack[index];
                break;
            }
        }
        return result;
    }

    /**
     * @return "AWT-EventQueue-" - the prefix of the name of the EDT (Event Dispatch Thread).
     */
    public static String getEDTThreadNamePrefix() {
        // Only a prefix, since AWT adds a counter to the EDT's name.
        return "AWT-EventQueue-";
    }

    public static String getMATLABThreadName() {
        return "main";
    }


    /**
     * Executes the given task on the EDT (Event Dispatch Thread) and returns a value.
     * 
     * @param task The task to execute.
     * @return The result of the task.
     * @throws java.lang.InterruptedException if thread was interrupted before or during execution of the task
     * @throws java.util.concurrent.ExecutionException if the execution of the task threw an exception
     */
    public static <T> T callOnEDT(final Callable<T> task) throws InterruptedException, ExecutionException {
        final RunnableFuture<T> future = new FutureTask<T>(task);
        // Running inline on the EDT is required: queueing it and then waiting for it from the EDT
        // would never finish.
        if (SwingUtilities.isEventDispatchThread()) {
            future.run();
        } else {
            SwingUtilities.invokeLater(future);
        }
        return getResult(future);
    }

    /**
     * If we are NOT on the MATLAB thread, wait until the "future" has completed.
     * If we are on the MATLAB thread, then check every 250ms to see if "future" has completed.
     * In between checks, process pending MATLAB events.
     */
    private static <T> T getResult(final RunnableFuture<T> future) throws InterruptedException, ExecutionException {
        // Off the MATLAB thread, a plain blocking get is enough.
        if (!NativeMatlab.nativeIsMatlabThread()) {
            return future.get();
        }
        T result = null;
        boolean done = false;
        while (!done) {
            try {
                // A timeout only leads to another round of event processing; there is no overall
                // time limit.
                result = future.get(250, TimeUnit.MILLISECONDS);
                done = true;
            } catch (TimeoutException e) {
                try {
                    NativeMatlab.processPendingEvents();
                } catch (final Exception processEventsException) {
                    // If processing events throws, falls back to a blocking get with no more event
                    // processing; that exception is dropped.
                    result = future.get();
                    done = true;
                }
            }
        }
        return result;
    }

    /**
     * Executes the given task on the EDT (Event Dispatch Thread) and waits for it to complete.
     * 
     * @param task The task to execute.
     * @throws java.lang.InterruptedException if thread was interrupted before or during execution of the task
     * @throws java.util.concurrent.ExecutionException if the execution of the task threw an exception
     */
    public static void callOnEDT(final Runnable task) throws InterruptedException, ExecutionException {
        // Wrapped with a null result so it can share getResult with the Callable version.
        final RunnableFuture<?> future = new FutureTask<Object>(task, null);
        if (SwingUtilities.isEventDispatchThread()) {
            future.run();
        } else {
            SwingUtilities.invokeLater(future);
        }
        getResult(future);
    }
}
