package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.message.MWLooper;

/**
 * Control access to a singular <code>Matlab</code> instance.  This allows
 * known objects to schedule invocation of MATLAB's feval methods.
 */
public class PMMatlab {
    /**
     * The shared <code>Matlab</code> instance, running on its own looper.
     */
    private static Matlab sMatlab = new Matlab(new MWLooper("PMMatlab"));

    /**
     * Only static access is intended.
     */
    protected PMMatlab() {
    }

    /**
     * @see #sMatlab
     */
    public static void feval(final String s, final Object[] input,
                             final CompletionObserver observer) {
        // The call runs on the shared looper, and the result goes to observer.
        sMatlab.feval(s, input, observer);
    }

    public static void fevalConsoleOutput(final String sMCommand,
                                          final Object[] input, int outputCount,
                                          final CompletionObserver result) {
        // A null command or null input skips the call entirely, so result is never notified.
        if (sMCommand != null && input != null)
            sMatlab.fevalConsoleOutput(sMCommand, input, outputCount, result);
    }
}
