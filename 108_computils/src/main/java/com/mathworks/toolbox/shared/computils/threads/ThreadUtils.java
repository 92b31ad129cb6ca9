/*
 * Static helpers for reading call stacks, giving the names of well-known threads, and running work
 * on the Swing event dispatch thread.
 */
package com.mathworks.toolbox.shared.computils.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import javax.swing.SwingUtilities;

public class ThreadUtils {

    private ThreadUtils() {}

    public static String generateStackTrace(final Thread thread) {
        StackTraceElement[] stackTrace = thread.getStackTrace();

        // in becomes 1 at the first frame whose text starts with the outer WrappingExecutorService
        // class name plus a dot. That matches its execute or submit frames but not inner-class
        // frames, which use "$". That frame and every later frame (its callers) are kept, each
        // indented four spaces; if no frame matches, the result is empty.
        int in = 0;
        StringBuilder builder = new StringBuilder(0);
        for (StackTraceElement el :  stackTrace) {
            if (in != 0 ||
                    el.toString().startsWith("com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService.")) {
                in = 1;
                builder.append("    ").append(el).append("\n");
            }
        }
        return builder.toString();
    }

    public static StackTraceElement getCaller() {
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StackTraceElement caller = null;
        // Starts at index 2 to pass over the getStackTrace and getCaller frames on common JVMs. It
        // then returns the first frame whose class name does not end in .ProjectExceptionHandler,
        // or null if there is none.
        for (int pos = 2; pos < elements.length; ++pos) {
            if (!elements[pos].getClassName().endsWith(".ProjectExceptionHandler")) {
                caller = elements[pos];
                break;
            }
        }
        return caller;
    }

    /**
     * For use when searching for java.awt.EventQueue threads
     * @return "AWT-EventQueue-"
     */
    public static String getEDTThreadNamePrefix() {
        return "AWT-EventQueue-";
    }

    /**
     * MATLAB's initial thread.
     *
     * @return "main"
     */
    public static String getMATLABThreadName() {
        return "main";
    }

    public static <T> T callOnEDT(Callable<T> task) throws InterruptedException, ExecutionException {
        RunnableFuture<T> futureTask = new FutureTask<T>(task);
        // Runs inline when already on the event dispatch thread, since queuing there and then
        // blocking on get would wait on the very thread that must run it. Elsewhere, get blocks
        // until the task is done and wraps any thrown exception in ExecutionException.
        if (SwingUtilities.isEventDispatchThread()) {
            futureTask.run();
        } else {
            SwingUtilities.invokeLater(futureTask);
        }
        return futureTask.get();
    }

    public static void callOnEDT(Runnable runnable) throws InterruptedException, ExecutionException {
        // Works like the Callable form with a null result, so only completion or failure is
        // reported.
        RunnableFuture<Object> futureTask = new FutureTask<Object>(runnable, null);
        if (SwingUtilities.isEventDispatchThread()) {
            futureTask.run();
        } else {
            SwingUtilities.invokeLater(futureTask);
        }
        futureTask.get();
    }

    /** Runs the task on the event dispatch thread: at once when called there, else later, without waiting. */
    public static void runOnEDT(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
