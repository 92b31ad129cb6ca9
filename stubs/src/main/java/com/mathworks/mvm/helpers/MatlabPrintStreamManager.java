package com.mathworks.mvm.helpers;

import java.io.PrintStream;

/*
 * Stand-in for the host engine's command window streams
 * (com.mathworks.mvm.helpers.MatlabPrintStreamManager): with no command window, the process's own
 * output and error streams.
 */
public final class MatlabPrintStreamManager {

    private MatlabPrintStreamManager() {
    }

    public static PrintStream createMatlabOutputStream() {
        return System.out;
    }

    public static PrintStream createMatlabErrorStream() {
        return System.err;
    }
}
