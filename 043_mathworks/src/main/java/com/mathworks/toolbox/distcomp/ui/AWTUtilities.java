package com.mathworks.toolbox.distcomp.ui;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;

/**
 * Runs work on the event dispatch thread and waits for it.
 */
public final class AWTUtilities {

    private AWTUtilities() {
    }

    /**
     * Runs the work on the event thread (at once when called there) and returns when it is done;
     * what it throws comes back as the cause of an ExecutionException.
     */
    public static void invokeAndWait(final Runnable work) throws InterruptedException, ExecutionException {
        if (EventQueue.isDispatchThread()) {
            try {
                work.run();
            } catch (RuntimeException | Error e) {
                throw new ExecutionException(e);
            }
            return;
        }
        try {
            EventQueue.invokeAndWait(work);
        } catch (InvocationTargetException e) {
            throw new ExecutionException(e.getCause());
        }
    }
}
