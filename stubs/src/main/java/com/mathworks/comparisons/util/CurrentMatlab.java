/*
 * Stand-in for the host comparison tool's call into the running engine
 * (com.mathworks.comparisons.util.CurrentMatlab): the engine stand-in runs the task on the
 * calling thread and waits for it.
 */
package com.mathworks.comparisons.util;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;

public final class CurrentMatlab {
    private CurrentMatlab() {
    }

    public static void invokeAndWait(ExceptionThrowingRunnable task) throws ComparisonException {
        try {
            task.run();
        } catch (Exception e) {
            throw new ComparisonException(e);
        }
    }

    public static void invokeAndWait(Runnable task) {
        task.run();
    }
}
