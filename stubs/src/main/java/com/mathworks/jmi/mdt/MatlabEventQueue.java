/*
 * Stand-in for the host's com.mathworks.jmi.mdt.MatlabEventQueue (the engine runtime's work queue):
 * a task is queued on the engine's queue (Matlab.whenMatlabIdle); its result is given to the
 * caller's Future and then to callOnEdt on the event thread.
 */
package com.mathworks.jmi.mdt;

import com.mathworks.jmi.Matlab;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

public final class MatlabEventQueue {
    private MatlabEventQueue() {
    }

    /** Whether the caller runs on the engine's thread. */
    public static boolean isMatlabThread() {
        return com.mathworks.jmi.NativeMatlab.nativeIsMatlabThread();
    }

    public static <T> Future<T> invoke(final MatlabCallable<T> callable) {
        final FutureTask<T> task = new FutureTask<T>(callable::call) {
            protected void done() {
                final boolean interrupted = isCancelled();
                T result = null;
                try {
                    result = interrupted ? null : get();
                } catch (Exception e) {
                    result = null;
                }
                final T r = result;
                SwingUtilities.invokeLater(() -> callable.callOnEdt(r, interrupted));
            }
        };
        Matlab.whenMatlabIdle(task);
        return task;
    }
}
