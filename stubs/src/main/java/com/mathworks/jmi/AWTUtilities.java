package com.mathworks.jmi;

import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicReference;

/*
 * Stand-in for the host library class com.mathworks.jmi.AWTUtilities (not in any part).
 * Called members only: runs work on the event dispatch thread and waits for its result.
 */
public class AWTUtilities {
    public interface InvocationRunnable {
        Object runWithOutput();
    }

    public static Object invokeAndWait(final InvocationRunnable r) throws Exception {
        if (EventQueue.isDispatchThread())
            return r.runWithOutput();
        final AtomicReference<Object> out = new AtomicReference<Object>();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                out.set(r.runWithOutput());
            }
        });
        return out.get();
    }

    public static void invokeAndWait(Runnable r) throws Exception {
        if (EventQueue.isDispatchThread())
            r.run();
        else
            EventQueue.invokeAndWait(r);
    }
}
