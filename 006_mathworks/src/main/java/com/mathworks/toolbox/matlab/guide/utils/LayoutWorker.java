package com.mathworks.toolbox.matlab.guide.utils;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

/**
 * Sends the layout tools' requests to the engine: the function is evaluated on the engine's thread
 * with its output shown in the command window, and the observer, when there is one, is told the
 * status and the result.
 */
public final class LayoutWorker
{
    private static Matlab sMatlab;

    private LayoutWorker()
    {
    }

    private static synchronized Matlab getMatlab()
    {
        if (sMatlab == null)
            sMatlab = new Matlab();
        return sMatlab;
    }

    public static void fevalConsoleOutput(String function, Object[] args, int nargout, CompletionObserver observer)
    {
        if (observer == null)
            getMatlab().fevalConsoleOutput(function, args);
        else
            getMatlab().fevalConsoleOutput(function, args, nargout, observer);
    }
}
